/*
 * Exercises UserActivity's list against the test server: a header row at position 0 and the user's
 * works from position 1, with a placeholder row whose menu_bar is GONE when there is no work to
 * show. open puts a token and the name 小明 into the UserInfo singleton before building the
 * activity; header and firstRow reach into the list's view holders, and firstRow waits until a
 * real work is bound. Tests cover the clicks that open other screens, publish and withdraw, a
 * guest, and a token the server doesn't know.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.global.UserInfo;
import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserActivityTest extends AppTestBase {
    private UserActivity activity;

    private void open(String token) {
        // Token and name must be set before setup, because the activity is built and created in
        // that same call.
        UserInfo.getIns().setTOKEN(token);
        UserInfo.getIns().setUserName("小明");
        activity = Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    private View header(int id) {
        // Position 0 is the header; if that holder isn't laid out,
        // findViewHolderForAdapterPosition gives null and this throws a NullPointerException.
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** The first work's row, once the server's works are bound. */
    private View firstRow() {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A holder at position 1 exists even before any work arrives, as the guest test shows, so
        // the visible menu_bar is what marks a bound work.
        waitFor("works bound", () -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.menu_bar).getVisibility() == View.VISIBLE);
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    private String startedClass() {
        // getNextStartedActivity takes the start off the shadow's queue, so each call reads one
        // start and consumes it.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void userPageShowsOwnWorksAndOpensTheirScreens() throws Exception {
        String token = login("13900000001");
        String id = upload(token, false);
        open(token);
        assertEquals("小明", ((TextView) header(R.id.username)).getText().toString());

        View row = firstRow();
        row.findViewById(R.id.image_content).performClick();
        // The image opens PlayVideoActivity with the work's id plus a "d" and an .mp4 videoUrl;
        // share opens CutScreenActivity with the bare id.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(id + "d", play.getStringExtra("id"));
        assertTrue(play.getStringExtra("videoUrl").endsWith(".mp4"));
        row.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutScreenActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(id, share.getStringExtra("id"));

        // Each click is checked against the next started activity, so clicks and checks must stay
        // in the same order.
        header(R.id.linear_draft).performClick();
        assertEquals(DraftsBoxActivity.class.getName(), startedClass());
        activity.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), startedClass());
        header(R.id.head_portrait).performClick();
        assertEquals(PortraitAndUsernameSetActivity.class.getName(), startedClass());

        String newer = upload(token, false);
        pull(activity.getWindow().getDecorView());
        // A newer upload followed by a pull must put the new work first; the condition clicks the
        // first row's image and compares the started id, repeating until the refreshed list is
        // bound.
        waitFor("refreshed", () -> {
            firstRow().findViewById(R.id.image_content).performClick();
            return (newer + "d").equals(shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
        });
    }

    @Test
    public void publishAndWithdrawFlipTheSquareFlag() throws Exception {
        String token = login("13900000002");
        String id = upload(token, false);
        open(token);
        // 发布 means the work is not on the square; after a publish the label reads 取消发布 and the
        // work is first on square page 1.
        TextView label = firstRow().findViewById(R.id.publish_tv);
        assertEquals("发布", label.getText().toString());

        firstRow().findViewById(R.id.publish).performClick();
        waitFor("published", () -> "取消发布".equals(label.getText().toString()));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(id, square().get(0).getAsJsonObject().get("id").getAsString());

        firstRow().findViewById(R.id.publish).performClick();
        waitFor("withdrawn", () -> "发布".equals(label.getText().toString()));
        assertEquals("取消发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, square().size());

        // With a token the server doesn't accept, publish fails: the toast reads 发布失败, the label
        // stays 发布 and the square stays empty.
        UserInfo.getIns().setTOKEN("expired-token");
        firstRow().findViewById(R.id.publish).performClick();
        waitFor("refused", () -> "发布失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发布", label.getText().toString());
        assertEquals(0, square().size());
    }

    private static JsonArray square() throws Exception {
        // Square page 1 with size 10, read from the result field; it shows whether publish and
        // withdraw reached the server.
        return call("square", new FormBody.Builder().add("page", "1").add("size", "10").build()).getAsJsonArray("result");
    }

    @Test
    public void guestSeesLoginPromptAndAPlaceholderRow() {
        // Built without open, so this test sets no token or name.
        activity = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("请登录", ((TextView) header(R.id.username)).getText().toString());
        // The row at position 1 is a placeholder with its menu_bar GONE, the state firstRow waits
        // to see change.
        View placeholder = ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, placeholder.findViewById(R.id.menu_bar).getVisibility());
        // A guest's portrait leads to LoginActivity, where a logged-in user's leads to
        // PortraitAndUsernameSetActivity.
        header(R.id.head_portrait).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void tokenTheServerDoesNotKnowShowsNoWorks() throws Exception {
        // A work exists under another account, yet with an unknown token the row stays a
        // placeholder after a second of idling, while the header still shows the name from
        // UserInfo.
        upload(login("13900000003"), false);
        open("unknown-token");
        idleForSeconds(1);
        View row = ((RecyclerView) activity.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.menu_bar).getVisibility());
        assertEquals("小明", ((TextView) header(R.id.username)).getText().toString());
    }
}
