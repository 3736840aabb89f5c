/*
 * Builds WeChat share messages and sends them through the application's shared IWXAPI: shareUrl
 * wraps a web page and sharePic an image, both with a square thumbnail. Each share first checks
 * that WeChat is installed, toasting on this object's context if not. isSupportWX is a separate
 * check that the share methods don't run.
 */
package cn.ar365.mmlighthour.utils;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ar365.mmlighthour.base.MmlightHourApplication;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信分享：网页和图片，scene 0 为微信会话，1 为朋友圈。
 */
public class WeChatShareUtil {

    // 支持分享到朋友圈的最低微信 API 版本
    private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;
    private static final int THUMB_SIZE = 150;

    private final Context context;
    private final IWXAPI api;

    private WeChatShareUtil(Context context) {
        this.context = context;
        // Not created here; the application must have set mWxApi before any share.
        api = MmlightHourApplication.mWxApi;
    }

    /**
     * Each screen keeps its own, so the toast is shown on that screen's context.
     */
    public static WeChatShareUtil getInstance(Context context) {
        return new WeChatShareUtil(context);
    }

    public void shareUrl(String url, String title, Bitmap thumb, String description, int scene) {
        if (!checkInstalled()) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // Scaled to 150 × 150 whatever its aspect ratio; with no thumb the message goes
            // without one.
            msg.setThumbImage(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
        }
        send(msg, scene);
    }

    public void sharePic(Bitmap bitmap, int scene) {
        if (!checkInstalled()) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The same bitmap serves as the full image and, scaled to 150 × 150, as the thumbnail.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(msg, scene);
    }

    public boolean isSupportWX() {
        // True when the installed WeChat's API level is at least the timeline one.
        return api.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_SDK_INT;
    }

    private boolean checkInstalled() {
        if (api.isWXAppInstalled()) {
            return true;
        }
        Toast.show(context, "您未安装微信");
        return false;
    }

    private void send(WXMediaMessage msg, int scene) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The scene number is passed through unchecked.
        req.scene = scene;
        api.sendReq(req);
    }
}
