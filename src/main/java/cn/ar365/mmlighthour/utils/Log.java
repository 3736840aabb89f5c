/*
 * Logging is off by default, so e() drops every message until setEnabled(true) is called.
 */
package cn.ar365.mmlighthour.utils;

/**
 * The app's log: passes messages to android.util.Log while it is enabled.
 */
public class Log {

    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            android.util.Log.e(tag, msg);
        }
    }
}
