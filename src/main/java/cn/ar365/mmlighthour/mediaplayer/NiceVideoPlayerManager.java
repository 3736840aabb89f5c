/*
 * Allows one active player at a time through a lazily created instance. setCurrentNiceVideoPlayer
 * releases the held player before holding a new one, and releaseNiceVideoPlayer drops it entirely.
 */
package cn.ar365.mmlighthour.mediaplayer;

/**
 * Keeps the NiceVideoPlayer that was started last, so that starting another one or leaving the
 * screen releases it.
 */
public class NiceVideoPlayerManager {

    private static NiceVideoPlayerManager sInstance;
    private NiceVideoPlayer mVideoPlayer;

    private NiceVideoPlayerManager() {
    }

    public static synchronized NiceVideoPlayerManager instance() {
        if (sInstance == null) {
            sInstance = new NiceVideoPlayerManager();
        }
        return sInstance;
    }

    public void setCurrentNiceVideoPlayer(NiceVideoPlayer videoPlayer) {
        // Registering the same player again does nothing, so it is not released.
        if (mVideoPlayer != videoPlayer) {
            releaseNiceVideoPlayer();
            mVideoPlayer = videoPlayer;
        }
    }

    public void releaseNiceVideoPlayer() {
        if (mVideoPlayer != null) {
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
    }

    // The player has no full-screen mode, so back is never consumed here.
    public boolean onBackPressd() {
        return false;
    }
}
