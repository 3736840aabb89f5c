/*
 * Each test builds HomeTabActivity and waits until the menu data from the server has reached
 * SPUtils. It then taps one icon and builds the screen named by the started intent, so that screen
 * runs with exactly the extras the home tab supplied. The helpers read back the URL the web view
 * last loaded, and they ask the screen's WebChromeClient and WebSettings about location prompts
 * and mixed content. The example test checks the saved file on external storage together with the
 * broadcast that Robolectric records on the application.
 */
package cn.ar365.mmlighthour.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.utils.SPUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab's menu icons and the screens they open: guide, AR examples, print and the time post office. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels for the saved example picture
public class MenuScreensTest extends AppTestBase {

    /** Opens the app, waits for the menu's data from the server, taps the icon and returns the screen it starts. */
    private static Intent tapMenu(int icon) {
        // A new home activity is built on every call, so each tap comes from a freshly set-up
        // screen.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // A non-empty guide entry is taken as the sign that the data has arrived; the next-started
        // intent is null when a tap starts nothing, and every caller dereferences it.
        waitFor("the menu's data", () -> !"".equals(SPUtils.get("guide", "")));
        home.findViewById(icon).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Checking the target class before building makes a wrong destination fail on this assertion
     * instead of building the wrong screen.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String loadedPage(Activity activity) {
        // getLastLoadedUrl returns the URL of the latest loadUrl call on the view.
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /** Whether the screen lets a page of the origin have the location, and http parts load in https pages. */
    private static boolean[] locationAndMixedContent(Activity activity, String origin) {
        WebView view = activity.findViewById(R.id.webview);
        // Slot 0 stays false until the chrome client's callback runs; slot 1 is true for any
        // mixed-content mode other than never-allow. An array is used because the lambda can only
        // capture an effectively final variable yet must store the answer.
        boolean[] granted = {false, view.getSettings().getMixedContentMode() != WebSettings.MIXED_CONTENT_NEVER_ALLOW};
        // If the client never invokes the callback, slot 0 stays false, so false covers both a
        // refusal and no answer.
        shadowOf(view).getWebChromeClient().onGeolocationPermissionsShowPrompt(origin, (o, allow, keep) -> granted[0] = allow);
        return granted;
    }

    @Test
    public void guideBannersOpenTheirWebPages() {
        GuideActivity guide = start(GuideActivity.class, tapMenu(R.id.guide));
        Set<String> pages = new HashSet<>();
        // The same screen is reused for all three banners, and each click is read back as its own
        // started intent.
        for (int banner : new int[]{R.id.new_user_guide, R.id.normal_problem, R.id.new_guide}) {
            guide.findViewById(banner).performClick();
            Intent page = shadowOf(guide).getNextStartedActivity();
            pages.add(loadedPage(start(MarkWebViewActivity.class, page)));
        }
        // The set collapses duplicates, so a size of 3 means each banner loaded a different URL.
        assertEquals(3, pages.size());
    }

    @Test
    public void exampleDownloadSavesTheImageToTheGallery() {
        GridView grid = start(ExampleActivity.class, tapMenu(R.id.ar_example)).findViewById(R.id.gridiew);
        // Eight example items are expected in the grid.
        assertEquals(8, grid.getAdapter().getCount());
        // getView with a null convertView inflates item 0's view anew, and the checks that follow
        // run at once after its download button is clicked.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.download).performClick();

        File[] saved = new File(Environment.getExternalStorageDirectory(), "TimeBox").listFiles();
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        // The first recorded broadcast must be the media-scan request, and its data path must be
        // the saved file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved[0].getPath(), scan.getData().getPath());
        assertEquals("已保存到本地相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printOpensItsWebPage() {
        Intent print = tapMenu(R.id.print);
        MarkWebViewActivity page = start(MarkWebViewActivity.class, print);
        assertEquals(print.getStringExtra(MarkWebViewActivity.INTENT_KEY_ACTIVITY_URL), loadedPage(page));
        // An unrelated origin gets no location, and http content is not loaded in https pages.
        assertArrayEquals(new boolean[]{false, false}, locationAndMixedContent(page, "http://other.example"));
    }

    @Test
    public void timePostOfficeShowsItsPageAndSharesToWeChatAndWeibo() {
        Intent store = tapMenu(R.id.store);
        TimeSendWebViewActivity activity = start(TimeSendWebViewActivity.class, store);
        assertEquals(store.getStringExtra(TimeSendWebViewActivity.INTENT_KEY_ACTIVITY_URL), loadedPage(activity));

        activity.findViewById(R.id.share_time).performClick();
        // The share dialog stays open across the three share taps below, and only the cancel
        // button is expected to dismiss it.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertShareSucceeds(share.findViewById(R.id.share_wechat_btn), true);
        assertShareSucceeds(share.findViewById(R.id.share_frends_btn), true);
        assertShareSucceeds(share.findViewById(R.id.share_weibo_btn), false);
        share.findViewById(R.id.cancle).performClick();
        assertFalse(share.isShowing());
        assertArrayEquals(new boolean[]{false, false}, locationAndMixedContent(activity, "http://other.example"));
    }
}
