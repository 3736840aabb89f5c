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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Server;
import cn.ar365.mmlighthour.AppTestBase;
import cn.ar365.mmlighthour.R;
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
        seedWorks(11);
        View home = start(HomeFragment.class).getView();
        final RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor("page 1: header, 10 works, footer", () -> list.getAdapter().getItemCount() == 12);
        waitFor("banners and AR targets", () -> new File(DATA_DIR, "banner2.png").exists()
                && SPUtils.getTargetNameList().size() == 2);
        assertTrue(new File(DATA_DIR, "public_target1.jpeg").exists());
        assertEquals(SERVER + "data/target1.mp4", SPUtils.getVideoUrl("public_target1"));
        for (int id : new int[]{R.id.guide, R.id.ar_example, R.id.print, R.id.store}) {
            final ImageView icon = home.findViewById(id);
            waitFor("menu icon from the banner data", () -> icon.getDrawable() instanceof BitmapDrawable);
        }
        ViewPager carousel = home.findViewById(R.id.loop_pager);
        ViewGroup points = home.findViewById(R.id.points_container);
        int next = carousel.getCurrentItem() + 1;
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(next, carousel.getCurrentItem());
        assertEquals(R.drawable.shape_point_select,
                shadowOf(points.getChildAt(next % 3).getBackground()).getCreatedFromResId());
    }

    @Test
    public void loadMoreAddsTheNextPageAndNothingPastTheLast() throws Exception {
        seedWorks(12);
        final RecyclerView list = start(HomeFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 12);
        list.scrollBy(0, 100000);
        waitFor("page 2: works 11 and 12", () -> list.getAdapter().getItemCount() == 14);
        list.scrollBy(0, 100000);
        idleForSeconds(3);
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void pullToRefreshReplacesTheListWithTheNewFirstPage() throws Exception {
        seedWorks(1);
        View home = start(HomeFragment.class).getView();
        final RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor("page 1", () -> list.getAdapter().getItemCount() == 3);
        seedWorks(2);
        pull(home);
        waitFor("three works, none twice", () -> list.getAdapter().getItemCount() == 5);
    }

    @Test
    public void loggedInFeedShowsTheUsersLikes() throws Exception {
        String token = seedWorks(1);
        call("like", new FormBody.Builder().add("token", token).add("id", "1").build());
        SPUtils.put("user_token_sp_key", token);
        final RecyclerView list = start(HomeFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("first row", () -> list.findViewHolderForAdapterPosition(1) != null);
        assertRow(list.findViewHolderForAdapterPosition(1).itemView, "1", R.mipmap.click_ok);
    }

    static void assertRow(View row, String likes, int likeIcon) {
        assertEquals(likes, ((TextView) row.findViewById(R.id.liked_count)).getText().toString());
        ImageView icon = row.findViewById(R.id.unclick_ok);
        assertEquals(likeIcon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** Uploads and publishes count works for a user (ids go on from 1) and returns the user's token. */
    static String seedWorks(int count) throws IOException {
        String token = login("13800000001");
        for (int i = 0; i < count; i++) {
            upload(token, true);
        }
        return token;
    }
}
