// Stand-in for NoHttp's Logger (com.yanzhenjie.nohttp), a library no registry serves here: the switch
// and tag for the log lines of failed requests.
package com.yanzhenjie.nohttp;

import android.util.Log;

public class Logger {
    private static boolean sDebug;
    private static String sTag = "NoHttp";

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    public static void e(Throwable e) {
        if (sDebug) {
            Log.e(sTag, e.toString(), e);
        }
    }
}
