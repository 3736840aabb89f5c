// Stand-in for the WeChat SDK's WXAPIFactory. WeChat is a sign-in and share service that can't be had here, so the
// IWXAPI it makes answers as a phone without WeChat: nothing is installed, no request is sent. WeChat's answer reaches
// the app as an intent to WXEntryActivity; here it is carried by the extras EXTRA_TYPE, EXTRA_ERR_CODE and EXTRA_CODE.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    /** The answer's type, one of ConstantsAPI's COMMAND_ values (int). */
    public static final String EXTRA_TYPE = "wx_resp_type";
    /** The answer's BaseResp.ErrCode (int). */
    public static final String EXTRA_ERR_CODE = "wx_resp_err_code";
    /** The auth code of a sign-in answer (String). */
    public static final String EXTRA_CODE = "wx_resp_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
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
                return false;
            }

            @Override
            public int getWXAppSupportAPI() {
                return 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }
        };
    }
}
