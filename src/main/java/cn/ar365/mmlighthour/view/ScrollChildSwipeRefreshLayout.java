/*
 * Decides whether the refresh pull may start by asking a chosen view, which may sit deep in the
 * layout, instead of the layout's direct child.
 */
package cn.ar365.mmlighthour.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout that asks the view given to setScrollUpChild, which need not be its direct
 * child, whether it can still scroll up before a pull starts a refresh.
 */
public class ScrollChildSwipeRefreshLayout extends SwipeRefreshLayout {

    private View mScrollUpChild;

    public ScrollChildSwipeRefreshLayout(Context context) {
        super(context);
    }

    public ScrollChildSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollUpChild(View view) {
        mScrollUpChild = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mScrollUpChild != null) {
            // -1 asks about scrolling up. True means the chosen view is not at its top, so the
            // pull scrolls it rather than refreshing.
            return mScrollUpChild.canScrollVertically(-1);
        }
        // With no view chosen, the default check of the direct child applies.
        return super.canChildScrollUp();
    }
}
