/*
 * Checks the main tab screen: its two tabs and fragments, the launch overlay fading out, the
 * permission request and a refused camera, the scan and mine buttons, the update dialog and the
 * first-run intro. start builds the activity through setup, so it is created, resumed and visible.
 * The update test also starts the server so it can change the version the server reports and the
 * download URL. First-run state persists between starts within a test, so only the first start of
 * a test shows the intro.
 */
package cn.ar365.mmlighthour.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.Server;
import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import me.weyye.hipermission.PermissionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTabActivityTest extends AppTestBase {
    @Test
    public void startShowsTwoTabsBottomBarFadingOverlayAndAsksForPermissions() {
        // All PERMISSIONS are denied, so the app must ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS); // a new install
        HomeTabActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tab_main);
        assertEquals(2, tabs.getTabCount());
        // Whitespace is stripped because the tab labels may contain spaces or line breaks.
        assertEquals("主页", tabs.getTabAt(0).getText().toString().replaceAll("\\s", ""));
        assertEquals("广场", tabs.getTabAt(1).getText().toString().replaceAll("\\s", ""));
        // Fragment index 0 is the home tab and index 1 the square tab.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof SquareFragment);

        View overlay = activity.findViewById(R.id.launch_ani);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds later the overlay has faded to an alpha of exactly 0.
        assertEquals(0f, overlay.getAlpha(), 0f);

        // The app started a PermissionActivity; building it from that intent makes it send the
        // real request.
        PermissionActivity ask = Robolectric.buildActivity(PermissionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));
        assertEquals("nothing reported before the answers", 0, ShadowToast.shownToastCount());
        // A new int array is filled with 0, which equals PERMISSION_GRANTED, so only the last
        // entry needs setting.
        int[] answers = new int[PERMISSIONS.length]; // the camera (the last) refused, the others granted
        answers[PERMISSIONS.length - 1] = PackageManager.PERMISSION_DENIED;
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        // A single refused permission gives exactly one failure toast, and the asking screen
        // finishes.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("获取权限失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isFinishing());

        activity.findViewById(R.id.scan).performClick();
        // The scan button still opens the AR scanner even after the camera was refused.
        assertEquals(ArEngineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.mine).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateDialogShowsOnlyWhenTheServersVersionDiffers() throws Exception {
        Server server = Server.start(Server.DEFAULT_PORT, new File("target/server-files"));
        start();
        finishRequests();
        // With the server's version unchanged, no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A different server version makes the next start show the update dialog.
        server.version = "2.0";
        start();
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲，时光胶囊有新版本了！", shadowOf(dialog).getTitle().toString());
        // Earlier starts are cleared, so the next intent read is the one from the dialog button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the work queued by the click is done.
        ShadowLooper.idleMainLooper();
        Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // The positive button opens the server's download URL in a VIEW intent.
        assertEquals(Uri.parse(server.downloadUrl), update.getData());
    }

    @Test
    public void firstRunShowsIntroVideoAndTutorialStepsLaterRunsDoNot() {
        HomeTabActivity activity = start();
        View intro = activity.findViewById(R.id.start_video_page);
        View addHelp = activity.findViewById(R.id.add_helps);
        View scanHelp = activity.findViewById(R.id.scan_helps);
        assertEquals(View.VISIBLE, intro.getVisibility());
        VideoView video = activity.findViewById(R.id.start_video);
        // The intro video plays from the app's raw start_video resource.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/raw/start_video"));

        activity.findViewById(R.id.click_to_skip).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        assertEquals(View.VISIBLE, addHelp.getVisibility());
        addHelp.performClick();
        // Half a second lets the first tutorial step hide and the scan step appear.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, addHelp.getVisibility());
        assertEquals(View.VISIBLE, scanHelp.getVisibility());
        scanHelp.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, scanHelp.getVisibility());

        // A second start in the same test skips the intro, because the first run has already been
        // recorded.
        assertEquals(View.GONE, start().findViewById(R.id.start_video_page).getVisibility());
    }

    private static HomeTabActivity start() {
        return Robolectric.buildActivity(HomeTabActivity.class).setup().get();
    }
}
