/*
 * Runs a half-second polling loop on the main thread between onResume and onPause. Each pass shows
 * the camera frame, asks the shared tracker for a match, and then starts, keeps or stops the
 * video. playingTarget records which target's video is on, so an unchanged match does not restart
 * it.
 */
package cn.ar365.mmlighthour.ui;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.ar365.mmlighthour.R;
import cn.ar365.mmlighthour.arengine.HelloAR;
import cn.ar365.mmlighthour.utils.SPUtils;

import arstub.CameraDevice;

/**
 * AR scan: shows the camera's frames and, while a frame matches a loaded target, plays that
 * target's video over it.
 */
public class ArEngineActivity extends AppCompatActivity {
    /**
     * Milliseconds between passes, about two frames per second; the time a pass takes adds to the
     * wait.
     */
    private static final long FRAME_INTERVAL = 500;
    private ImageView camera_view;//相机画面
    private VideoView ar_video;//识别后播放的视频
    private TextView ar_back;//返回按钮
    private CameraDevice camera = new CameraDevice();
    private String playingTarget;//正在播放的识别图名
    private Handler mHandler = new Handler();

    // 取帧识别任务，resume 时开始，pause 时停止
    private Runnable mFrameTask = new Runnable() {
        @Override
        public void run() {
            Bitmap frame = camera.getFrame();
            // A missing frame changes nothing, and the loop keeps polling.
            if (frame != null) {
                camera_view.setImageBitmap(frame);
                String target = HelloAR.tracker.match(frame);
                if (target == null) {
                    stopVideo();
                } else if (!target.equals(playingTarget)) {
                    playingTarget = target;
                    ar_video.setVisibility(View.VISIBLE);
                    ar_video.setVideoURI(Uri.parse(SPUtils.getVideoUrl(target)));
                    ar_video.start();
                }
            }
            // The task re-posts itself, so the loop runs until onPause removes it.
            mHandler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_engine);
        camera_view = (ImageView) findViewById(R.id.camera_view);
        ar_video = (VideoView) findViewById(R.id.ar_video);
        ar_back = (TextView) findViewById(R.id.ar_back);
        ar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Fills the tracker before the first frame pass, which onResume posts.
        HelloAR.loadTargets();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mFrameTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mFrameTask);
        stopVideo();
    }

    private void stopVideo() {
        // Clearing the name lets the same target start its video again the next time it matches.
        playingTarget = null;
        ar_video.stopPlayback();
        ar_video.setVisibility(View.GONE);
    }
}
