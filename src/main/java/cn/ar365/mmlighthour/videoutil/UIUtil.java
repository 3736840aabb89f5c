/*
 * Gives the screen width in pixels from the display metrics, and turns dp into pixels by passing
 * the value to AppFunctionTool.dpTopx.
 */
package cn.ar365.mmlighthour.videoutil;

import android.content.Context;

import cn.ar365.mmlighthour.utils.AppFunctionTool;

/**
 * 尺寸工具类
 */
public class UIUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        return AppFunctionTool.dpTopx(context, dpValue);
    }
}
