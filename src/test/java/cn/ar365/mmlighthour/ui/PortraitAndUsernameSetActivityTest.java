/*
 * Logs in through the login screen, opens the editor from the avatar on UserActivity and picks a
 * picture through PublishTest's Album provider. The test then checks that an empty name is
 * rejected, that a save with a token the server does not accept leaves the editor open, and that a
 * save with the real token finishes the editor. After that it compares the uploaded bytes with the
 * picked file, checks the stored name and the refreshed user screen, and finally logs out and in
 * again to prove the new name and head URL come back from the server.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Server;
import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.utils.SPUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PortraitAndUsernameSetActivityTest extends AppTestBase {
    /**
     * Both logins use this number, so the second login reaches the account that was edited.
     */
    private static final String PHONE = "13600000001";

    /** Logs in on the login screen with the code the server sent, as a person does. */
    private static void logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_num)).setText(PHONE);
        login.findViewById(R.id.send_code).performClick();
        waitFor("code sent", () -> Server.lastCode(PHONE) != null);
        ((EditText) login.findViewById(R.id.verify_code)).setText(Server.lastCode(PHONE));
        login.findViewById(R.id.login_btn).performClick();
        // The name comes from a request made after the login, so the wait needs both the login
        // flag and a non-empty name.
        waitFor("user info", () -> UserInfo.getIns().isLogin() && !UserInfo.getIns().getUserName().isEmpty());
    }

    @Test
    public void editorOpenedFromTheAvatarSendsPictureAndNameThatTheNextLoginGetsBack() throws Exception {
        logIn();
        // The controller is kept so the user screen can be paused and resumed later.
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class).setup();
        user.get().findViewById(R.id.head_portrait).performClick();
        Intent open = shadowOf(user.get()).getNextStartedActivity();
        PortraitAndUsernameSetActivity editor = Robolectric.buildActivity(PortraitAndUsernameSetActivity.class, open).setup().get();
        EditText name = editor.findViewById(R.id.username_edit);
        // A newly registered account starts with this name, which the editor shows.
        assertEquals("无名的高冷喵", name.getText().toString());

        editor.findViewById(R.id.portrait_img).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File("stubs/server/data/target0.jpeg");
        // Album.path is static and is read when the provider is queried, so it is set before the
        // result is delivered.
        PublishTest.Album.path = picture.getAbsolutePath();
        // The authority matches the content Uri handed back below, so the resolver reaches this
        // provider.
        Robolectric.setupContentProvider(PublishTest.Album.class, "album.test");
        // receiveResult hands the editor the pick result as if the picker had returned this
        // content Uri.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://album.test/images/1")));

        name.setText("");
        editor.findViewById(R.id.portrait_save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        name.setText("林间小鹿");
        // The real token is kept so it can be put back after the refused save.
        String token = UserInfo.getIns().getTOKEN();
        UserInfo.getIns().setTOKEN("expired-token");
        editor.findViewById(R.id.portrait_save).performClick();
        waitFor("refusal", () -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(editor.isFinishing());

        UserInfo.getIns().setTOKEN(token);
        editor.findViewById(R.id.portrait_save).performClick();
        waitFor("saved", editor::isFinishing);
        String head = UserInfo.getIns().getHeadUrl();
        assertTrue(head.startsWith(SERVER + "files/"));
        // Downloading the head URL and comparing bytes shows the picked file was uploaded
        // unchanged.
        assertArrayEquals(Files.readAllBytes(picture.toPath()),
                new OkHttpClient().newCall(new Request.Builder().url(head).build()).execute().body().bytes());
        assertEquals("林间小鹿", SPUtils.get("USER_NAME", ""));
        // The label is checked only after a pause and resume of the user screen.
        user.pause().resume();
        assertEquals("林间小鹿", ((TextView) user.get().findViewById(R.id.username)).getText().toString());

        // Logging out first means the name and head URL checked afterwards come from the new
        // login.
        UserInfo.getIns().logout();
        logIn();
        assertEquals("林间小鹿", UserInfo.getIns().getUserName());
        assertEquals(head, UserInfo.getIns().getHeadUrl());
    }
}
