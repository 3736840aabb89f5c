/*
 * Tests VideoEditActivity from a picked video to an uploaded work or a saved draft, using files
 * made with makeVideo, an ffmpeg cut and the test server. open writes the picked video at a given
 * size and length and passes its path under videoPath; cut waits for the back button to read 关闭.
 * After the cut, save_only and sava_and_publish upload and, on success, finish into
 * CutScreenActivity, while closing or failing leaves numbered not_upload drafts. Also covered: a
 * failed cut, a missing file, the length and proportion limits, and the preview's size.
 */
package cn.ar365.mmlighthour.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import backend.Server;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.base.MmlightHourApplication;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.utils.AppFunctionTool;
import cn.ar365.mmlighthour.utils.SPUtils;
import cn.ar365.mmlighthour.videoutil.RangeSeekBar;
import cn.ar365.mmlighthour.videoutil.UIUtil;
import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoEditActivityTest extends AppTestBase {
    /**
     * The cut's output in DATA_DIR; the save-only test expects it removed after a successful
     * upload.
     */
    private static final File CUT = new File(DATA_DIR, "out_edited_video.mp4");

    /** Opens the editor on a picked video as HomeTabActivity hands it on. */
    private static VideoEditActivity open(int width, int height, int seconds) throws Exception {
        // The pick always goes to ablum_1.mp4, so each open overwrites the one before.
        File picked = makeVideo(new File(DATA_DIR, "ablum_1.mp4"), width, height, seconds);
        Intent intent = new Intent().putExtra("videoPath", picked.getPath());
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
    }

    /** Cuts the selection with ffmpeg; the save menu shows when it is done. */
    private static void cut(VideoEditActivity activity) {
        // The output path gets the same 64 by 96, 3-second description the tests open with, before
        // next_btn starts the cut.
        describeVideo(CUT.getPath(), 64, 96, 3);
        activity.findViewById(R.id.next_btn).performClick();
        TextView back = activity.findViewById(R.id.back_record);
        // 关闭 on the back button marks the end of the cut; only then are the save menu and a
        // non-empty CUT checked.
        waitFor("the cut", () -> back.getText().toString().equals("关闭"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.save_and_upload_menu).getVisibility());
        assertTrue(CUT.length() > 0);
    }

    private static JsonObject ownWorks(String token) throws Exception {
        // The first entry of the user's own works from artset, read for its square flag and id.
        return call("artset", new FormBody.Builder().add("token", token).build()).getAsJsonObject("result")
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    @Test
    public void cutsThenUploadsAndPublishes() throws Exception {
        String token = login("13800000015");
        // The token goes into UserInfo before the editor opens, so the upload runs as this user.
        UserInfo.getIns().setTOKEN(token);
        VideoEditActivity activity = open(64, 96, 3);
        RecyclerView strip = activity.findViewById(R.id.id_rv_id);
        // A 3-second video gives 10 thumbnails in the strip.
        waitFor("ten thumbnails", () -> strip.getAdapter().getItemCount() == 10);
        RangeSeekBar bar = (RangeSeekBar) ((ViewGroup) activity.findViewById(R.id.id_seekBarLayout)).getChildAt(0);
        // The selection starts at the whole video: 3 s is 3000 ms at the bar's max, and the label
        // reads 已选择:3s.
        assertEquals(3000, bar.getSelectedMaxValue());
        assertEquals("已选择:3s", ((TextView) activity.findViewById(R.id.selected_time)).getText().toString());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the position icon walks the selection as it plays
        View icon = activity.findViewById(R.id.positionIcon);
        // One second into playback the icon's left margin must exceed 35 dp, converted to pixels.
        assertTrue(((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).leftMargin > UIUtil.dip2px(activity, 35));
        cut(activity);

        activity.findViewById(R.id.sava_and_publish).performClick();
        // The screen finishing marks the end of the upload; the started activity is read only
        // after it.
        waitFor("the share screen", () -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutScreenActivity.class.getName(), next.getComponent().getClassName());
        // The square flag "1" is polled from the server rather than read once, as it may come
        // after the screen closes.
        waitFor("published", () -> "1".equals(ownWorks(token).get("square").getAsString()));
        // CutScreenActivity receives the new work's id and imageWidth as a string, "64" here.
        assertEquals(next.getStringExtra("id"), ownWorks(token).get("id").getAsString());
        assertEquals("64", next.getStringExtra("imageWidth"));
    }

    @Test
    public void saveOnlyUploadsWithoutPublishing() throws Exception {
        VideoEditActivity activity = open(64, 96, 3);
        cut(activity);
        // With no token set yet, save_only starts LoginActivity; the same editor is tapped again
        // after login.
        activity.findViewById(R.id.save_only).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        String token = login("13800000016");
        UserInfo.getIns().setTOKEN(token);
        activity.findViewById(R.id.save_only).performClick();
        waitFor("the share screen", () -> activity.isFinishing());
        assertEquals(CutScreenActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Saving without publishing leaves the square flag at "0", and a successful upload removes
        // CUT.
        assertEquals("0", ownWorks(token).get("square").getAsString());
        assertFalse(CUT.exists());
    }

    @Test
    public void closeAndFailedUploadsSaveNumberedDraftsThatTheScanPairs() throws Exception {
        SPUtils.put("UploadName", "1"); // as the first start seeds it
        // Three paths make drafts: closing after the cut, an upload under a bad token, and a
        // publish under that token. UploadName goes from 1 to 4, one step per draft, naming
        // not_upload_0001 to 0003, each a .jpeg and an .mp4 in DATA_DIR that getVideoUrl finds by
        // name.
        VideoEditActivity closed = open(64, 96, 3);
        cut(closed);
        closed.findViewById(R.id.back_record).performClick();
        assertTrue(closed.isFinishing());

        UserInfo.getIns().setTOKEN("not-a-token");
        VideoEditActivity failed = open(64, 96, 3);
        cut(failed);
        failed.findViewById(R.id.save_only).performClick();
        waitFor("the failed upload", () -> failed.isFinishing());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());

        VideoEditActivity unpublished = open(64, 96, 3);
        cut(unpublished);
        // The token is still not-a-token, so publishing fails the same way and shows 上传失败.
        unpublished.findViewById(R.id.sava_and_publish).performClick();
        waitFor("the failed publish", () -> unpublished.isFinishing());
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());

        assertEquals("4", SPUtils.get("UploadName", ""));
        for (String name : new String[]{"not_upload_0001", "not_upload_0002", "not_upload_0003"}) {
            assertTrue(SPUtils.getTargetNameList().contains(name));
            assertTrue(new File(DATA_DIR, name + ".jpeg").length() > 0);
            File video = new File(SPUtils.getVideoUrl(name));
            assertEquals(new File(DATA_DIR, name + ".mp4"), video);
            assertTrue(video.length() > 0);
        }
    }

    @Test
    public void anUnreadableUploadAnswerKeepsTheCutForTheDraft() throws Exception {
        Server server = Server.start(Server.DEFAULT_PORT, new File("target/server-files"));
        SPUtils.put("UploadName", "1");
        UserInfo.getIns().setTOKEN(login("13800000017"));
        VideoEditActivity activity = open(64, 96, 3);
        cut(activity);
        server.page = "<!>!"; // what is no JSON
        activity.findViewById(R.id.save_only).performClick();
        waitFor("the answer", () -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        server.page = null;
        // After 网络错误 the cut is kept, and closing saves it as not_upload_0001, the first number
        // since UploadName was 1.
        activity.findViewById(R.id.back_record).performClick();
        assertTrue(new File(DATA_DIR, "not_upload_0001.mp4").length() > 0);
    }

    @Test
    public void aFailedCutSaysSoAndLetsTheUserLeave() throws Exception {
        File picked = new File(DATA_DIR, "ablum_1.mp4");
        Files.write(picked.toPath(), new byte[16]); // no video inside
        // The file is described as a valid 64 by 96, 3-second video, so the editor opens and only
        // the cut itself fails.
        describeVideo(picked.getPath(), 64, 96, 3);
        VideoEditActivity activity = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent().putExtra("videoPath", picked.getPath())).setup().get();
        activity.findViewById(R.id.next_btn).performClick();
        waitFor("the failed cut", () -> "剪辑失败".equals(ShadowToast.getTextOfLatestToast()));
        // After 剪辑失败 the back button is visible so the user can leave.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back_record).getVisibility());
    }

    @Test
    public void aMissingVideoEndsTheScreen() {
        // Only create runs: no file is written at this path in this test, and the activity is
        // already finishing after create; destroy ends the controller.
        ActivityController<VideoEditActivity> editor = Robolectric.buildActivity(VideoEditActivity.class,
                new Intent().putExtra("videoPath", new File(DATA_DIR, "ablum_1.mp4").getPath())).create();
        assertTrue(editor.get().isFinishing());
        editor.destroy();
    }

    @Test
    public void refusesTooLongAndBadlyProportionedVideos() throws Exception {
        // 61 s is one past the 60-second limit named in the toast.
        assertTrue(open(64, 96, 61).isFinishing());
        assertEquals("选择的视频长度不能大于60秒", ShadowToast.getTextOfLatestToast());
        // 120 by 54, about 2.2 to 1, is refused, while 64 by 96 and 96 by 64, 1.5 to 1, pass in
        // the other tests.
        assertTrue(open(120, 54, 3).isFinishing());
        assertEquals("选择的视频比例不正确,请选择视频比例为1比2或者是2比一的视频", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wideVideosFillTheWidthAndTallOnesHalfTheHeight() throws Exception {
        // A wide video fills the screen width less 20 dp and keeps its ratio, height = width * 64
        // / 96; a tall one is half the screen high, width = 64 * height / 96. Both use integer
        // division, so a width of 300 gives a height of 200.
        ViewGroup.LayoutParams wide = open(96, 64, 3).findViewById(R.id.select_video_img).getLayoutParams();
        int width = MmlightHourApplication.screenWidth - AppFunctionTool.dpTopx(MmlightHourApplication.getGlobalContext(), 20);
        assertEquals(width, wide.width);
        assertEquals(width * 64 / 96, wide.height);
        ViewGroup.LayoutParams tall = open(64, 96, 3).findViewById(R.id.select_video_img).getLayoutParams();
        assertEquals(MmlightHourApplication.screenHeight / 2, tall.height);
        assertEquals(64 * tall.height / 96, tall.width);
    }
}
