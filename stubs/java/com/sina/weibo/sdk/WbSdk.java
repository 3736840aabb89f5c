// Stand-in for the Weibo SDK's WbSdk. Weibo is a share service that can't be had here: this answers as a phone
// with the Weibo app, and keeps the app's registration (its AuthInfo).
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WbSdk {

    private static AuthInfo sAuthInfo;

    private WbSdk() {
    }

    /**
     * Always true in this stub; the real Weibo SDK checks whether the Weibo app is installed.
     */
    public static boolean isWbInstall(Context context) {
        return true;
    }

    public static void install(Context context, AuthInfo authInfo) {
        sAuthInfo = authInfo;
    }

    /** The AuthInfo given to install, null before. */
    public static AuthInfo getAuthInfo() {
        return sAuthInfo;
    }
}
