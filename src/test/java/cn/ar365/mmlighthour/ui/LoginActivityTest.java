/*
 * Drives LoginActivity as a user would, by typing into its fields, tapping its buttons and
 * advancing the main looper so that posted work and the send-code countdown run. The main path
 * asks backend.Server for a code, reads that code back, logs in, and then checks the in-memory
 * token, the persisted token, the cached user-info file, the toast and that the screen finishes.
 * The other tests cover the input checks and a refused code, the end of the countdown, and the
 * agreement link.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.Server;
import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {
    /**
     * A new instance is built for every test in setUp, so no view state carries over between
     * tests.
     */
    private LoginActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist and
        // their click listeners are attached before any click.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets the text directly instead of sending key events; the id must name an EditText or the
     * cast throws.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void loginWithTheSentCodeKeepsTokenAndCachesUserInfo() {
        type(R.id.phone_num, "13800000001");
        click(R.id.send_code);
        // Runs the work the click posted for now, so the label already shows the first count and
        // the button is disabled.
        ShadowLooper.idleMainLooper();
        TextView sendCode = activity.findViewById(R.id.send_code);
        assertEquals("60s", sendCode.getText().toString());
        assertFalse(sendCode.isEnabled());
        // The code is sent asynchronously, so reading it before the server has recorded one for
        // this number could give null.
        waitFor("code sent", () -> Server.lastCode("13800000001") != null);

        type(R.id.verify_code, Server.lastCode("13800000001"));
        click(R.id.login_btn);
        // Waiting for the expected user name means the user-info request that follows the login
        // has completed, not just the login itself.
        waitFor("user info", () -> "无名的高冷喵".equals(UserInfo.getIns().getUserName()));
        assertTrue(UserInfo.getIns().isLogin());
        // The token held in memory must equal the one stored under this key.
        assertEquals(UserInfo.getIns().getTOKEN(), SPUtils.get("user_token_sp_key", ""));
        assertEquals("no_image", UserInfo.getIns().getHeadUrl());
        assertTrue(new File(activity.getFilesDir(), "USER_INFO_ENTITY").isFile());

        // The success toast and the finish are checked only after four seconds of main-looper time
        // have passed.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneChecksAndAWrongCodeLogNobodyIn() {
        // With the phone field empty, the send button answers with a toast before any other check.
        click(R.id.send_code);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits only, so the format check rejects this number.
        type(R.id.phone_num, "1380000000");
        click(R.id.send_code);
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        // No countdown was started by the rejected number, so the button is still enabled after
        // the looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.findViewById(R.id.send_code).isEnabled());

        // The phone is still the ten-digit value and the code is empty, and the code prompt is the
        // one shown.
        click(R.id.login_btn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(R.id.phone_num, "");
        type(R.id.verify_code, "123456");
        click(R.id.login_btn);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        // A well-formed number with a code that was never sent for it gets a refusal from the
        // server, which arrives asynchronously.
        type(R.id.phone_num, "13800000002");
        click(R.id.login_btn);
        waitFor("refusal", () -> "登录失败,验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserInfo.getIns().isLogin());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void countdownEndRestoresTheButton() {
        type(R.id.phone_num, "13800000003");
        click(R.id.send_code);
        TextView sendCode = activity.findViewById(R.id.send_code);
        // After 30 seconds of looper time the label reads 30s, which matches a count of one per
        // second down from 60.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals("30s", sendCode.getText().toString());
        // A further 31 seconds, 61 in all, passes the end of the count, and the label and the
        // enabled state come back.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertEquals("获取验证码", sendCode.getText().toString());
        assertTrue(sendCode.isEnabled());
    }

    @Test
    public void agreementOpensItsPage() {
        click(R.id.agreement);
        // getNextStartedActivity returns the intent the click started, and it is read from the
        // shadow without launching anything.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarkWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(MarkWebViewActivity.INTENT_KEY_ACTIVITY_URL).endsWith("privacy.html"));
    }
}
