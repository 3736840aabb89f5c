/*
 * Runs the AR scanner activity on a given camera frame and checks whether a target's video plays.
 * The setup downloads the server's two targets and records each one's video URL under the target's
 * name, waiting until both names are listed. scan points CameraDevice.FRAMES_PROPERTY at an image
 * file, starts the activity and runs the main looper long enough for several frames. The After
 * hook clears the property, because system properties outlive a test.
 */
package cn.ar365.mmlighthour.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import arstub.CameraDevice;
import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.function.DownloadTool;
import cn.ar365.mmlighthour.utils.SPUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real bitmap pixels, which both the frame decoding and the drawn test
 * frame need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArEngineActivityTest extends AppTestBase {

    /** Downloads the server's two targets as the home page does, each with its video under the same name. */
    @Before
    public void downloadTargets() throws Exception {
        DownloadTool tool = DownloadTool.getInstance();
        for (int j = 0; j < 2; j++) {
            tool.downLoadArImage("data/target" + j + ".jpeg", "public_target" + j);
            // The video URL is stored under the same name the image is downloaded as; that name is
            // how a matched target finds its video.
            SPUtils.setVideoUrl("public_target" + j, tool.DOWNLOAD_HTTP + "data/target" + j + ".mp4");
        }
        // The downloads finish asynchronously; once the list holds both names, both targets can be
        // matched.
        waitFor("the targets", () -> SPUtils.getTargetNameList().size() == 2);
    }

    @After
    public void noCamera() {
        System.clearProperty(CameraDevice.FRAMES_PROPERTY);
    }

    private static VideoView scan(String frame) {
        System.setProperty(CameraDevice.FRAMES_PROPERTY, frame);
        ArEngineActivity activity = Robolectric.buildActivity(ArEngineActivity.class).setup().get();
        // At four frames in 1600 ms, each frame takes about 400 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)); // four frames
        return activity.findViewById(R.id.ar_video);
    }

    @Test
    public void aFrameShowingATargetPlaysItsVideo() {
        // The frame is the downloaded target image itself, so it has to match public_target1.
        VideoView video = scan(new File(DATA_DIR, "public_target1.jpeg").getPath());
        assertEquals(View.VISIBLE, video.getVisibility());
        assertTrue(video.isPlaying());
        // Only target1's URL, as stored in the setup, may be loaded.
        assertEquals(DownloadTool.getInstance().DOWNLOAD_HTTP + "data/target1.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void aFrameThatMatchesNoTargetPlaysNothing() throws Exception {
        // A 64x64 frame whose left 32 columns are painted white while the right half keeps the
        // bitmap's initial pixels; it is saved as a PNG and should match neither target.
        Bitmap split = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 64; y++) {
                split.setPixel(x, y, Color.WHITE);
            }
        }
        File frame = new File(DATA_DIR, "frame.png");
        try (FileOutputStream out = new FileOutputStream(frame)) {
            split.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        VideoView video = scan(frame.getPath());
        assertEquals(View.GONE, video.getVisibility());
        assertFalse(video.isPlaying());
        // No URI set at all shows that no video was even prepared.
        assertNull(shadowOf(video).getVideoURIString());
    }
}
