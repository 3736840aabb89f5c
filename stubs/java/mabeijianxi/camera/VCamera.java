// Stand-in for small-video-record's VCamera: keeps and makes the folder where recorded videos are cached.
package mabeijianxi.camera;

import java.io.File;

public class VCamera {

    private static String sVideoCachePath;

    private VCamera() {
    }

    public static void setVideoCachePath(String path) {
        sVideoCachePath = path;
        new File(path).mkdirs();
    }
}
