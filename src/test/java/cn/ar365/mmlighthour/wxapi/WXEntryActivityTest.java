/*
 * Tests WXEntryActivity, the screen WeChat answers into, for login and share results. answer
 * builds it from an intent carrying the answer's type, error code and auth code under
 * WXAPIFactory's extras, while weChatLogin taps the login screen's WeChat button and takes the
 * screen from weChatAnswer. A good auth answer must end in a token and user info from the server;
 * a denied one, an empty code or an unreachable server end in 登录失败 with nobody logged in, and
 * share answers toast once and close.
 */
package cn.ar365.mmlighthour.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Server;
import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.ui.LoginActivity;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WXEntryActivityTest extends AppTestBase {
    /** Starts the callback screen with WeChat's answer as the stand-in carries it. */
    private static WXEntryActivity answer(int type, int errCode, String code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra(WXAPIFactory.EXTRA_TYPE, type).putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
                .putExtra(WXAPIFactory.EXTRA_CODE, code);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** Taps the login screen's WeChat button; WeChat answers by starting the callback screen. */
    private static WXEntryActivity weChatLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.wechat_login).performClick();
        // The login screen finishes once the button is tapped, before any answer comes.
        assertTrue(login.isFinishing());
        return weChatAnswer();
    }

    @Test
    public void weChatButtonsAnswerIsExchangedForTokenAndUserInfoOfTheSameAccountEachTime() {
        WXEntryActivity activity = weChatLogin();
        // 无名的高冷喵 is the name this account gets; its arrival in UserInfo marks the end of the
        // exchange.
        waitFor("user info", () -> "无名的高冷喵".equals(UserInfo.getIns().getUserName()));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(UserInfo.getIns().isLogin());
        String token = UserInfo.getIns().getTOKEN();
        // The token is also saved under user_token_sp_key, and no_image is kept under
        // USER_HEAD_URL.
        assertEquals(token, SPUtils.get("user_token_sp_key", ""));
        assertEquals("no_image", SPUtils.get("USER_HEAD_URL", ""));
        // A second of main-looper time runs before checking that the screen has finished.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());

        // After logout a second WeChat login must give back the same token, so the answer maps to
        // the same account each time.
        UserInfo.getIns().logout();
        weChatLogin();
        waitFor("signed in again", () -> UserInfo.getIns().isLogin());
        assertEquals(token, UserInfo.getIns().getTOKEN());
    }

    @Test
    public void shareAnswersToast() {
        WXEntryActivity shared = answer(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_OK, null);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Exactly one toast for a share, so no login message appears with it.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(shared.isFinishing());
        WXEntryActivity cancelled = answer(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void deniedOrRefusedAuthLogsNobodyIn() {
        // A denied auth toasts at once, with no waiting; the toasts are then reset so the next
        // wait can't be met by this one.
        answer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // An OK answer with an empty code fails too, after a wait, and leaves nobody logged in.
        WXEntryActivity refused = answer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_OK, "");
        waitFor("refusal", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(refused.isFinishing());
        assertFalse(UserInfo.getIns().isLogin());
    }

    @Test
    public void authExchangeThatCannotReachTheServerFailsAndCloses() throws Exception {
        // The server is stopped so the code exchange can't connect; finally starts it again for
        // the tests that follow.
        Server.stop();
        try {
            WXEntryActivity activity = answer(ConstantsAPI.COMMAND_SENDAUTH, BaseResp.ErrCode.ERR_OK, "user.1");
            waitFor("failure", () -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(activity.isFinishing());
        } finally {
            startServer();
        }
    }
}
