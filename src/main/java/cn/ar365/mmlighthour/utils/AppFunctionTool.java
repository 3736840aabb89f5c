/*
 * Converts dp to pixels with the screen density, rounding to nearest: 10dp at density 2.75 gives
 * 27.5 + 0.5, so 28.
 */
package cn.ar365.mmlighthour.utils;

import android.content.Context;

public class AppFunctionTool {

    public static int dpTopx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
