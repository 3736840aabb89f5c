/*
 * Checks the drafts box. A draft is a cover JPEG and a video that share a name in DATA_DIR, and
 * the screen lists, plays, deletes, saves and uploads it. The setup writes one such pair, plus a
 * JPEG that must not be listed. row opens the activity, checks that the list has exactly one item,
 * forces a layout so a row view exists, and waits for the cover to load. The activity field keeps
 * the last opened screen, so tests can read its started intents and its list afterwards.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.adapter.DraftsBoxAdapter;
import cn.ar365.mmlighthour.global.UserInfo;
import okhttp3.FormBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DraftsBoxActivityTest extends AppTestBase {
    /**
     * Cover and video share the base name not_upload_0001; deleting or uploading removes both.
     */
    private final File cover = new File(DATA_DIR, "not_upload_0001.jpeg");
    private final File video = new File(DATA_DIR, "not_upload_0001.mp4");

    @Before
    public void oneDraft() throws Exception {
        Files.copy(new File("stubs/server/data/target0.jpeg").toPath(), cover.toPath()); // a real 200x200 JPEG
        makeVideo(video, 64, 96, 1);
        new File(DATA_DIR, "identity_img.jpeg").createNewFile(); // a cover, not a draft
    }

    private DraftsBoxActivity activity;

    /** Opens the drafts box and returns its one row. */
    private View row() {
        activity = Robolectric.buildActivity(DraftsBoxActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_draft_list);
        // Exactly one item means identity_img.jpeg was not taken for a draft.
        assertEquals(1, list.getAdapter().getItemCount());
        // The measure and layout calls force a layout pass on a 1000x4000 area, so getChildAt(0)
        // returns a bound row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        View row = list.getChildAt(0);
        ImageView image = row.findViewById(R.id.iv_image);
        // The cover image loads asynchronously.
        waitFor("the cover", () -> image.getDrawable() != null);
        return row;
    }

    @Test
    public void listsTheDraftAndPlaysIt() {
        row().findViewById(R.id.iv_image).performClick();
        // With a draft listed, the empty placeholder stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.draft_box_no_data).getVisibility());
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra("videoUrl"));
        assertEquals(cover.getPath(), play.getStringExtra("imageUrl"));
        // 200 is the real height of the copied cover JPEG, so the size is read from the image
        // file.
        assertEquals("200", play.getStringExtra("imageHeight"));
        // A draft has no server id, so the fixed id "draft" is sent.
        assertEquals("draft", play.getStringExtra("id"));
    }

    @Test
    public void aTallDraftKeepsItsShape() throws Exception {
        // Replaces the cover with a 720 wide by 1280 high picture.
        ImageIO.write(new BufferedImage(720, 1280, BufferedImage.TYPE_INT_RGB), "jpeg", cover);
        row().findViewById(R.id.iv_image).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        // With integer maths, 1280 * 100 / 720 = 177. The intent's height * 100 / width must give
        // the same 177, so the picture may be scaled but not reshaped.
        assertEquals(1280 * 100 / 720, Integer.parseInt(play.getStringExtra("imageHeight")) * 100 / Integer.parseInt(play.getStringExtra("imageWidth")));
    }

    @Test
    public void aRowReboundToAnUnreadableDraftLeavesTheFormerDraftAlone() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: an unreadable file decodes to null
        File broken = new File(DATA_DIR, "not_upload_0002.jpeg");
        broken.createNewFile();
        activity = Robolectric.buildActivity(DraftsBoxActivity.class).setup().get();
        // The adapter is built directly over two paths so that one holder can be bound to the good
        // cover and then rebound to the broken file.
        DraftsBoxAdapter adapter = new DraftsBoxAdapter(activity, Arrays.asList(cover.getPath(), broken.getPath()));
        DraftsBoxAdapter.DraftsBoxViewHolder holder = adapter.onCreateViewHolder(activity.findViewById(R.id.rv_draft_list), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // Delete on the rebound holder must only touch the broken draft it now shows, so the first
        // cover survives.
        holder.itemView.findViewById(R.id.tv_delete).performClick();
        assertTrue(cover.exists());
    }

    @Test
    public void deleteRemovesTheFilesAndTheRowAndShowsThePlaceholder() {
        row().findViewById(R.id.tv_delete).performClick();
        // Both files of the draft are gone, not only the cover.
        assertFalse(cover.exists() || video.exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_draft_list)).getAdapter().getItemCount());
        // A fresh activity scans the folder again, finds nothing and shows the placeholder.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(DraftsBoxActivity.class).setup().get()
                .findViewById(R.id.draft_box_no_data).getVisibility());
    }

    @Test
    public void saveCopiesTheCoverIntoTheAlbum() throws Exception {
        File albumDir = new File(Environment.getExternalStorageDirectory(), "artime"); // not there on a new phone
        row().findViewById(R.id.tv_save).performClick();
        assertEquals("已保存到本地相册", ShadowToast.getTextOfLatestToast());
        File[] saved = albumDir.listFiles();
        assertEquals(1, saved.length);
        // The album file is a byte-for-byte copy of the cover.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), Files.readAllBytes(saved[0].toPath()));
        // The first broadcast is a media scan of the saved file, which lets the gallery pick it
        // up.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aFailedSaveSaysSoAndScansNothing() throws Exception {
        new File(Environment.getExternalStorageDirectory(), "artime").createNewFile(); // a file holds the album's name
        // The album folder cannot be created where a file already holds its name, so the save
        // fails.
        row().findViewById(R.id.tv_save).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
        // No scan is broadcast for a save that failed.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void uploadAsksForLoginThenSendsTheDraft() throws Exception {
        View row = row();
        row.findViewById(R.id.tv_upload).performClick();
        // Without a user token, upload sends the user to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String token = login("13800000013");
        // The token is set on UserInfo, which is where the upload button reads it from.
        UserInfo.getIns().setTOKEN(token);
        row.findViewById(R.id.tv_upload).performClick();
        waitFor("the upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful upload removes the local draft files and its row.
        assertFalse(cover.exists() || video.exists());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rv_draft_list)).getAdapter().getItemCount());
        // The server's "artset" list for this user now holds exactly the uploaded draft.
        assertEquals(1, call("artset", new FormBody.Builder().add("token", token).build())
                .getAsJsonObject("result").getAsJsonArray("data").size());
    }
}
