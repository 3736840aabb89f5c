/*
 * Clips the normal ImageView drawing to a rectangle the size of the view, with rounded corners.
 */
package cn.ar365.mmlighthour.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image with rounded corners of 8dp.
 */
public class XCRoundRectImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();

    public XCRoundRectImageView(Context context) {
        super(context);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Converts 8 dp to pixels, so at density 3 the radius is 24 px.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // The rectangle and path are rebuilt on every draw, so the corners follow size changes;
        // reusing the two fields avoids allocating in onDraw.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        // Restoring to the saved count removes the clip before anything else is drawn.
        int count = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
