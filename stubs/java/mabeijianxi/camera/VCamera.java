// Stand-in for small-video-record's VCamera: makes the folder where recorded videos are cached.
package mabeijianxi.camera;

import java.io.File;

public class VCamera {

    private VCamera() {
    }

    public static void setVideoCachePath(String path) {
        new File(path).mkdirs();
    }
}
