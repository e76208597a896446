/*
 * Draws a ring sized to the view's shorter side: a full light-grey track, plus an arc for
 * progress. The setters only store values and invalidate, and onDraw recomputes the geometry each
 * frame.
 */
package com.learn.sxzjpx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: a grey circle with a blue arc of progress / max from the top, clockwise.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the side and at least 2 px. The rect is inset by half a stroke,
        // since strokes are centred on the path. Example: a 200x100 view gives size 100, stroke 10
        // and a rect from (55,5) to (145,95).
        float stroke = Math.max(2, size / 10);
        float left = (getWidth() - size + stroke) / 2, top = (getHeight() - size + stroke) / 2;
        rect.set(left, top, left + size - stroke, top + size - stroke);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(rect, 0, 360, false, paint);
        if (max > 0 && progress > 0) {
            paint.setColor(0xFF2196F3);
            // The sweep starts at 12 o'clock and is capped at a full turn: 25 of 100 -> 90
            // degrees, 150 of 100 -> 360; a max or progress of zero or less draws no arc.
            canvas.drawArc(rect, -90, 360f * Math.min(progress, max) / max, false, paint);
        }
    }
}
