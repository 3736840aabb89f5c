/*
 * Reads a video's pixel width and height as text from its metadata, and releases the retriever
 * whatever happens.
 */
package cn.ar365.mmlighthour.videoutil;

import android.media.MediaMetadataRetriever;

/**
 * 视频信息工具类
 */
public class VideoUtils {

    /**
     * @return [0]宽 [1]高, as the metadata gives them
     */
    public static String[] getVideoWidthHeight(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // An entry is null when the metadata lacks that key, and the strings are returned
            // unparsed.
            return new String[]{width, height};
        } finally {
            try {
                // Runs even when setDataSource throws; a failure here is only printed, so it never
                // replaces the result or the earlier exception.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
