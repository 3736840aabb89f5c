/*
 * Opens the publish popup on HomeTabActivity, chooses the album entry and captures the pick
 * request it starts. Each test then answers that request with receiveResult. The Album provider
 * resolves the returned content Uri to a file path taken from its static field, so tests control
 * which file the app sees. A readable mp4 must be copied into DATA_DIR and open VideoEditActivity
 * with the copy's path; a cancel, a non-video, a missing file or a Uri with no path must start
 * nothing, and the last three must show a toast.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PublishTest extends AppTestBase {
    /**
     * Its authority is the one the provider is registered under, and its last segment "1" makes
     * the provider return a row.
     */
    private static final Uri PICKED = Uri.parse("content://album.test/video/1");

    @Rule
    public TemporaryFolder album = new TemporaryFolder();

    /** The album: answers the picked video's path in its DATA column; item 0 is gone. */
    public static class Album extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, so tests can only reach it
         * through this field; a null value yields a row whose DATA is null.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // For ".../video/0" the last segment is "0" and the cursor has no rows; for
            // ".../video/1" it has one row holding path.
            if (!uri.getLastPathSegment().equals("0")) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Always answers video/mp4, whatever file path holds.
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private HomeTabActivity home;
    private ShadowActivity shadow;
    private Intent pick;

    @Before
    public void pickFromThePublishPopup() {
        // Registered before the activity is built, so the provider exists before any result is
        // delivered.
        Robolectric.setupContentProvider(Album.class, PICKED.getAuthority());
        home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        shadow = shadowOf(home);
        home.findViewById(R.id.publish).performClick();
        // The popup is looked up through the application shadow, which records the latest
        // PopupWindow shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.pop_publish_album).performClick();
        assertFalse(popup.isShowing());
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The album pick must use request code 66.
        assertEquals(66, started.requestCode);
        pick = started.intent;
        // Every other started intent is discarded, so a non-null next intent in the tests can only
        // come from the pick answer.
        while (shadow.getNextStartedActivity() != null) {
            // drops what the start opened, so only the pick answer starts something
        }
    }

    @Test
    public void pickedVideoIsCopiedAndOpensTheEditor() throws Exception {
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("video/*", pick.getType());
        // Album.path is set before the result is delivered because the provider reads it when
        // queried.
        Album.path = makeVideo(album.newFile("clip.mp4"), 64, 96, 3).getPath();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));

        Intent edit = shadow.getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        File copy = new File(edit.getStringExtra("videoPath"));
        // The copy must sit directly in DATA_DIR and hold the same bytes as the picked file.
        assertEquals(DATA_DIR, copy.getParentFile());
        assertArrayEquals(Files.readAllBytes(new File(Album.path).toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void aCancelledPickOrAPickThatIsNoReadableMp4OpensNothing() throws Exception {
        // A cancelled pick carries no data intent.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // An empty text file exists but is not a video, and it gets the choose-a-video toast.
        Album.path = album.newFile("note.txt").getPath();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("请选择视频文件", ShadowToast.getTextOfLatestToast());

        // The path names a file that was never created, and this case gets a different toast from
        // the non-video case.
        Album.path = new File(album.getRoot(), "gone.mp4").getPath();
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
        assertNull(shadow.getNextStartedActivity());
        assertEquals("视频读取失败", ShadowToast.getTextOfLatestToast());

        for (Uri noFile : new Uri[]{Uri.parse("content://album.test/video/0"), PICKED}) {
            Album.path = null; // item 0 has no row, the picked one no path
            // The toast is reset each pass; both cases expect the same text, so a toast left from
            // an earlier pass would otherwise pass the check.
            ShadowToast.reset();
            shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(noFile));
            assertNull(shadow.getNextStartedActivity());
            assertEquals("请选择视频文件", ShadowToast.getTextOfLatestToast());
        }
    }
}
