package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PortraitAndUsernameSetActivityTest extends AppTestBase {
    @Before
    public void setUp() {
        UserInfo.getIns().setTOKEN("token-1");
        UserInfo.getIns().setUserName("小明");
    }

    @Test
    public void editorOpenedFromTheAvatarSavesPictureAndName() {
        ActivityController<UserActivity> user = Robolectric.buildActivity(UserActivity.class).setup();
        user.get().findViewById(R.id.head_portrait).performClick();
        Intent open = shadowOf(user.get()).getNextStartedActivity();
        PortraitAndUsernameSetActivity editor = Robolectric.buildActivity(PortraitAndUsernameSetActivity.class, open).setup().get();
        EditText name = editor.findViewById(R.id.username_edit);
        assertEquals("小明", name.getText().toString());

        editor.findViewById(R.id.portrait_img).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));

        name.setText("");
        editor.findViewById(R.id.portrait_save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        name.setText("小红");
        editor.findViewById(R.id.portrait_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("content://media/external/images/1", UserInfo.getIns().getHeadUrl());
        assertEquals("小红", SPUtils.get("USER_NAME", ""));

        user.pause().resume();
        assertEquals("小红", ((TextView) user.get().findViewById(R.id.username)).getText().toString());
    }
}
