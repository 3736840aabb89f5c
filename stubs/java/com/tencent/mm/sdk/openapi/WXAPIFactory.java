// Stand-in for the WeChat SDK's WXAPIFactory. WeChat is a sign-in and share service that can't be had here, so the
// IWXAPI it makes answers as a phone with a current WeChat whose user agrees to each request: sendReq starts the app's
// <package>.wxapi.WXEntryActivity with WeChat's answer, carried by the extras EXTRA_TYPE, EXTRA_ERR_CODE and EXTRA_CODE.
// Each auth code is new and begins with this phone's WeChat user ("<user>.<nonce>"), which tells the backend who
// signed in, as WeChat's server tells a real one.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {

    /** The answer's type, one of ConstantsAPI's COMMAND_ values (int). */
    public static final String EXTRA_TYPE = "wx_resp_type";
    /** The answer's BaseResp.ErrCode (int). */
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    /** The auth code of a sign-in answer (String). */
    public static final String EXTRA_CODE = "wx_resp_code";
    /** The WeChat version that shares to the timeline. */
    private static final int TIMELINE_SUPPORTED_API = 0x21020001;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /** This phone's WeChat user: made once, kept as WeChat keeps its login. */
    private static String weChatUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wechat_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("user")) {
            prefs.edit().putString("user", UUID.randomUUID().toString()).apply();
        }
        return prefs.getString("user", "");
    }

    /**
     * appId and checkSignature are ignored in this stub, unlike the real WeChat SDK, which ties
     * the API to the app id.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp;
                switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        SendAuth.Resp authResp = new SendAuth.Resp();
                        authResp.code = intent.getStringExtra(EXTRA_CODE);
                        resp = authResp;
                        break;
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        resp = new SendMessageToWX.Resp();
                        break;
                    default:
                        return false;
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true in this stub; the real WeChat SDK checks whether WeChat is
                // installed.
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                // A fixed level in this stub, where the real WeChat SDK reads the level of the
                // installed WeChat app.
                return TIMELINE_SUPPORTED_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // No WeChat screen opens in this stub: the request's content is ignored, and an
                // ERR_OK answer goes straight to the app's WXEntryActivity. The real WeChat SDK
                // reaches that activity only after WeChat returns.
                Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                if (req instanceof SendAuth.Req) {
                    answer.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
                            .putExtra(EXTRA_CODE, weChatUser(context) + "." + UUID.randomUUID());
                } else if (req instanceof SendMessageToWX.Req) {
                    answer.putExtra(EXTRA_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
                } else {
                    return false;
                }
                context.startActivity(answer);
                return true;
            }
        };
    }
}
