/*
 * Runs the whole app once in Robolectric against the local backend Server. It logs a phone in,
 * uploads and publishes two works, and starts HomeTabActivity. It then waits for the feed, taps
 * through the first-run screens, prints the tab titles and the like counts of the feed rows on
 * screen, and saves the drawn window as a PNG.
 */
package cn.ar365.mmlighthour;

import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.ar365.mmlighthour.ui.HomeTabActivity;

/**
 * The start: runs the app in its host. The backend stand-in holds two published works; HomeTabActivity
 * starts as the launcher does, the first requests answer, and what the screen shows is printed and
 * drawn to target/start.png.  Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void start() throws IOException {
        // login asks the server for a code and reads it back from Server, so no message has to be
        // received.
        String token = login("13800000000");
        upload(token, true);
        upload(token, true);
        HomeTabActivity activity = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        final RecyclerView feed = activity.findViewById(R.id.recycler_view);
        // Answers come back on other threads, so waitFor runs the main looper until the feed has
        // rows, for up to 15 seconds.
        waitFor("the home feed", () -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 2);
        // the first run's intro page and its two tutorial overlays, stepped through as a person taps them
        activity.findViewById(R.id.click_to_skip).performClick();
        activity.findViewById(R.id.add_helps).performClick();
        // Moves the main looper's clock forward, so the tasks the tap posted with a delay up to
        // this long run.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.scan_helps).performClick();
        ShadowLooper.idleMainLooper(3600, TimeUnit.MILLISECONDS);
        TabLayout tabs = activity.findViewById(R.id.tab_main);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView likes = feed.getChildAt(i).findViewById(R.id.liked_count);
            if (likes != null) {
                System.out.println("feed row " + i + ": " + likes.getText() + " likes");
            }
        }
        View window = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; drawing real pixels needs the native
        // graphics mode set on the class.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(picture));
        // The path is relative to the working directory and target must already exist; PNG ignores
        // the quality value 100.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn to target/start.png");
    }
}
