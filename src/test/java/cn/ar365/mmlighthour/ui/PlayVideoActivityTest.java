/*
 * Before each test a new owner logs in and uploads a work, and that owner's token becomes the
 * current one. The work's video URL is registered with ShadowMediaPlayer so the player can prepare
 * it. Each test opens PlayVideoActivity with the extras a caller supplies, then drives the dialog
 * behind the more button to save the picture with its QR code, share it, or delete the work.
 * Opening with the id plus "d" is how the delete entry becomes visible, and the server's list of
 * the owner's works confirms whether a delete took effect.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.mediaplayer.NiceVideoPlayer;
import cn.ar365.mmlighthour.utils.AppConstants;
import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the saved picture and its QR code
public class PlayVideoActivityTest extends AppTestBase {
    /**
     * owner holds the token returned by login; it is used both as the current token and as the
     * token form field in ownsWork. id is the uploaded work's id.
     */
    private String owner, id;

    @Before
    public void uploadAWork() throws IOException {
        owner = login("13900000001");
        id = upload(owner, true);
        UserInfo.getIns().setTOKEN(owner);
        // MediaInfo(3000, 0) declares a 3000 ms duration with no preparation delay for exactly the
        // URL that video() builds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video()), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private String video() {
        // Built from id each time, so it always matches the data source registered in the setup.
        return SERVER + "files/" + id + ".mp4";
    }

    /** Opens the work as the feed card does (id as is) or as the user's own list does (id + "d"). */
    private PlayVideoActivity open(String workId) {
        String image = SERVER + "files/" + id + ".jpeg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class)
                .putExtra("imageUrl", image).putExtra("videoUrl", video()).putExtra("shareUrl", image)
                .putExtra("imageHeight", "96").putExtra("imageWidth", "64").putExtra("id", workId);
        return Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
    }

    private Dialog moreMenu(PlayVideoActivity activity) {
        activity.findViewById(R.id.more_select).performClick();
        // Every click on the more button shows a new dialog, so callers open the menu again before
        // each action instead of reusing an old dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void playsTheVideoOverItsCover() {
        PlayVideoActivity activity = open(id);
        final ImageView cover = activity.findViewById(R.id.identity_video_img);
        NiceVideoPlayer player = activity.findViewById(R.id.player);
        // Playback starts only after asynchronous preparation, so the test polls instead of
        // asserting right away.
        waitFor("playing", player::isPlaying);
        assertEquals(View.GONE, player.findViewById(R.id.tx_controller_image).getVisibility());
        // The registered 3000 ms is shown as minutes and seconds, which gives 00:03.
        assertEquals("00:03", ((TextView) player.findViewById(R.id.tx_controller_length)).getText().toString());
        waitFor("the cover", () -> cover.getDrawable() != null);
        // The player is expected to take the cover's layout size in both dimensions.
        assertEquals(cover.getLayoutParams().width, player.getLayoutParams().width);
        assertEquals(cover.getLayoutParams().height, player.getLayoutParams().height);
    }

    @Test
    public void moreMenuSavesThePictureWithItsQrCodeAndShares() throws Exception {
        PlayVideoActivity activity = open(id);
        Dialog menu = moreMenu(activity);
        // The plain id has no "d" suffix, so the delete entry is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.ar_img_delete).getVisibility());
        // listFiles returns null when the folder does not exist yet, which is why the count below
        // treats null as zero.
        File[] before = new File(AppConstants.ScreenPath).listFiles();
        menu.findViewById(R.id.save_ar_img).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a second save, a second later: a file of its own
        moreMenu(activity).findViewById(R.id.save_ar_img).performClick();

        ImageView qr = activity.findViewById(R.id.iv_qr_code);
        // The QR code drawn on the screen must decode to the share link that ends with this work's
        // id.
        assertEquals("http://api.sharehost.example/share?t=" + id, readQrCode(((BitmapDrawable) qr.getDrawable()).getBitmap()));
        File[] saved = new File(AppConstants.ScreenPath).listFiles();
        // Two saves must add exactly two files to whatever was there before.
        assertEquals((before == null ? 0 : before.length) + 2, saved.length);
        View container = activity.findViewById(R.id.identity_photo_container);
        Bitmap picture = BitmapFactory.decodeFile(saved[saved.length - 1].getPath());
        assertNotNull(picture);
        // The saved bitmap has the container's width, so the picture is drawn at the container's
        // on-screen size.
        assertEquals(container.getWidth(), picture.getWidth());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // menu is the first dialog, still referenced here; its share button starts
        // CutScreenActivity with the image URL and the work id.
        menu.findViewById(R.id.ar_img_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutScreenActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(SERVER + "files/" + id + ".jpeg", share.getStringExtra("imagePath"));
        assertEquals(id, share.getStringExtra("id"));
    }

    @Test
    public void aFailedSaveSaysSo() {
        PlayVideoActivity activity = open(id);
        String album = AppConstants.ScreenPath;
        AppConstants.ScreenPath = "/dev/null/artime"; // storage that takes no files
        // The static path is restored in finally, so later tests save to the real album even if
        // the click throws.
        try {
            moreMenu(activity).findViewById(R.id.save_ar_img).performClick();
        } finally {
            AppConstants.ScreenPath = album;
        }
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletesOnesOwnWork() throws IOException {
        // The "d" suffix opens the work as the owner's own list does, which makes the delete entry
        // visible.
        PlayVideoActivity activity = open(id + "d");
        moreMenu(activity).findViewById(R.id.save_ar_img).performClick(); // a save first
        View delete = moreMenu(activity).findViewById(R.id.ar_img_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The delete request is asynchronous; the screen finishes only once the server has
        // confirmed it.
        waitFor("deleted", activity::isFinishing);
        assertEquals("删除作品成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ownsWork());
    }

    @Test
    public void deletingAnotherUsersWorkFails() throws IOException {
        // Another account's token becomes current while the work still belongs to owner, so the
        // server refuses the delete.
        UserInfo.getIns().setTOKEN(login("13900000002"));
        PlayVideoActivity activity = open(id + "d");
        moreMenu(activity).findViewById(R.id.ar_img_delete).performClick();
        waitFor("the answer", () -> "删除作品失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // The work is still listed for its owner after the refused delete.
        assertTrue(ownsWork());
    }

    private boolean ownsWork() throws IOException {
        // Posts the owner's token to artset and searches the JSON text of the data array for
        // "id":<id> followed by a comma; the comma keeps id 12 from matching an entry with id 123.
        return call("artset", new FormBody.Builder().add("token", owner).build()).getAsJsonObject("result")
                .getAsJsonArray("data").toString().contains("\"id\":" + id + ",");
    }
}
