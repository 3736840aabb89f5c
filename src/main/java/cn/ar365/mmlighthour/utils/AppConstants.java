/*
 * Mutable static settings shared across the app; none are final, so any class may reassign them at
 * run time, and ScreenPath is fixed when the class first loads.
 */
package cn.ar365.mmlighthour.utils;

import android.os.Environment;

public class AppConstants {

    // Set by UserInfo.initApp: true until the first start has stored "USER_IS_FIRST".
    public static boolean isFirst = true;
    // The app's versionName, set by UserInfo.initApp.
    public static String VERSION = "";
    public static boolean MUSIC_SETTING = true;
    // The folder of the saved share pictures (no trailing separator).
    public static String ScreenPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/artime";
}
