// Stand-in for small-video-record's DeviceUtils: tells a ZTE device by its maker.
package mabeijianxi.camera.util;

import android.os.Build;

import java.util.Locale;

public class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isZte() {
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase(Locale.ROOT).contains("zte");
    }
}
