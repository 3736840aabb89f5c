/*
 * Custom View that draws and drags a trimming range over a video's thumbnail strip. Values in ms
 * map linearly to x positions through valueToScreen and screenToValue. onTouchEvent picks a thumb
 * on DOWN and moves its value through trackTouchEvent on MOVE and UP. It reports to the listener
 * on DOWN and UP, and on MOVE only when notifyWhileDragging is set. pressedThumb is the state
 * linking these steps, and onDraw also uses it to pick the highlight colour.
 */
package cn.ar365.mmlighthour.videoutil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 自定义控制器: two thumbs over [absoluteMin, absoluteMax] (ms), drawn over the thumbnail strip.
 * The range spans the view less 35dp on each side, where the strip's first and last thumbnails
 * end; the min thumb stands left of its line and the max thumb right of its line, inside those
 * margins. Outside the selection is shaded. The thumbs never come closer than min_cut_time.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        /**
         * action is the MotionEvent action (DOWN, MOVE or UP); isMin is true exactly when
         * pressedThumb is MIN.
         */
        void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, Thumb pressedThumb);
    }

    private final long absoluteMinValue;
    private final long absoluteMaxValue;
    private long selectedMinValue;
    private long selectedMaxValue;
    /**
     * Minimum gap between the thumbs in ms; trackTouchEvent enforces it, the setters don't.
     */
    private long min_cut_time = 0;
    private boolean notifyWhileDragging = false;
    /**
     * Null when no thumb is held; set on DOWN and cleared on UP or CANCEL.
     */
    private Thumb pressedThumb = null;
    private OnRangeSeekBarChangeListener listener;

    private final int padding;      //左右留白，和缩略图列表的边距一致
    private final int thumbWidth;
    private final int lineHeight;
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pressedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint();

    public RangeSeekBar(Context context, long absoluteMinValue, long absoluteMaxValue) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        // The selection starts as the full range.
        this.selectedMinValue = absoluteMinValue;
        this.selectedMaxValue = absoluteMaxValue;
        // All sizes are converted from dp, so the layout scales with screen density.
        padding = UIUtil.dip2px(context, 35);
        thumbWidth = UIUtil.dip2px(context, 12);
        lineHeight = UIUtil.dip2px(context, 3);
        thumbPaint.setColor(Color.WHITE);
        pressedPaint.setColor(Color.rgb(255, 170, 0));
        // Alpha 153 of 255, a 60% black shade over the unselected thumbnails.
        shadowPaint.setColor(Color.argb(153, 0, 0, 0));
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for the screen width and 55dp of height; resolveSize lets an exact or smaller
        // parent size win.
        int width = resolveSize(UIUtil.getScreenWidth(getContext()), widthMeasureSpec);
        int height = resolveSize(UIUtil.dip2px(getContext(), 55), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float minX = valueToScreen(selectedMinValue);
        float maxX = valueToScreen(selectedMaxValue);
        int height = getHeight();
        //选区以外的阴影
        canvas.drawRect(padding, 0, minX, height, shadowPaint);
        canvas.drawRect(maxX, 0, getWidth() - padding, height, shadowPaint);
        //选区的上下边线
        canvas.drawRect(minX, 0, maxX, lineHeight, thumbPaint);
        canvas.drawRect(minX, height - lineHeight, maxX, height, thumbPaint);
        //两个滑块
        canvas.drawRect(minX - thumbWidth, 0, minX, height, pressedThumb == Thumb.MIN ? pressedPaint : thumbPaint);
        canvas.drawRect(maxX, 0, maxX + thumbWidth, height, pressedThumb == Thumb.MAX ? pressedPaint : thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // ACTION_MASK drops the pointer index bits so multi-touch events match these cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // A DOWN away from both thumbs goes to View's default handling, and no drag
                    // starts.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Keeps the parent, such as a scrolling list, from taking over the gesture
                    // while a thumb is dragged.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                invalidate();
                notifyListener(MotionEvent.ACTION_DOWN);
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event.getX());
                    if (notifyWhileDragging) {
                        notifyListener(MotionEvent.ACTION_MOVE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    trackTouchEvent(event.getX());
                    setPressed(false);
                    // The listener is called before pressedThumb is cleared, so it still learns
                    // which thumb moved.
                    notifyListener(MotionEvent.ACTION_UP);
                    pressedThumb = null;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag keeps the values reached so far and tells the listener nothing.
                setPressed(false);
                pressedThumb = null;
                invalidate();
                break;
        }
        // Returning true keeps MOVE and UP events coming after a DOWN.
        return true;
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue, action, pressedThumb == Thumb.MIN, pressedThumb);
        }
    }

    /**
     * A thumb is hit within its own width plus half of it either side; the nearer one wins.
     */
    private Thumb evalPressedThumb(float touchX) {
        // The min thumb is drawn left of its line, so its centre is half a thumb left of minX; the
        // max thumb's centre is half a thumb right of maxX. When both are hit, a tie goes to MIN.
        float minCenter = valueToScreen(selectedMinValue) - thumbWidth / 2f;
        float maxCenter = valueToScreen(selectedMaxValue) + thumbWidth / 2f;
        float minDistance = Math.abs(touchX - minCenter);
        float maxDistance = Math.abs(touchX - maxCenter);
        boolean minHit = minDistance <= thumbWidth;
        boolean maxHit = maxDistance <= thumbWidth;
        if (minHit && maxHit) {
            return minDistance <= maxDistance ? Thumb.MIN : Thumb.MAX;
        } else if (minHit) {
            return Thumb.MIN;
        } else if (maxHit) {
            return Thumb.MAX;
        }
        return null;
    }

    private void trackTouchEvent(float touchX) {
        long value = screenToValue(touchX);
        if (pressedThumb == Thumb.MIN) {
            // Example: with max 8000 and min_cut_time 3000, dragging the min thumb to 6000 gives
            // 5000; dragging past the left margin stops it at absoluteMinValue.
            selectedMinValue = Math.max(absoluteMinValue, Math.min(value, selectedMaxValue - min_cut_time));
        } else if (pressedThumb == Thumb.MAX) {
            selectedMaxValue = Math.min(absoluteMaxValue, Math.max(value, selectedMinValue + min_cut_time));
        }
        invalidate();
    }

    private float valueToScreen(long value) {
        // Example: width 1080 px, padding 105 px (35dp at density 3), range 0–10000: value 5000
        // maps to 105 + 5000 × 870 / 10000 = 540.
        float range = getWidth() - 2 * padding;
        return padding + (value - absoluteMinValue) * range / (absoluteMaxValue - absoluteMinValue);
    }

    private long screenToValue(float screenX) {
        float range = getWidth() - 2 * padding;
        // The ratio is clamped to 0..1, so touches in either margin map to the ends of the range;
        // x 540 in the example above gives back 5000.
        float ratio = Math.min(1f, Math.max(0f, (screenX - padding) / range));
        return absoluteMinValue + (long) (ratio * (absoluteMaxValue - absoluteMinValue));
    }

    public void setSelectedMinValue(long value) {
        // Clamped to the absolute range only, not against the other thumb or min_cut_time.
        selectedMinValue = Math.max(absoluteMinValue, Math.min(value, absoluteMaxValue));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMaxValue = Math.max(absoluteMinValue, Math.min(value, absoluteMaxValue));
        invalidate();
    }

    public long getSelectedMinValue() {
        return selectedMinValue;
    }

    public long getSelectedMaxValue() {
        return selectedMaxValue;
    }

    /**
     * 设置最小裁剪时间，单位ms
     */
    public void setMin_cut_time(long min_cut_time) {
        // Takes effect on the next drag; the current selection is not adjusted.
        this.min_cut_time = min_cut_time;
    }

    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }
}
