/*
 * Goes through the app's own Log, so nothing appears unless that log is enabled.
 */
package cn.ar365.mmlighthour.utils;

/**
 * Logs a text longer than logcat's line limit in pieces.
 */
public class LongLog {

    private static final int PIECE_LENGTH = 3000;

    public static void loge(String msg) {
        // Example: 7000 chars log as 0–3000, 3000–6000 and 6000–7000; an empty text logs nothing.
        for (int i = 0; i < msg.length(); i += PIECE_LENGTH) {
            Log.e("LongLog", msg.substring(i, Math.min(msg.length(), i + PIECE_LENGTH)));
        }
    }
}
