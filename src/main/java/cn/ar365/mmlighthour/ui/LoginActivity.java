/*
 * Runs a phone-number and SMS-code login screen, sizes its widgets from the screen width, and
 * sends every tap through one onClick switch. Requesting a code checks the number, starts a
 * 60-second countdown on the send button and fires the request. Logging in checks both fields and
 * posts them. On a 200 code it stores the token in the UserInfo singleton and SPUtils, fetches the
 * profile, and closes after a four-second loading dialog. The profile fetch fills in the head URL
 * and nickname and caches the parsed entity, while the WeChat path sends an auth request through
 * the application's shared API and closes the screen at once.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.entities.LoginAuthEntity;
import cn.ar365.mmlighthour.entities.UserInfoEntity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.network.HttpListener;
import cn.ar365.mmlighthour.network.NetTool;
import cn.ar365.mmlighthour.utils.AppFunctionTool;
import cn.ar365.mmlighthour.utils.CountDownTimerUtils;
import cn.ar365.mmlighthour.utils.Log;
import cn.ar365.mmlighthour.utils.SPUtils;
import cn.ar365.mmlighthour.utils.SerializeTools;
import cn.ar365.mmlighthour.utils.Toast;
import cn.ar365.mmlighthour.utils.WaitDialogUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.yanzhenjie.nohttp.rest.Response;

public class LoginActivity extends Activity implements View.OnClickListener{

    private EditText mPhone_num;
    private TextView login_close;
    private TextView send_code;
    private TextView mlogin_btn;
    private ImageView wechat_login;
    /**
     * Both input strings are read again from the EditTexts on every click, so these fields only
     * hold the most recent read.
     */
    private String phone_num;
    private String verify_code;
    private EditText mVerify_code;
    private TextView agreement;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        initView();
    }

    private void initView() {
        login_close = (TextView) findViewById(R.id.login_close);
        login_close.setOnClickListener(this);
        mPhone_num = (EditText) findViewById(R.id.phone_num);

        LinearLayout background = (LinearLayout) findViewById(R.id.background_img);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) background.getLayoutParams();
        params.width = MmlightHourApplication.screenWidth;
        // Keeps a 750:1334 width-to-height ratio, truncated by integer division; for example,
        // screenWidth 1080 gives 1080*1334/750 = 1920.96, stored as 1920.
        params.height = MmlightHourApplication.screenWidth * 1334 / 750;
        background.setLayoutParams(params);

        // The input width is the screen width minus 40dp, and its height is 80/500 of that width;
        // if screenWidth is 1080 and dpTopx returns 120, the width is 960 and the height is
        // 960*80/500 = 153.
        int phone_num_width = MmlightHourApplication.screenWidth - AppFunctionTool.dpTopx(this, 40.0F);
        int phone_num_height = phone_num_width * 80 / 500;

        FrameLayout.LayoutParams mPhone_num_params = (FrameLayout.LayoutParams) mPhone_num.getLayoutParams();
        mPhone_num_params.height = phone_num_height;
        mPhone_num_params.width = phone_num_width;
        mPhone_num.setLayoutParams(mPhone_num_params);

        mVerify_code = (EditText) findViewById(R.id.verify_code);
        FrameLayout.LayoutParams mVerify_code_params = (FrameLayout.LayoutParams) mVerify_code.getLayoutParams();
        // The code field reuses the phone field's size, so the two inputs always match.
        mVerify_code_params.height = phone_num_height;
        mVerify_code_params.width = phone_num_width;
        mVerify_code.setLayoutParams(mVerify_code_params);

        send_code = (TextView) findViewById(R.id.send_code);
        FrameLayout.LayoutParams mVerify_code_btn_params = (FrameLayout.LayoutParams) send_code.getLayoutParams();
        // The send button is a third of the input width at a 142:40 ratio; with a width of 960
        // this gives 320 by 320*40/142 = 90.
        int send_code_width = phone_num_width / 3;
        int send_code_height =  send_code_width * 40 / 142;
        mVerify_code_btn_params.height = send_code_height;
        mVerify_code_btn_params.width = send_code_width;
        send_code.setLayoutParams(mVerify_code_btn_params);
        send_code.setOnClickListener(this);

        mlogin_btn = (TextView) findViewById(R.id.login_btn);
        FrameLayout.LayoutParams mlogin_btn_params = (FrameLayout.LayoutParams) mlogin_btn.getLayoutParams();
        // The login button spans the full input width at a 564:148 ratio, so a width of 960 gives
        // a height of 251.
        mlogin_btn_params.height = phone_num_width * 148 / 564;
        mlogin_btn_params.width = phone_num_width;
        mlogin_btn.setLayoutParams(mlogin_btn_params);
        mlogin_btn.setOnClickListener(this);

        wechat_login = (ImageView) findViewById(R.id.wechat_login);
        wechat_login.setOnClickListener(this);

        agreement = (TextView) findViewById(R.id.agreement);
        agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wechat_login:
                // The screen closes right after this call, whether or not an auth request was
                // actually sent.
                registWechat();
                finish();//返回上一层
                break;
            case R.id.login_close:
                finish();
                break;
            case R.id.login_btn:
                loginAuth();
                break;
            case R.id.send_code:
                requestCode();
                break;
            case R.id.agreement:
                MarkWebViewActivity.startActivity(this,"http://html.host.example/sgmj-appShare/privacy.html");
                break;
            default:
                break;
        }
    }

    private void registWechat(){

        // Without WeChat installed no request is built; only a prompt is shown.
        if (MmlightHourApplication.mWxApi.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            // The request asks for the user-info scope and carries a fixed state string.
            req.scope = "snsapi_userinfo";
            req.state = "ar365";
            MmlightHourApplication.mWxApi.sendReq(req);
        } else {
            Toast.show(this, "您未安装微信");
        }
    }

    private void loginAuth(){
        phone_num = mPhone_num.getEditableText().toString();
        verify_code = mVerify_code.getEditableText().toString();
        // The code is checked before the phone number, so with both empty only the code prompt
        // appears; unlike requestCode, no length check is made here.
        if(TextUtils.isEmpty(verify_code)){
            Toast.show(this, "请输入验证码");
        }else if(TextUtils.isEmpty(phone_num)){
            Toast.show(this, "请输入手机号");
        }else{
            NetTool.getIns().requestLoginStatus(this, phone_num, verify_code, new HttpListener() {
                @Override
                public void onSucceed(int what, Response response) {
                    Gson gson = new Gson();
                    try {
                        // A non-200 code and malformed JSON both end in the same error toast.
                        LoginAuthEntity loginauth = gson.fromJson(response.get().toString(), LoginAuthEntity.class);
                        if(loginauth.getCode() == 200){
                            //开始获取用户信息
                            getUserInfo(loginauth.getResult().getToken());
                            UserInfo.getIns().setTOKEN(loginauth.getResult().getToken());
                            // Persisting the token under this key keeps it beyond this in-memory
                            // UserInfo instance.
                            SPUtils.put("user_token_sp_key", loginauth.getResult().getToken());
                            //登陆操作成功推出关闭界面
                            final Dialog dialog = WaitDialogUtils.createLoadingDialog(LoginActivity.this, "登录中");
                            // The loading dialog stays up for a fixed 4000 ms before it is closed,
                            // the success toast shows and the activity finishes.
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    WaitDialogUtils.closeDialog(dialog);
                                    Toast.show(LoginActivity.this, "登录成功");
                                    finish();
                                }
                            }, 4000L);
                        }else {
                            Toast.show(LoginActivity.this, "登录失败,验证码错误!");
                        }
                    }catch (JsonSyntaxException e){
                        Toast.show(LoginActivity.this, "登录失败,验证码错误!");
                    }
                }

                @Override
                public void onFailed(int what, Response response) {
                }
            });
        }
    }

    private void getUserInfo(String token){

        NetTool.getIns().requestUserInfo(this, token, new HttpListener() {
            @Override
            public void onSucceed(int what, Response response) {
                String str = response.get().toString();
                // Replaces JSON null values with empty strings so the equals("") checks below meet
                // strings; for example, "photo": null becomes "photo":"", and the lookahead only
                // matches a null that is followed by a comma, brace or bracket.
                if(str.contains("null")){
                    str = str.replaceAll(":\\s*null(?=\\s*[,}\\]])", ":\"\"");
                }
                Log.e("'app===getUserInfo==>'",str);
                Gson gson = new Gson();
                try{
                    UserInfoEntity entity = gson.fromJson(str, UserInfoEntity.class);
                    // An empty photo stores the "no_image" marker in both the singleton and
                    // preferences; otherwise the path is prefixed with the server_url string
                    // resource.
                    if(entity.getResult().getUserInfo().getPhoto().equals("")){
                        UserInfo.getIns().setHeadUrl("no_image");
                        SPUtils.put("USER_HEAD_URL", "no_image");
                    }else {
                        UserInfo.getIns().setHeadUrl(getString(R.string.server_url) + entity.getResult().getUserInfo().getPhoto());
                        SPUtils.put("USER_HEAD_URL", getString(R.string.server_url) + entity.getResult().getUserInfo().getPhoto());
                    }
                    // An empty nickname gets a default display name in memory only, so USER_NAME
                    // in preferences is left unchanged in that case.
                    if(entity.getResult().getUserInfo().getNickname().equals("")){
                        UserInfo.getIns().setUserName("无名的高冷喵");
                    }else {
                        UserInfo.getIns().setUserName(entity.getResult().getUserInfo().getNickname());
                        SPUtils.put("USER_NAME", entity.getResult().getUserInfo().getNickname());
                    }
                    // The whole parsed entity is also serialized under "USER_INFO_ENTITY" for
                    // later reads.
                    SerializeTools.cacheObj(LoginActivity.this, "USER_INFO_ENTITY", entity);
                }catch (JsonSyntaxException e){

                }

            }

            @Override
            public void onFailed(int what, Response response) {

            }
        });
    }

    private void requestCode(){
        phone_num = mPhone_num.getEditableText().toString();
        if(TextUtils.isEmpty(phone_num)){
            Toast.show(this, "请输入手机号");
        }else if(phone_num.length() != 11){
            Toast.show(this, "请输入正确手机号");
        }else {//如果输入合法就开始计时，并发请求获取验证码。
            // The countdown runs on send_code for 60000 ms in 1000 ms ticks; it starts before the
            // request is sent and does not depend on its result.
            CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(send_code, 60000L, 1000L);
            countDownTimerUtils.start();
            NetTool.getIns().requestGetCode(this, phone_num, "mobile", "android", new HttpListener() {
                @Override
                public void onSucceed(int what, Response response) {
                }
                @Override
                public void onFailed(int what, Response response) {

                }
            });
        }
    }
}
