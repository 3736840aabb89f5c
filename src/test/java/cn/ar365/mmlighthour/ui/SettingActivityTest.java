/*
 * Builds SettingActivity for a logged-in user and checks the music switch, the three entries that
 * open MarkWebViewActivity and the two-step logout; a second test checks what a guest sees. The
 * music state is read from AppConstants.MUSIC_SETTING and must survive into a newly built
 * instance. The logout button shows a confirm dialog: its positive button leaves the user logged
 * in and its negative button logs out, clears the persisted token and hides the logout and rating
 * entries.
 */
package cn.ar365.mmlighthour.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.utils.AppConstants;
import cn.ar365.mmlighthour.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {
    /**
     * Each test assigns its own instance, built after that test has set the login state.
     */
    private SettingActivity activity;

    /**
     * Clicks the entry, checks that MarkWebViewActivity was started and returns the URL extra it
     * was given.
     */
    private String pageOpenedBy(int id) {
        activity.findViewById(id).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarkWebViewActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra(MarkWebViewActivity.INTENT_KEY_ACTIVITY_URL);
    }

    @Test
    public void settingsSwitchMusicOpenPagesAndLogOutAfterConfirm() {
        // Both the in-memory and the persisted token are set before the activity is built, so it
        // starts in the logged-in state.
        UserInfo.getIns().setTOKEN("token-1");
        SPUtils.put("user_token_sp_key", "token-1");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView music = activity.findViewById(R.id.status_btn);
        // Music is expected on at the start of this test.
        assertTrue(AppConstants.MUSIC_SETTING);
        music.performClick();
        assertEquals("关", music.getText().toString());
        assertFalse(AppConstants.MUSIC_SETTING);
        // A newly built instance must show the off state the first click left.
        TextView reopened = Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.status_btn);
        assertEquals("关", reopened.getText().toString());
        assertFalse(AppConstants.MUSIC_SETTING);
        music.performClick();
        assertEquals("开", music.getText().toString());
        assertTrue(AppConstants.MUSIC_SETTING);

        assertTrue(pageOpenedBy(R.id.user_agremment).endsWith("privacy.html"));
        assertTrue(pageOpenedBy(R.id.mark_for_app).endsWith("comment.html"));
        assertTrue(pageOpenedBy(R.id.about_us).startsWith("http"));

        View logout = activity.findViewById(R.id.exit_login);
        logout.performClick();
        // The positive button dismisses the dialog and leaves the user logged in.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(UserInfo.getIns().isLogin());
        logout.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The logout is confirmed by the negative button, which carries this label.
        assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(UserInfo.getIns().isLogin());
        // With "x" as the fallback, an empty result shows the key holds an empty string rather
        // than being absent.
        assertEquals("", SPUtils.get("user_token_sp_key", "x"));
        // Visibility changes on the same instance right after logout, without rebuilding the
        // screen.
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mark_for_app).getVisibility());
    }

    @Test
    public void guestSeesNoLogoutOrRating() {
        // No token is set in this test, so the screen is built for a guest.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.exit_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mark_for_app).getVisibility());
    }
}
