/*
 * Drives the "progress" property with an ObjectAnimator, which calls setProgress on each frame;
 * starting from the current value makes a new call continue from wherever the bar is.
 */
package cn.ar365.mmlighthour.utils;

import android.animation.ObjectAnimator;
import android.widget.ProgressBar;

public class ProgressBarUtil {

    /**
     * Animates the bar from its current progress to the given value.
     */
    public static void setAnimation(ProgressBar progressBar, int progress) {
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), progress);
        animator.setDuration(2000);
        animator.start();
    }
}
