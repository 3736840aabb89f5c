/*
 * Overlay that mirrors a NiceVideoPlayer's state. The player calls onPlayStateChanged on every
 * change, which toggles the cover, relabels the button and fills in the length once prepared. A
 * tap pauses or resumes through the player.
 */
package cn.ar365.mmlighthour.mediaplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import cn.ar365.mmlighthour.R;

/**
 * Controller laid over a NiceVideoPlayer: the cover image until playback starts, a play/pause
 * button and the video length as mm:ss.
 */
public class TxVideoPlayerController extends FrameLayout implements View.OnClickListener {

    private NiceVideoPlayer mNiceVideoPlayer;
    private ImageView mImage;
    private TextView mPlayPause;
    private TextView mLength;

    public TxVideoPlayerController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tx_video_player_controller, this, true);
        mImage = (ImageView) findViewById(R.id.tx_controller_image);
        mPlayPause = (TextView) findViewById(R.id.tx_controller_play_pause);
        mLength = (TextView) findViewById(R.id.tx_controller_length);
        mPlayPause.setOnClickListener(this);
    }

    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    // 封面图
    public ImageView imageView() {
        return mImage;
    }

    // 视频时长, 毫秒
    public void setLenght(long length) {
        // Minutes are not capped at 60: 125000 ms shows "02:05" and 3700000 ms shows "61:40".
        long seconds = length / 1000;
        mLength.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    // 播放器状态变化
    public void onPlayStateChanged(int state) {
        if (state == NiceVideoPlayer.STATE_PREPARED) {
            setLenght(mNiceVideoPlayer.getDuration());
        }
        if (state == NiceVideoPlayer.STATE_PLAYING) {
            mImage.setVisibility(View.GONE);
        } else if (state == NiceVideoPlayer.STATE_IDLE) {
            mImage.setVisibility(View.VISIBLE);
        }
        // Reads "暂停" (pause) only while playing and "播放" (play) otherwise.
        mPlayPause.setText(state == NiceVideoPlayer.STATE_PLAYING ? "暂停" : "播放");
    }

    @Override
    public void onClick(View v) {
        // Needs setNiceVideoPlayer to have run, which NiceVideoPlayer.setController does. A tap
        // while preparing goes to restart, which ignores it.
        if (mNiceVideoPlayer.isPlaying()) {
            mNiceVideoPlayer.pause();
        } else {
            mNiceVideoPlayer.restart();
        }
    }
}
