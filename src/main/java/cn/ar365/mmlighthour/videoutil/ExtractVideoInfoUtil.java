/*
 * Opens the video once in the constructor and keeps the retriever until release, so the getters
 * can be called any number of times in between.
 */
package cn.ar365.mmlighthour.videoutil;

import android.media.MediaMetadataRetriever;

/**
 * Reads a video's length and rotation from its metadata.
 */
public class ExtractVideoInfoUtil {

    private MediaMetadataRetriever mMetadataRetriever;

    public ExtractVideoInfoUtil(String path) {
        mMetadataRetriever = new MediaMetadataRetriever();
        // setDataSource throws when the path can't be opened, so a bad file fails at construction.
        mMetadataRetriever.setDataSource(path);
    }

    /**
     * 视频的总时长，单位ms
     */
    public String getVideoLength() {
        return mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    }

    /**
     * 视频的旋转角度
     */
    public String getVideoDegree() {
        // Both getters return the metadata as text, or null when the video lacks that key.
        return mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
    }

    public void release() {
        try {
            mMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
