/*
 * Receives WeChat SDK callbacks and turns them into share or login outcomes for the app. onCreate
 * passes the launching intent to a locally created IWXAPI and, if that does not handle it, to the
 * application's shared mWxApi, which leads to onReq or onResp. An approved auth request sends its
 * temporary code to the server, then stores the returned token in the UserInfo singleton and
 * SPUtils and fetches the profile with that token. Both server replies have null values turned
 * into empty strings before Gson parses them, and each failure path shows a toast and closes the
 * screen.
 */
package cn.ar365.mmlighthour.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.entities.UserInfoEntity;
import cn.ar365.mmlighthour.entities.WexinLoginEntity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.utils.SPUtils;
import cn.ar365.mmlighthour.utils.Toast;
import cn.ar365.mmlighthour.utils.WaitDialogUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yanzhenjie.nohttp.rest.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static String code;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any wait dialog held by WaitDialogUtils is closed before the result is handled.
        WaitDialogUtils.closeDialog();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent returns false when it does not handle the intent; only then does the
        // application-wide API get its turn with the same intent.
        if (!api.handleIntent(getIntent(), this)) {
            MmlightHourApplication.mWxApi.handleIntent(getIntent(), this);
        }
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.e("zxj===>response--json", req.toString());
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        Log.e("zxj===weixin==errCode", resp.errCode + "");
        // Any code but OK is shown as a failure and closes the screen.
        switch (resp.errCode) {
            // 用户拒绝授权
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 用户取消
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            // Putting default ahead of ERR_OK does not catch OK results: a switch jumps to a
            // matching case label first, and default runs only when no label matches.
            default:
                // Deny, cancel or any other error is shown as a share failure or a login failure
                // depending on the request type.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    Toast.show(this, "分享失败");
                } else {
                    Toast.show(this, "登录失败");
                }
                finish();
                break;
            // On success, any type other than auth or share falls to the inner default and leaves
            // the screen open.
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    // 授权
                    case ConstantsAPI.COMMAND_SENDAUTH:
                        // 用户同意
                        // 如果用户同意，可以得到授权的临时票据code
                        String code = ((SendAuth.Resp) resp).code;

                        Log.e("zxj==>access_token", code + "weixin");
                        // 把code交给服务器，由服务器完成登录
                        requestWexinLogin(code);
                        // There is no finish here; the screen is closed later by
                        // requestWexinLogin's callbacks.
                        break;

                    // 分享
                    case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                        Toast.show(this, "分享成功");
                        finish();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Sends the auth code to the server through NetTool; only a parsed reply with code 200 counts
     * as a login, and anything else shows a failure toast and finishes at once.
     */
    private void requestWexinLogin(String weixingLoginAuthCode) {
        NetTool.getIns().requestWeixinLogin(this, weixingLoginAuthCode, new HttpListener() {
            @Override
            public void onSucceed(int what, Response response) {
                Log.e("zxj==weixin--response", response.get().toString() + "");
                try {
                    String s = response.get().toString();
                    // Every null field value in the body becomes "\"\"", so a field like
                    // "photo":null is parsed as "photo":"" and the later equals("") checks get a
                    // string instead of null.
                    if (s.contains("null")) {
                        s = s.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                    }
                    Gson gson = new Gson();
                    WexinLoginEntity wexinLoginEntity = gson.fromJson(s, WexinLoginEntity.class);
                    if (wexinLoginEntity.getCode() == 200) {
                        Toast.show(WXEntryActivity.this, "登录成功");
                        // The profile request gets the token as its argument, so starting it
                        // before the token is stored in UserInfo and SPUtils does not affect that
                        // request.
                        getUserInfo(wexinLoginEntity.getResult().getToken());
                        UserInfo.getIns().setTOKEN(wexinLoginEntity.getResult().getToken());
                        SPUtils.put("user_token_sp_key", wexinLoginEntity.getResult().getToken());

                        //延迟关闭本界面，
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                WXEntryActivity.this.finish();
                            }
                        }, 1000);
                    } else {
                        Toast.show(WXEntryActivity.this, "登录失败");
                        finish();
                    }
                } catch (JsonSyntaxException e) {
                    Toast.show(WXEntryActivity.this, "登录失败");
                    finish();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                Toast.show(WXEntryActivity.this, "登录失败");
                finish();
            }
        });
    }

    /**
     * Fetches the profile for the token and copies photo and nickname into UserInfo, mirroring
     * them into SPUtils; both failure paths do nothing and never close the screen.
     */
    private void getUserInfo(String token) {
        NetTool.getIns().requestUserInfo(this, token, new HttpListener() {
            @Override
            public void onSucceed(int what, Response response) {
                String s = response.get().toString();
                if (s.contains("null")) {
                    // Example: {"photo":null,"nickname":"a"} becomes {"photo":"","nickname":"a"},
                    // while a quoted "null" string value is left alone because a quote comes
                    // between the colon and null.
                    s = s.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                }
                Log.e("'zxj===getUserInfo==>'", s);
                Gson gson = new Gson();
                try {
                    UserInfoEntity userInfoEntity = gson.fromJson(s, UserInfoEntity.class);
                    if (userInfoEntity.getResult().getUserInfo().getPhoto().equals("")) {
                        // An empty photo is stored as the marker no_image, in memory and in
                        // SPUtils alike.
                        UserInfo.getIns().setHeadUrl("no_image");
                        SPUtils.put("USER_HEAD_URL", "no_image");
                    } else {
                        UserInfo.getIns().setHeadUrl(userInfoEntity.getResult().getUserInfo().getPhoto());
                        SPUtils.put("USER_HEAD_URL", userInfoEntity.getResult().getUserInfo().getPhoto());
                    }
                    if (userInfoEntity.getResult().getUserInfo().getNickname().equals("")) {
                        // The fallback name is set in memory only; unlike the other branch,
                        // nothing is written to SPUtils.
                        UserInfo.getIns().setUserName("无名的高冷喵");
                    } else {
                        UserInfo.getIns().setUserName(userInfoEntity.getResult().getUserInfo().getNickname());
                        SPUtils.put("USER_NAME", userInfoEntity.getResult().getUserInfo().getNickname());
                    }

                } catch (JsonSyntaxException e) {
                }

            }

            @Override
            public void onFailed(int what, Response response) {
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent; only the activity's own api
        // handles it, with no fallback to the shared API.
        setIntent(intent);
        api.handleIntent(intent, this);
    }
}
