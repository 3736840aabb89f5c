/*
 * Runs on its own thread, opening the video with one MediaMetadataRetriever for the whole pass and
 * releasing it in finally. Each frame goes through decode, scale, save and message, so the
 * handler's thread gets file paths in time order while decoding continues here. stopExtract flips
 * a volatile flag that the loop reads.
 */
package cn.ar365.mmlighthour.videoutil;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 抽取帧数的工具类: takes count frames evenly spaced from startMs to endMs, scales each to
 * extractW x extractH, saves it as JPEG into outDir and sends the handler a message what 0 whose
 * obj is its VideoEditInfo. stopExtract ends the loop before the next frame.
 */
public class ExtractFrameWorkThread extends Thread {

    private static final int MSG_SAVE_SUCCESS = 0;

    private int extractW;
    private int extractH;
    private Handler mHandler;
    private String videoPath;
    private String outDir;
    private long startMs;
    private long endMs;
    private int count;
    private volatile boolean stop = false;

    public ExtractFrameWorkThread(int extractW, int extractH, Handler handler, String videoPath, String outDir, long startMs, long endMs, int count) {
        this.extractW = extractW;
        this.extractH = extractH;
        this.mHandler = handler;
        this.videoPath = videoPath;
        this.outDir = outDir;
        this.startMs = startMs;
        this.endMs = endMs;
        this.count = count;
    }

    @Override
    public void run() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Frame i shows the start of the i-th of count equal parts.
            long interval = (endMs - startMs) / count;
            // Example: 0–10000 ms with count 10 gives an interval of 1000 and frames at 0, 1000 …
            // 9000; the end time itself is never taken.
            for (int i = 0; i < count && !stop; i++) {
                long time = startMs + interval * i;
                // The retriever wants microseconds; CLOSEST_SYNC returns the nearest key frame, so
                // a picture may come from slightly off the asked time.
                Bitmap frame = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    // A frame that can't be decoded is skipped, so the handler may get fewer than
                    // count messages.
                    continue;
                }
                Bitmap scaled = Bitmap.createScaledBitmap(frame, extractW, extractH, true);
                String path = saveImage(scaled, time);
                // Checking stop again after the save means a stop that comes during the save sends
                // no message for that frame, though its file stays written.
                if (path == null || stop) {
                    continue;
                }
                VideoEditInfo info = new VideoEditInfo();
                info.path = path;
                Message msg = mHandler.obtainMessage(MSG_SAVE_SUCCESS, info);
                mHandler.sendMessage(msg);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the native retriever is freed on every exit.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String saveImage(Bitmap bitmap, long time) {
        // Current time plus frame time keeps names distinct across runs into the same folder; JPEG
        // quality is 80 of 100.
        File file = new File(outDir, System.currentTimeMillis() + "_" + time + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void stopExtract() {
        stop = true;
    }
}
