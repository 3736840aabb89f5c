// Stand-in for the AR engine's camera device; there is no camera here. Its frames are the image files
// that the system property "arstub.camera.frames" names (paths separated by File.pathSeparator),
// given in turn and from the first again after the last. No property or no file gives no frame.
package arstub;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class CameraDevice {
    public static final String FRAMES_PROPERTY = "arstub.camera.frames";
    private int index;

    public Bitmap getFrame() {
        String frames = System.getProperty(FRAMES_PROPERTY, "");
        if (frames.isEmpty()) {
            return null;
        }
        String[] paths = frames.split(File.pathSeparator);
        return BitmapFactory.decodeFile(paths[index++ % paths.length]);
    }
}
