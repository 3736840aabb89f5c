/*
 * Drives the share screen for an uploaded work: the preview picture, the QR code, saving to the
 * album, the share and scan buttons, and the preview's proportions. Each test uploads a work, and
 * open starts the screen with the same extras a feed card's share button sends. Saving writes into
 * the static AppConstants.ScreenPath, so the failure test swaps that path and restores it in a
 * finally block, and the success test counts files against whatever was already there.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.utils.AppConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the saved picture and the QR code
public class CutScreenActivityTest extends AppTestBase {
    private String id;

    @Before
    public void uploadAWork() throws IOException {
        // A fresh work for each test, so the QR content and file names follow its id.
        id = upload(login("13700000001"), true);
    }

    /** Opens the share screen as a feed card's share button does. */
    private CutScreenActivity open(int height, int width) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutScreenActivity.class)
                .putExtra("imagePath", SERVER + "files/" + id + ".jpeg")
                .putExtra("imageHeight", "" + height).putExtra("imageWidth", "" + width).putExtra("id", id);
        // setup runs the whole start of the lifecycle, so the views are ready when the test reads
        // them.
        return Robolectric.buildActivity(CutScreenActivity.class, intent).setup().get();
    }

    @Test
    public void previewWithQrCodeSavesToTheAlbum() throws Exception {
        CutScreenActivity activity = open(96, 64);
        final ImageView preview = activity.findViewById(R.id.previewImg);
        // The picture loads asynchronously from the server URL.
        waitFor("the picture", () -> preview.getDrawable() != null);
        ImageView qr = activity.findViewById(R.id.qr_code);
        // Decodes the QR bitmap and checks that it encodes the share address ending in this work's
        // id.
        assertEquals("http://api.photoshare.example/share?t=" + id, readQrCode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        // listFiles returns null when the folder does not exist yet, and the count below treats
        // that as 0.
        File[] before = new File(AppConstants.ScreenPath).listFiles();
        activity.findViewById(R.id.photo_download).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // a second save, a second later: a file of its own
        activity.findViewById(R.id.photo_download).performClick();
        File[] saved = new File(AppConstants.ScreenPath).listFiles();
        // For example, an empty or missing album before the clicks gives 0 + 2 = 2 files after
        // them.
        assertEquals((before == null ? 0 : before.length) + 2, saved.length);
        for (File picture : saved) {
            // Every file in the album must be a decodable picture, not only the two new ones.
            assertNotNull(BitmapFactory.decodeFile(picture.getPath()));
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_tips).getVisibility());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSaveSaysSo() {
        CutScreenActivity activity = open(96, 64);
        String album = AppConstants.ScreenPath;
        AppConstants.ScreenPath = "/dev/null/artime"; // storage that takes no files
        // The finally restores the static path even if the click throws, so later tests save to
        // the real album.
        try {
            activity.findViewById(R.id.photo_download).performClick();
        } finally {
            AppConstants.ScreenPath = album;
        }
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStartHelperOpensALocalPicture() throws Exception {
        File picture = new File(DATA_DIR, "shot.jpeg");
        // The picture is copied into the data folder so the helper gets a local file path rather
        // than a server URL.
        Files.copy(new File("stubs/server/data/target0.jpeg").toPath(), picture.toPath());
        CutScreenActivity host = open(96, 64);
        // The static helper only builds and starts the intent; the second activity is built from
        // that intent to check that it shows the local picture.
        CutScreenActivity.startActivity(host, picture.getPath());
        CutScreenActivity activity = Robolectric.buildActivity(CutScreenActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.previewImg)).getDrawable());
    }

    @Test
    public void sharesAfterASaveToWeChatAndWeiboSucceed() {
        CutScreenActivity activity = open(96, 64);
        // One save first, because the shares are checked only after a save.
        activity.findViewById(R.id.photo_download).performClick();
        assertShareSucceeds(activity.findViewById(R.id.share_wechat), true);
        assertShareSucceeds(activity.findViewById(R.id.share_friends), true);
        assertShareSucceeds(activity.findViewById(R.id.share_weibo), false);
    }

    @Test
    public void arScanOpensTheScannerAndPrintIsToCome() {
        CutScreenActivity activity = open(96, 64);
        activity.findViewById(R.id.ar_scan).performClick();
        // The scan button opens the AR scanner; the print button only shows a coming-soon toast.
        assertEquals(ArEngineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.print_image).performClick();
        assertEquals("敬请期待", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previewKeepsThePicturesShape() {
        // tall, slightly tall, square and wide pictures each take their own sizing
        for (int[] size : new int[][]{{96, 64}, {120, 100}, {100, 100}, {64, 96}}) {
            ViewGroup.LayoutParams preview = open(size[0], size[1]).findViewById(R.id.previewImg).getLayoutParams();
            // size[0] is the height and size[1] the width, as open takes them. For {96, 64}, the
            // preview's height/width must be 1.5, within 0.01.
            assertEquals((double) size[0] / size[1], (double) preview.height / preview.width, 0.01);
        }
    }
}
