/*
 * Saves a video or image that the app shows into the device gallery. A source containing "http" is
 * handed to DownloadTool, which stores it in the smalltime folder. Any other source is treated as
 * a local file path, copied into an artime folder on external storage and announced to the media
 * scanner. Every saved name gets a yyyyMMddHHmmss timestamp, so repeated saves of one item make
 * separate files. Video copies run on a new thread and report through a main-looper Handler, while
 * image copies run on the caller's thread so the result can be returned.
 */
package cn.ar365.mmlighthour.function;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.ar365.mmlighthour.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImgToAlbumUtil {

    public static void SaveAppVideoToPhone(final String videoUrl, final Context mcontext, final String videoName) {
        final String modifyTime = getModifyTime();
        // This is a substring test, so any path containing http anywhere takes the download
        // branch.
        if (videoUrl.contains("http")){
            DownloadTool.getInstance().downLikedVideo(videoUrl,videoName+modifyTime,mcontext);
        } else {
            // Toasts from the worker thread are posted through this Handler because a Toast needs
            // a Looper thread.
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            final Runnable copyTask = new Runnable() {
                public void run() {
                    // For a videoName of clip and a timestamp t, the target is artime/clip + t +
                    // .mp4.
                    File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/artime/" + videoName + modifyTime+".mp4");
                        // mkdirs creates artime when it is missing. Its result is not checked, so
                        // a failure surfaces as an IOException from createNewFile or the copy.
                        dest.getParentFile().mkdirs();
                        try {
                            if (!dest.exists()) {
                                dest.createNewFile();
                            }
                            copyFile(new File(videoUrl), dest);
                        } catch (IOException e) {
                            e.printStackTrace();
                            showOnMain(mainHandler, mcontext, "保存失败");
                            return;
                        }
                    Log.e("============+++++", "" + Environment.getExternalStorageDirectory().getAbsolutePath());
                    Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentBc.setData(Uri.fromFile(dest)); // 此处为你保存视频的路径
                    mcontext.sendBroadcast(intentBc);
                    showOnMain(mainHandler, mcontext, mcontext.getString(R.string.save_sucess));
                }
            };
            new Thread(copyTask).start();
        }

    }

    /** Returns false when the local copy fails; the user has been told so. */
    public static boolean SaveAppImgToPhone(final String imageUrl, final Context mcontext,final String imageName) {
        final String modifyTime = getModifyTime();
        // A one-element array is used because the anonymous Runnable can only capture final
        // locals, and it lets run() report a failure back.
        final boolean[] saved = {true};
        if (imageUrl.contains("http")){
            DownloadTool.getInstance().downLikedImg(imageUrl,imageName+modifyTime,mcontext);
            // The success toast appears as soon as the download is handed off, and the method
            // returns true whatever the download's outcome.
            Toast toast = Toast.makeText(mcontext, mcontext.getString(R.string.save_sucess), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
        } else {
            final Runnable copyTask = new Runnable() {
                public void run() {
                    File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/artime/" + imageName + modifyTime+".jpeg");
                    dest.getParentFile().mkdirs();
                    try {
                        if (!dest.exists()) {
                            dest.createNewFile();
                        }
                        copyFile(new File(imageUrl), dest);
                    } catch (IOException e) {
                        e.printStackTrace();
                        saved[0] = false;
                        return;
                    }
                    Log.e("============+++++", "" + Environment.getExternalStorageDirectory().getAbsolutePath());
                    Intent intentBc = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intentBc.setData(Uri.fromFile(dest));
                    mcontext.sendBroadcast(intentBc);
                }
            };
            // run() is called directly, not on a thread, so saved[0] is settled before the toast
            // and the return read it, and the copy blocks the caller.
            copyTask.run();
            Toast.makeText(mcontext, saved[0] ? mcontext.getString(R.string.save_sucess) : "保存失败", Toast.LENGTH_SHORT).show();
        }
        return saved[0];
    }

    private static void showOnMain(Handler handler, final Context context, final String text) {
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void copyFile(File src, File dst)
            throws IOException {

        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        // Copies in 1024-byte chunks, writing only len bytes because the last read may fill the
        // buffer only partly.
        byte[] buffer = new byte[1024];

        int len;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }

        inStream.close();
        outStream.close();


    }
    private static String getModifyTime(){
        long time = System.currentTimeMillis();
        // Gives 14 digits at one-second resolution in the default time zone. Two saves of one name
        // within the same second get the same file name, and the copy then overwrites the earlier
        // file.
        String tmpTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
        return tmpTime;
    }
}
