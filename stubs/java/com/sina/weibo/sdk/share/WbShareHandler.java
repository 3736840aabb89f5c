// Stand-in for the Weibo SDK's WbShareHandler. It answers as the phone's Weibo app after the person posts: a share
// succeeds. A result that Weibo sends back as an intent (doResultIntent) is carried by the int extra EXTRA_RESULT
// (RESULT_SUCCESS, RESULT_CANCEL or RESULT_FAIL).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    public static final String EXTRA_RESULT = "wb_share_result";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Takes the app key given to WbSdk.install; false when there is none. */
    public boolean registerApp() {
        return WbSdk.getAuthInfo() != null && WbSdk.getAuthInfo().getAppKey() != null;
    }

    /** Weibo takes the message; its answer reaches the activity later, as success. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        // In this stub the message and clientOnly are ignored and no Weibo screen opens. Success
        // is posted straight to the activity when it implements WbShareCallback, and nothing
        // happens otherwise. The real Weibo SDK hands the share to the Weibo app instead.
        if (activity instanceof WbShareCallback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((WbShareCallback) activity).onWbShareSuccess();
                }
            });
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, -1)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            case RESULT_FAIL:
                callback.onWbShareFail();
                break;
            default:
                break;
        }
    }
}
