package cn.ar365.mmlighthour;

import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import backend.Server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sets the Robolectric host up like a phone: the backend stand-in runs on this machine, and the data
 * folder the app's code names (/data/user/0/cn.ar365.mmlighthour) exists and is its dataDir.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final File DATA_DIR = new File("/data/user/0/cn.ar365.mmlighthour");

    @BeforeClass
    public static void startServer() throws IOException {
        Server.start(Server.DEFAULT_PORT, new File("target/server-files"));
    }

    @Before
    public void setUpDevice() {
        prepareDevice();
    }

    /** Empties the data folder and makes it the app's dataDir. */
    public static void prepareDevice() {
        deleteContents(DATA_DIR);
        DATA_DIR.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().dataDir = DATA_DIR.getPath();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.dataDir = DATA_DIR.getPath();
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            deleteContents(f);
            f.delete();
        }
    }

    /** Runs the main looper until the condition holds: network answers come from other threads. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
