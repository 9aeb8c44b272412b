/*
 * Draws a ring-shaped progress indicator: a light grey full circle with a blue arc over it. The
 * arc starts at 12 o'clock, and its sweep is progress out of max. Setters store the value and
 * request a redraw, and onDraw recomputes the whole geometry from the current size each time.
 */
package com.prirolia.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class CountdownCircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * The ring's stroke width in pixels, despite the field's name.
     */
    private int arcRadius = 10;
    private int max = 100;
    private int progress;

    public CountdownCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Width of the ring. */
    public void setArcradus(int arcRadius) {
        this.arcRadius = arcRadius;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate lets progress be set from a timer or background thread; setMax and
        // setArcradus use invalidate, so they must be called on the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pulling the oval in by half the stroke width keeps the stroke's outer edge inside the
        // view's bounds.
        float half = arcRadius / 2f;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStrokeWidth(arcRadius);
        paint.setColor(Color.LTGRAY);
        // The grey background ring is always drawn in full, so the unfilled part stays visible.
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // The sweep uses float maths and a divisor of at least 1, so max 0 cannot divide by zero.
        // Example: progress 25 of 100 sweeps 90 degrees, from 12 to 3 o'clock.
        canvas.drawArc(oval, -90, 360f * progress / Math.max(max, 1), false, paint);
    }
}
