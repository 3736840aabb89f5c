/*
 * File helpers for the thumbnail cache: a fixed "Edit" folder inside the app cache dir, and a
 * recursive delete to clear it.
 */
package cn.ar365.mmlighthour.videoutil;

import android.content.Context;

import java.io.File;

/**
 * 缩略图的缓存目录
 */
public class PictureUtils {

    /**
     * Makes the thumbnail folder under the app's cache dir if needed.
     */
    public static String getSaveEditThumbnailDir(Context context) {
        File dir = new File(context.getCacheDir(), "Edit");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion; children go first
        // because a folder must be empty before it can be deleted.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
