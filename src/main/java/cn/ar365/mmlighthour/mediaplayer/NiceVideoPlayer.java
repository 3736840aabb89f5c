/*
 * Plays one video per start. setUp stores the source, start builds a TextureView and a MediaPlayer
 * and prepares asynchronously, and onPrepared begins playback. Every change goes through setState,
 * which stores the state before telling the controller, so the controller can query the player
 * inside its callback. release tears down player, view and surface and returns to STATE_IDLE, the
 * only state start accepts.
 */
package cn.ar365.mmlighthour.mediaplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Video player view: plays a URL or file with MediaPlayer on a TextureView, under a
 * TxVideoPlayerController that shows its state.
 */
public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * getDuration compares these numerically, so STATE_PREPARED and every value above it count as
     * prepared.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;

    private int mCurrentState = STATE_IDLE;
    private String mUrl;
    private Map<String, String> mHeaders;
    private MediaPlayer mMediaPlayer;
    private TextureView mTextureView;
    private Surface mSurface;
    private TxVideoPlayerController mController;

    public NiceVideoPlayer(Context context) {
        super(context);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // MediaPlayer is the only player type here.
    public void setPlayerType(int playerType) {
    }

    public void setUp(String url, Map<String, String> headers) {
        mUrl = url;
        mHeaders = headers;
    }

    public void setController(TxVideoPlayerController controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        mController.setNiceVideoPlayer(this);
        addView(mController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Syncs a newly attached controller with the current state; this comes after
        // setNiceVideoPlayer so the controller can call back.
        mController.onPlayStateChanged(mCurrentState);
    }

    // 打开播放器, 准备好后开始播放
    public void start() {
        // Only an idle player opens; restart releases a failed one first so that this guard
        // passes.
        if (mCurrentState != STATE_IDLE) {
            return;
        }
        // If a different player was started before, the manager releases it before this one opens.
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        mTextureView = new TextureView(getContext());
        mTextureView.setSurfaceTextureListener(this);
        // Index 0 puts the video under the controller that setController added.
        addView(mTextureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        try {
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mUrl), mHeaders);
            mMediaPlayer.prepareAsync();
            // Set after prepareAsync returns; onPrepared arrives later through the looper, so
            // PREPARING is always seen before PREPARED.
            setState(STATE_PREPARING);
        } catch (Exception e) {
            // IOException, or a url that MediaPlayer does not accept
            setState(STATE_ERROR);
        }
    }

    public void pause() {
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    // 暂停或播完后继续播放
    public void restart() {
        // A paused or completed player resumes on the same MediaPlayer; after completion, playback
        // starts again from the beginning.
        if (mCurrentState == STATE_PAUSED || mCurrentState == STATE_COMPLETED) {
            mMediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (mCurrentState == STATE_IDLE || mCurrentState == STATE_ERROR) {
            release();
            start();
        }
    }

    public boolean isPlaying() {
        return mCurrentState == STATE_PLAYING;
    }

    public long getDuration() {
        // For example, PREPARING (1) and ERROR (-1) both give 0.
        if (mMediaPlayer == null || mCurrentState < STATE_PREPARED) {
            return 0;
        }
        return mMediaPlayer.getDuration();
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mTextureView != null) {
            removeView(mTextureView);
            mTextureView = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        setState(STATE_IDLE);
    }

    private void setState(int state) {
        mCurrentState = state;
        if (mController != null) {
            mController.onPlayStateChanged(state);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Announcing PREPARED first lets the controller read the duration, which getDuration gives
        // only from STATE_PREPARED on.
        setState(STATE_PREPARED);
        mp.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(STATE_COMPLETED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(STATE_ERROR);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // start creates the player in the same call that adds the view, so the player exists by
        // the time this callback comes.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning true lets the TextureView release the SurfaceTexture itself; mSurface is freed
        // in release().
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
