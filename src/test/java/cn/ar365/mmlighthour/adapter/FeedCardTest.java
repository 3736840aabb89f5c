/*
 * Checks what a feed card on the home tab and on the square tab starts when its picture, share or
 * like view is clicked, both logged out and logged in. Before every test a user uploads a work,
 * which becomes the newest card. firstCard opens a tab, optionally with a viewer's token, and
 * waits for that card. clicked presses one view and reads the activity the host started, and
 * assertCardExtras compares that intent's extras with the upload's id. The like test also reads
 * the work back from the server through feedRow, so the count is checked on both sides.
 */
package cn.ar365.mmlighthour.adapter;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.io.IOException;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.ui.CutScreenActivity;
import cn.ar365.mmlighthour.ui.HomeFragment;
import cn.ar365.mmlighthour.ui.HomeTabActivity;
import cn.ar365.mmlighthour.ui.LoginActivity;
import cn.ar365.mmlighthour.ui.PlayVideoActivity;
import cn.ar365.mmlighthour.ui.SquareFragment;
import cn.ar365.mmlighthour.utils.SPUtils;
import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The feed cards of the home tab (NormalAdapter) and the square tab (SquareNormalAdapter). */
public class FeedCardTest extends AppTestBase {
    /**
     * Id of the work uploaded for this test; every expected file URL is built from it as SERVER +
     * "files/" + id plus an extension.
     */
    private String id;
    /**
     * Set by firstCard and read by clicked, so firstCard must run before any click.
     */
    private HomeTabActivity activity;

    @Before
    public void publishAWork() throws IOException {
        // Runs before each test, so each test's own work sits at the top of the feed that
        // firstCard reads.
        id = upload(login("13800000001"), true);
    }

    /**
     * Starts the app (logged in with the token when given) and returns the first card of the tab's
     * feed: the newest work, this test's own.
     */
    private View firstCard(String token, Class<? extends Fragment> tab) throws Exception {
        // With a null token nothing is stored, and the tab opens logged out.
        if (token != null) SPUtils.put("user_token_sp_key", token);
        Fragment page = start(tab);
        activity = (HomeTabActivity) page.getActivity();
        final RecyclerView feed = page.getView().findViewById(R.id.recycler_view);
        // Pending requests are drained first; the card is then polled for, because binding the
        // feed can lag behind the answer.
        finishRequests();
        waitFor("a card", () -> feed.findViewById(R.id.card_container) != null);
        // findViewById returns the first match in the tree, which is the top card, the newest
        // work.
        return feed.findViewById(R.id.card_container);
    }

    private Intent clicked(View card, int view) {
        card.findViewById(view).performClick();
        // getNextStartedActivity consumes the intent, so each click's intent is read once; it is
        // null if the click started nothing, and the callers then fail when they dereference it.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertCardExtras(Intent intent, Class<?> screen, String imageKey) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(SERVER + "files/" + id + ".jpeg", intent.getStringExtra(imageKey));
        // Height and width travel as strings, not ints.
        assertEquals("96", intent.getStringExtra("imageHeight"));
        assertEquals("64", intent.getStringExtra("imageWidth"));
        assertEquals(id, intent.getStringExtra("id"));
    }

    @Test
    public void homeCardPlaysAndSharesButAsksForLoginToLike() throws Exception {
        View card = firstCard(null, HomeFragment.class);
        Intent play = clicked(card, R.id.content_img);
        // The play screen gets the picture under "imageUrl" and the share screen under
        // "imagePath", which is why assertCardExtras takes the key.
        assertCardExtras(play, PlayVideoActivity.class, "imageUrl");
        assertEquals(SERVER + "files/" + id + ".mp4", play.getStringExtra("videoUrl"));
        assertCardExtras(clicked(card, R.id.home_share), CutScreenActivity.class, "imagePath");
        // Logged out on the home tab, play and share go straight through, but the like icon leads
        // to login.
        assertEquals(LoginActivity.class.getName(), clicked(card, R.id.unclick_ok).getComponent().getClassName());
    }

    @Test
    public void squareCardAsksForLoginToShareAndLike() throws Exception {
        View card = firstCard(null, SquareFragment.class);
        // On the square tab, sharing also needs a login, unlike on the home tab.
        assertEquals(LoginActivity.class.getName(), clicked(card, R.id.home_share).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), clicked(card, R.id.unclick_ok).getComponent().getClassName());
    }

    @Test
    public void squareCardSharesWhenLoggedIn() throws Exception {
        // A second user, not the uploader, views the card.
        View card = firstCard(login("13800000002"), SquareFragment.class);
        assertCardExtras(clicked(card, R.id.home_share), CutScreenActivity.class, "imagePath");
        assertCardExtras(clicked(card, R.id.content_img), PlayVideoActivity.class, "imageUrl");
    }

    @Test
    public void likeThenUnlikeTogglesTheCountAndIcon() throws Exception {
        String viewer = login("13800000002");
        final View card = firstCard(viewer, HomeFragment.class);
        final TextView count = card.findViewById(R.id.liked_count);
        ImageView like = card.findViewById(R.id.unclick_ok);
        // getCreatedFromResId gives the mipmap the icon was loaded from, which is how the liked
        // state is read.
        assertEquals(R.mipmap.unclick_ok, shadowOf(like.getDrawable()).getCreatedFromResId());

        like.performClick();
        // The count text changes only after the server answers, hence the wait.
        waitFor("liked", () -> "1".equals(count.getText().toString()));
        assertEquals(R.mipmap.click_ok, shadowOf(like.getDrawable()).getCreatedFromResId());
        // feedRow asks with the viewer's token, so "liked" is this viewer's flag, 1 after the
        // first click.
        assertEquals(1, feedRow(viewer).get("liked").getAsInt());

        like.performClick();
        waitFor("unliked", () -> "0".equals(count.getText().toString()));
        assertEquals(R.mipmap.unclick_ok, shadowOf(like.getDrawable()).getCreatedFromResId());
        // After the second click the work's like count on the server is back to 0.
        assertEquals(0, feedRow(viewer).get("liked_num").getAsInt());
    }

    /**
     * Asks "home" for page 1 with size 1, which is only the newest work. The token is sent so the
     * answer carries this user's like state, and the first element of "result" is returned.
     */
    private static JsonObject feedRow(String token) throws IOException {
        return call("home", new FormBody.Builder().add("page", "1").add("size", "1").add("token", token).build())
                .getAsJsonArray("result").get(0).getAsJsonObject();
    }
}
