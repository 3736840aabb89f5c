/*
 * Tells an optional listener when a touch on the pager begins and when it ends, before the pager
 * handles the event itself.
 */
package cn.ar365.mmlighthour.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that tells its listener when a touch starts (true) and ends (false).
 */
public class MyViewPager extends ViewPager {

    private OnViewPagerTouchListener mTouchListener;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnViewPagerTouchListener {
        void onPagerTouch(boolean isTouch);
    }

    public void setOnViewPagerTouchListener(OnViewPagerTouchListener listener) {
        mTouchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTouchListener != null) {
            switch (ev.getActionMasked()) {
                // ACTION_DOWN reports true, and ACTION_UP or ACTION_CANCEL report false, so an
                // interrupted drag also ends the touch. Extra fingers arrive as pointer actions
                // and are not reported.
                case MotionEvent.ACTION_DOWN:
                    mTouchListener.onPagerTouch(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchListener.onPagerTouch(false);
                    break;
            }
        }
        // The pager's own handling and its return value stay unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
