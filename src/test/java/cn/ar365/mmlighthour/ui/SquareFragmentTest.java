/*
 * Drives the square tab of HomeTabActivity against the test Server, checking paging,
 * pull-to-refresh, a logged-in user's likes, a load-more that fails, leaving mid-load, and a page
 * marked visible before its view exists. Each test calls seedWorks first, then opens the square by
 * turning the main pager to item 1 and waits on the adapter's item count, where the one item
 * beyond the works is the footer. The paging checks shared with the home tab come from
 * HomeFragmentTest.
 */
package cn.ar365.mmlighthour.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import backend.Server;
import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.utils.SPUtils;
import okhttp3.FormBody;

import static cn.ar365.mmlighthour.ui.HomeFragmentTest.assertRow;
import static cn.ar365.mmlighthour.ui.HomeFragmentTest.leaveWhileLoadingMore;
import static cn.ar365.mmlighthour.ui.HomeFragmentTest.loadMoreFailsThenSucceeds;
import static cn.ar365.mmlighthour.ui.HomeFragmentTest.refreshThenLoadMore;
import static cn.ar365.mmlighthour.ui.HomeFragmentTest.row;
import static cn.ar365.mmlighthour.ui.HomeFragmentTest.seedWorks;
import static org.junit.Assert.assertEquals;

public class SquareFragmentTest extends AppTestBase {
    /**
     * Runs before every test, so each one begins with a Server just started on the default port.
     */
    @Before
    public void freshStart() throws Exception {
        Server.start(Server.DEFAULT_PORT, new File("target/server-files"));
    }

    @Test
    public void squareShowsTheFirstPageOfPublishedWorks() throws Exception {
        seedWorks(11);
        final RecyclerView list = openSquare().findViewById(R.id.recycler_view);
        // With 11 works and pages of 10, the first page gives 10 rows plus the footer, 11 items,
        // and the 11th work is not shown yet.
        waitFor("page 1: 10 works and the footer", () -> list.getAdapter().getItemCount() == 11);
        // Row 0 carries "0" and the unclick_ok icon because nobody is logged in; the logged-in
        // test below shows "1" and click_ok after one like.
        assertRow(row(list, 0), "0", R.mipmap.unclick_ok);
    }

    @Test
    public void loadMoreAddsTheNextPageAndNothingPastTheLastAndStartsAgainAfterARefresh() throws Exception {
        seedWorks(12);
        View square = openSquare();
        final RecyclerView list = square.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 11);
        // Scrolling far past the end reaches the footer, which asks for page 2; 12 works give 10 +
        // 2 rows plus the footer, so 13.
        list.scrollBy(0, 100000);
        waitFor("page 2: works 11 and 12", () -> list.getAdapter().getItemCount() == 13);
        // A second scroll past the end, given three seconds, must add nothing: page 2 held fewer
        // than 10, so there is no page 3.
        list.scrollBy(0, 100000);
        idleForSeconds(3);
        assertEquals(13, list.getAdapter().getItemCount());
        // The 11 passed on is the first page's item count from above.
        refreshThenLoadMore(square, 11);
    }

    @Test
    public void pullToRefreshReplacesTheListWithTheNewFirstPage() throws Exception {
        seedWorks(1);
        View square = openSquare();
        final RecyclerView list = square.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 2);
        // Two more works are seeded after the first load; the pull must replace the list, giving 3
        // works plus the footer, 4, where appending would show the first work twice and reach 5.
        seedWorks(2);
        pull(square);
        waitFor("three works, none twice", () -> list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void loggedInSquareShowsTheUsersLikes() throws Exception {
        // The like goes straight to the server under the seeded token, and the token is stored
        // under user_token_sp_key before the square opens, so the square loads as that user.
        String token = seedWorks(1);
        call("like", new FormBody.Builder().add("token", token).add("id", "1").build());
        SPUtils.put("user_token_sp_key", token);
        final RecyclerView list = openSquare().findViewById(R.id.recycler_view);
        // Work 1 now shows "1" and click_ok, against "0" and unclick_ok for a guest.
        assertRow(row(list, 0), "1", R.mipmap.click_ok);
    }

    @Test
    public void aLoadMoreThatFailsIsAskedForAgain() throws Exception {
        seedWorks(12);
        View square = openSquare();
        final RecyclerView list = square.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 11);
        loadMoreFailsThenSucceeds(square, 11);
    }

    @Test
    public void leavingTheSquareDuringALoadMoreAsksForNothing() throws Exception {
        seedWorks(12);
        // Unlike openSquare, the ActivityController is kept rather than just the view, and handed
        // to leaveWhileLoadingMore with the list.
        ActivityController<HomeTabActivity> app = Robolectric.buildActivity(HomeTabActivity.class).setup();
        View square = page(app.get(), SquareFragment.class).getView();
        ((ViewPager) app.get().findViewById(R.id.vp_main)).setCurrentItem(1);
        final RecyclerView list = square.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 11);
        leaveWhileLoadingMore(app, list);
    }

    @Test
    public void aSquareMarkedVisibleBeforeItsViewIsMadeShowsItsFirstPage() throws Exception {
        seedWorks(1);
        // The fragment is made by hand, marked visible while it has no view, and added to the
        // activity's content rather than the pager; page 1 must still load once the view exists.
        SquareFragment square = new SquareFragment();
        square.setUserVisibleHint(true); // as the pager does to the page it opens on, before adding it
        HomeTabActivity app = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        app.getSupportFragmentManager().beginTransaction().add(android.R.id.content, square).commitNow();
        final RecyclerView list = square.getView().findViewById(R.id.recycler_view);
        // One work plus the footer gives 2.
        waitFor("page 1: the work and the footer", () -> list.getAdapter().getItemCount() == 2);
    }

    /** Starts the app and turns to the square tab; returns the square's page. */
    private static View openSquare() {
        // The pager is looked up from the root view, not from the square's own view.
        View square = start(SquareFragment.class).getView();
        ((ViewPager) square.getRootView().findViewById(R.id.vp_main)).setCurrentItem(1);
        return square;
    }
}
