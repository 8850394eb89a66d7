/*
 * Turns the platform SeekBar on its side. Measurement and size changes reach the base class with
 * width and height swapped, and drawing rotates the canvas so the base paints its usual horizontal
 * bar running upward. Touches skip the base tracking and set progress straight from the finger's
 * height, so the listener is kept here to send the start and stop tracking calls itself.
 */
package android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A SeekBar drawn and dragged bottom to top, used by the legacy preset editor.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passing the height as the width lets the base class lay out its track along the long
        // vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The base measured a horizontal bar against the swapped specs; swapping its result back
        // gives the tall shape the parent asked for.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // Rotating by -90 points the base's x axis upward, and the shift by the height brings the
        // rotated bar back into view.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    /** Sets the progress and moves the thumb to it, as a drag would. */
    public synchronized void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Running onSizeChanged again with the current size makes the base class place the thumb
        // again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) listener.onStartTrackingTouch(this);
                // fall through: the touch point sets the progress at once
            case MotionEvent.ACTION_MOVE:
                // The top of the view gives max and the bottom gives 0; with max 100, height 400
                // and y 100, progress is 100 - 25 = 75.
                setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
            default:
                break;
        }
        return true;
    }
}
