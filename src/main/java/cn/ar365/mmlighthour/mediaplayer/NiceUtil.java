/*
 * Undoes full screen for an AppCompatActivity. The support action bar is shown at once, with its
 * animation off, and the window's full-screen flag is cleared; any other Context is left
 * untouched.
 */
package cn.ar365.mmlighthour.mediaplayer;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * Helpers of the video player.
 */
public class NiceUtil {

    // 显示 ActionBar, 并退出全屏
    public static void showActionBar(Context context) {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setShowHideAnimationEnabled(false);
                actionBar.show();
            }
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
