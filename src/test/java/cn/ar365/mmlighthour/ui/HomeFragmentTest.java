/*
 * Covers the home tab: the first page, the carousel and its points, the menu icons, banner and AR
 * target downloads, paging, pull to refresh, failing requests and leaving while a load is running.
 * Before each test the server starts on its default port, and the static carousel list is emptied
 * so pictures from an earlier test do not carry over. The list always adds a header and a footer
 * to the works, so a full first page of 10 works counts 12 items. The static package-private
 * helpers can be called from other tests in the package.
 */
package cn.ar365.mmlighthour.ui;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Server;
import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.adapter.LooperPagerAdapter;
import cn.ar365.mmlighthour.utils.SPUtils;
import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeFragmentTest extends AppTestBase {
    @Before
    public void freshStart() throws Exception {
        Server.start(Server.DEFAULT_PORT, new File("target/server-files"));
        // A new process starts without carousel pictures.
        Field pictures = HomeFragment.class.getDeclaredField("sPic");
        pictures.setAccessible(true);
        ((List<?>) pictures.get(null)).clear();
    }

    @Test
    public void homeShowsCarouselMenuAndFirstPageAndDownloadsBannersAndTargets() throws Exception {
        // 11 works, so page 1 is full at 10 and one work is left for page 2.
        seedWorks(11);
        new File(DATA_DIR, "shared_prefs").mkdirs(); // a phone's data folder holds other entries than the banners
        // Answers are held until the latch counts down, so the data observer is registered before
        // the first page arrives and its change cannot be missed.
        CountDownLatch answers = holdAnswers();
        View home = start(HomeFragment.class).getView();
        final RecyclerView list = home.findViewById(R.id.recycler_view);
        final AtomicBoolean redrawn = new AtomicBoolean();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn.set(true);
            }
        });
        answers.countDown();
        // redrawn shows the adapter announced the change through onChanged, and 12 is header + 10
        // works + footer.
        waitFor("page 1 shown: header, 10 works, footer", () -> redrawn.get() && list.getAdapter().getItemCount() == 12);
        // banner2.png and both target names show that the banner and AR target downloads both ran.
        waitFor("banners and AR targets", () -> new File(DATA_DIR, "banner2.png").exists()
                && SPUtils.getTargetNameList().size() == 2);
        assertTrue(new File(DATA_DIR, "public_target1.jpeg").exists());
        assertEquals(SERVER + "data/target1.mp4", SPUtils.getVideoUrl("public_target1"));
        for (int id : new int[]{R.id.guide, R.id.ar_example, R.id.print, R.id.store}) {
            final ImageView icon = home.findViewById(id);
            // Each menu icon becomes a bitmap only once the banner data has loaded, so every icon
            // is waited for.
            waitFor("menu icon from the banner data", () -> icon.getDrawable() instanceof BitmapDrawable);
        }
        ViewPager carousel = home.findViewById(R.id.loop_pager);
        finishRequests();
        assertEquals("three carousel pictures", 3, ((LooperPagerAdapter) carousel.getAdapter()).getDataSize());
        ViewGroup points = home.findViewById(R.id.points_container);
        // The carousel moves one page every three seconds. With three pictures, the selected point
        // is next % 3: from item 0, next is 1 and point 1 is selected.
        int next = carousel.getCurrentItem() + 1;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(next, carousel.getCurrentItem());
        assertEquals(R.drawable.shape_point_select,
                shadowOf(points.getChildAt(next % 3).getBackground()).getCreatedFromResId());
    }

    @Test
    public void loadMoreAddsTheNextPageAndNothingPastTheLastAndStartsAgainAfterARefresh() throws Exception {
        // 12 works split into page 1 with 10 and page 2 with works 11 and 12, giving 12 and then
        // 14 items.
        seedWorks(12);
        View home = start(HomeFragment.class).getView();
        final RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 12);
        // Scrolling far past the end triggers load-more.
        list.scrollBy(0, 100000);
        waitFor("page 2: works 11 and 12", () -> list.getAdapter().getItemCount() == 14);
        list.scrollBy(0, 100000);
        // After the last page, another scroll and three seconds add nothing, and the count stays
        // at 14.
        idleForSeconds(3);
        assertEquals(14, list.getAdapter().getItemCount());
        refreshThenLoadMore(home, 12);
    }

    @Test
    public void aLoadMoreThatFailsIsAskedForAgain() throws Exception {
        seedWorks(12);
        View home = start(HomeFragment.class).getView();
        final RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 12);
        loadMoreFailsThenSucceeds(home, 12);
    }

    /** Scrolls to the end while the backend is down, then again once it is back: page 2 comes. */
    static void loadMoreFailsThenSucceeds(View page, final int pageOneCount) throws Exception {
        final RecyclerView list = page.findViewById(R.id.recycler_view);
        // The backend is stopped before the scroll, so this load-more fails.
        Server.stop();
        list.scrollBy(0, 100000);
        idleForSeconds(2);
        finishRequests();
        Server.start(Server.DEFAULT_PORT, new File("target/server-files"));
        // The restarted server is given twelve works again, so a page 2 exists for the retry.
        seedWorks(12);
        // Scrolling up and then down again reaches the end once more, which asks for page 2 again.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // Page 2 brings two works, so the count grows by exactly 2.
        waitFor("page 2", () -> list.getAdapter().getItemCount() == pageOneCount + 2);
    }

    @Test
    public void leavingHomeStopsTheCarouselAndTheLoadMoreUnderway() throws Exception {
        seedWorks(12);
        ActivityController<HomeTabActivity> app = Robolectric.buildActivity(HomeTabActivity.class).setup();
        View home = page(app.get(), HomeFragment.class).getView();
        final RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 12);
        finishRequests();
        ViewPager carousel = home.findViewById(R.id.loop_pager);
        leaveWhileLoadingMore(app, list);
        int shown = carousel.getCurrentItem();
        // Six seconds would be two carousel turns if it were still running, so an unchanged item
        // shows it has stopped.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(shown, carousel.getCurrentItem());
    }

    /** Scrolls to the end and leaves the app within the load-more's second; nothing fails after. */
    static void leaveWhileLoadingMore(ActivityController<HomeTabActivity> app, RecyclerView list) {
        // Exceptions thrown on any thread after leaving are collected rather than lost. The
        // earlier handler is restored in finally, so other tests are unaffected.
        List<Throwable> failures = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, failure) -> failures.add(failure));
        try {
            list.scrollBy(0, 100000);
            // The activity is torn down while the load-more from the scroll is still underway.
            app.pause().stop().destroy();
            idleForSeconds(2);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // An empty list means nothing failed while the request finished after the activity was
        // gone.
        assertEquals(Collections.emptyList(), failures);
    }

    @Test
    public void startsWithoutItsDataFolderAndWithALoginPageForAnswersAndOpensTheGuide() throws Exception {
        // The cache folder goes first because File.delete removes only empty folders; assertTrue
        // then proves the data folder is gone.
        new File(DATA_DIR, "cache").delete();
        assertTrue(DATA_DIR.delete()); // as for another user of the phone
        // The server now answers with a login HTML page instead of data, and the app must report a
        // failed load instead of crashing.
        Server.start(Server.DEFAULT_PORT, new File("target/server-files")).page = "<html>请先登录网络</html>";
        HomeFragment home = start(HomeFragment.class);
        finishRequests();
        assertTrue(ShadowToast.showedToast("数据加载失败"));
        ShadowActivity app = shadowOf(home.getActivity());
        // Earlier starts are cleared, so the next intent read is the one from the guide click.
        app.clearNextStartedActivities();
        home.getView().findViewById(R.id.guide).performClick();
        assertEquals(GuideActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    /** Pulls to refresh, then scrolls to the end: page 2 comes again after page 1 (header and footer counted in). */
    static void refreshThenLoadMore(View page, final int pageOneCount) throws Exception {
        final RecyclerView list = page.findViewById(R.id.recycler_view);
        pull(page);
        // After a refresh the list is back to exactly one page.
        waitFor("page 1 again", () -> list.getAdapter().getItemCount() == pageOneCount);
        // Scrolling up and then down reaches the end again and triggers load-more from page 2.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        waitFor("page 2 again", () -> list.getAdapter().getItemCount() == pageOneCount + 2);
    }

    @Test
    public void pullToRefreshReplacesTheListWithTheNewFirstPage() throws Exception {
        seedWorks(1);
        View home = start(HomeFragment.class).getView();
        final RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 3);
        // Two more works make three in total; header + 3 + footer = 5 items shows that none came
        // twice.
        seedWorks(2);
        pull(home);
        waitFor("three works, none twice", () -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void loggedInFeedShowsTheUsersLikes() throws Exception {
        String token = seedWorks(1);
        // Work 1 is the one just seeded, since ids start at 1, and this user likes it before the
        // feed opens.
        call("like", new FormBody.Builder().add("token", token).add("id", "1").build());
        SPUtils.put("user_token_sp_key", token);
        final RecyclerView list = start(HomeFragment.class).getView().findViewById(R.id.recycler_view);
        finishRequests();
        assertEquals("header, the one work once, footer", 3, list.getAdapter().getItemCount());
        // Row 1 is the first work after the header. It shows one like and the liked icon.
        assertRow(row(list, 1), "1", R.mipmap.click_ok);
    }

    /** The row at the position once it shows a work (not the header, the footer or the empty view). */
    static View row(final RecyclerView list, final int position) {
        // Only a work's row has liked_count, so this skips the header, the footer and the empty
        // view.
        waitFor("a work's row at " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.liked_count) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void assertRow(View row, String likes, int likeIcon) {
        assertEquals(likes, ((TextView) row.findViewById(R.id.liked_count)).getText().toString());
        ImageView icon = row.findViewById(R.id.unclick_ok);
        assertEquals(likeIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Uploads and publishes count works for a user (ids go on from 1) and returns the user's token. */
    static String seedWorks(int count) throws IOException {
        // Every call logs in the same user, so all seeded works belong to one account.
        String token = login("13800000001");
        for (int i = 0; i < count; i++) {
            upload(token, true);
        }
        return token;
    }
}
