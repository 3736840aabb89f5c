/*
 * Base class for the app's Robolectric tests. The local backend Server starts once per class.
 * Before each test, the app's data folder is emptied, permissions are granted, the user is logged
 * out and Glide is reset. Static helpers do four jobs: they set up backend data over HTTP, feed
 * video facts to the media retriever shadow, start the app and find its pages, and drive the main
 * looper and NoHttp's request workers so a test can wait for network answers.
 */
package cn.ar365.mmlighthour;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;

import backend.Server;
import cn.ar365.mmlighthour.global.UserInfo;
import cn.ar365.mmlighthour.ui.HomeTabActivity;
import cn.ar365.mmlighthour.wxapi.WXEntryActivity;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the Robolectric host up like a phone: the backend stand-in runs on this machine, and the data
 * folder the app's code names (/data/user/0/cn.ar365.mmlighthour) exists and is its dataDir.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final File DATA_DIR = new File("/data/user/0/cn.ar365.mmlighthour");
    /**
     * Ends in a slash, so call() can append a path such as login directly.
     */
    public static final String SERVER = "http://127.0.0.1:" + Server.DEFAULT_PORT + "/";
    /** The dangerous permissions of the manifest, in its order. */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    @BeforeClass
    public static void startServer() throws IOException {
        // Runs once per test class, and the server keeps its uploaded files under
        // target/server-files.
        Server.start(Server.DEFAULT_PORT, new File("target/server-files"));
    }

    /** Classes with other settings (graphics mode) run in other sandboxes, each with its own Server class. */
    @AfterClass
    public static void stopServer() {
        Server.stop();
    }

    /**
     * Also logs the user out: the UserInfo of a new process holds nobody. And Glide starts anew: a load that a
     * former test left waiting for the main looper (which is emptied between tests) would never answer.
     */
    @Before
    public void setUpDevice() throws Exception {
        prepareDevice();
        UserInfo.getIns().logout();
        // Invoked with a null target because it is static; the next Glide.with call then builds a
        // fresh Glide.
        Method glideTearDown = Glide.class.getDeclaredMethod("tearDown");
        glideTearDown.setAccessible(true);
        glideTearDown.invoke(null);
    }

    /**
     * Empties the data folder but for its cache folder, as a phone's is never empty, and makes it the app's dataDir.
     * The person has granted the permissions the app asks for at its start.
     */
    public static void prepareDevice() {
        // DATA_DIR itself is kept and cache is made again, so the folder always exists and holds
        // only an empty cache folder.
        deleteContents(DATA_DIR);
        new File(DATA_DIR, "cache").mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // Both the application's own info and the package manager's copy are set, so either lookup
        // of dataDir gives this folder.
        app.getApplicationInfo().dataDir = DATA_DIR.getPath();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.dataDir = DATA_DIR.getPath();
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a plain file or a missing folder, which ends the recursion
        // there.
        if (files == null) return;
        for (File f : files) {
            deleteContents(f);
            // Children are emptied first, because File.delete fails on a folder that is not empty.
            f.delete();
        }
    }

    /** Calls the backend stand-in directly (test setup) and returns its JSON answer. */
    public static JsonObject call(String path, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(SERVER + path).post(body).build();
        // Uses a new client for each call; an answer that is not a JSON object throws while
        // parsing.
        return JsonParser.parseString(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** Logs a phone in on the backend with the code it sends, and returns the token. */
    public static String login(String phone) throws IOException {
        call("code", new FormBody.Builder().add("phone", phone).add("type", "mobile").add("platform", "android").build());
        // The code is read back with Server.lastCode for the same phone, so the code request has
        // to come first.
        JsonObject answer = call("login", new FormBody.Builder().add("phone", phone).add("code", Server.lastCode(phone)).build());
        // Expects the answer to hold result.token; any other shape throws.
        return answer.getAsJsonObject("result").get("token").getAsString();
    }

    /** Uploads a work (a shipped placeholder picture and video) for the token, published when asked; returns its id. */
    public static String upload(String token, boolean publish) throws IOException {
        MediaType octets = MediaType.parse("application/octet-stream");
        // Declares both the picture and the video as 64 wide and 96 high, and stamps the work with
        // the current time in milliseconds.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token)
                .addFormDataPart("imageHeight", "96").addFormDataPart("imageWidth", "64")
                .addFormDataPart("videoHeight", "96").addFormDataPart("videoWidth", "64")
                .addFormDataPart("createTime", "" + System.currentTimeMillis())
                .addFormDataPart("image", "w.png", RequestBody.create(octets, new File("stubs/server/data/banner0.png")))
                .addFormDataPart("video", "w.mp4", RequestBody.create(octets, new File("stubs/server/data/target0.mp4")))
                .build();
        String id = call("upload", body).getAsJsonObject("result").get("id").getAsString();
        if (publish) {
            // The publish answer is not checked; only works uploaded with true are published.
            call("publish", new FormBody.Builder().add("token", token).add("id", id).build());
        }
        return id;
    }

    /** Makes a real red video with the machine's ffmpeg and gives the media shadows its facts. */
    public static File makeVideo(File file, int width, int height, int seconds) throws Exception {
        // Needs ffmpeg on the PATH. The lavfi color source makes a solid red clip of the given
        // size and length, -y overwrites an existing file, and -nostdin keeps ffmpeg from reading
        // input.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-nostdin", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=red:s=" + width + "x" + height + ":d=" + seconds, "-pix_fmt", "yuv420p", file.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
        // A nonzero exit fails the test before any facts are given to the shadow.
        assertEquals(0, ffmpeg.waitFor());
        describeVideo(file.getPath(), width, height, seconds);
        return file;
    }

    /** The host decodes nothing: tells Robolectric's retriever a red video's length, size and frames (every 100 ms). */
    public static void describeVideo(String path, int width, int height, int seconds) {
        // Duration is in milliseconds, so 2 seconds gives 2000.
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, "" + seconds * 1000);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, "" + height);
        // One red bitmap is shared by every frame entry.
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (long ms = 0; ms <= seconds * 1000; ms += 100) {
            // Frames are keyed in microseconds, as getFrameAtTime takes them. For 2 seconds the
            // loop adds 21 frames, at 0, 100000, up to 2000000.
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000, frame);
        }
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame); // the time getFrameAtTime() asks for
    }

    /** Reads the text of a QR code picture (drawn with native graphics). */
    public static String readQrCode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Pixels are read as ARGB ints, and decode throws when it finds no QR code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** Starts the app as its launcher does and returns its page of the given type. */
    public static <T extends Fragment> T start(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible, as a launch does.
        return page(Robolectric.buildActivity(HomeTabActivity.class).setup().get(), type);
    }

    /** Returns the app's page of the given type. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(HomeTabActivity activity, Class<T> type) {
        // Returns the first matching fragment of the activity's fragment manager; child fragments
        // nested inside pages are not searched.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Pulls the page's list down far enough: its refresh listener is told. */
    public static void pull(View page) throws Exception {
        // Reads SwipeRefreshLayout's private listener by reflection and calls onRefresh directly,
        // with no gesture or animation. The page must contain R.id.refresh_layout with a listener
        // set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.refresh_layout))).onRefresh();
    }

    /** Runs the main looper for a while: a load-more answers about a second after it is asked for. */
    public static void idleForSeconds(int seconds) {
        final long end = System.currentTimeMillis() + seconds * 1000;
        // Goes through waitFor, so the main looper runs about every 20 ms until the wall-clock end
        // is passed.
        waitFor("time", () -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds: network answers come from other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                // The looper runs before the condition is tested, so even a condition that is
                // already true runs the queued main-thread tasks once; finishRequests relies on
                // this.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition or from the sleep fails the test with the given name
            // as its message.
            throw new AssertionError(what, e);
        }
        // Reached only after 15 seconds of wall-clock time in which the condition never held.
        fail("timed out waiting for " + what);
    }

    /** Starts the app's WeChat callback screen as WeChat does after a request, with the answer it carries. */
    public static WXEntryActivity weChatAnswer() {
        // Takes the next activity start the app recorded, and so removes it; it must be the
        // callback screen or the test fails.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
    }

    /** Taps a share button; WeChat answers through the callback screen, Weibo by itself; the app says 分享成功. */
    public static void assertShareSucceeds(View button, boolean weChat) {
        // Cleared first, so a toast from earlier in the test cannot pass the check.
        ShadowToast.reset();
        button.performClick();
        if (weChat) {
            weChatAnswer();
        }
        // Runs what the share posted to the main thread before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /** Keeps the three request workers busy: no request is answered before the returned latch is counted down. */
    public static CountDownLatch holdAnswers() {
        // Each of the three worker tasks blocks on this latch, so every request queued behind them
        // waits as well. The latch must be counted down before finishRequests, whose tasks would
        // otherwise queue behind these and time out.
        final CountDownLatch held = new CountDownLatch(1);
        onEveryWorker(() -> {
            held.await();
            return null;
        });
        return held;
    }

    /** Returns when every request asked for so far has been answered and its answer handled. */
    public static void finishRequests() throws Exception {
        // Trips only when all three workers have reached their task, which means each has finished
        // every request queued before it, and this thread has arrived. Waiting longer than 15
        // seconds throws.
        final CyclicBarrier allWorkersFree = new CyclicBarrier(4);  // the three request workers and this thread
        onEveryWorker(allWorkersFree::await);
        allWorkersFree.await(15, TimeUnit.SECONDS);
        // A condition that is already true still runs the main looper once, so answers posted back
        // to it are handled.
        waitFor("answers handled", () -> true);
    }

    /** Gives each of the three request workers the task, queued after the requests asked for so far. */
    private static void onEveryWorker(final Callable<?> task) {
        // Three blocking tasks take up the three workers, one each, so every worker reaches the
        // task only after the requests queued before it.
        for (int i = 0; i < 3; i++) {
            NoHttp.runInBackground(() -> {
                try {
                    task.call();
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so they are wrapped on the worker
                    // thread.
                    throw new IllegalStateException(e);
                }
            });
        }
    }
}
