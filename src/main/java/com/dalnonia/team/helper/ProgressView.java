/*
 * Draws a 270-degree arc that moves 10 degrees and one step forward per frame, and switches colour
 * every 36 frames, which is one full turn. Each onDraw asks for the next animation frame, so the
 * spinner keeps turning for as long as the view is drawn.
 */
package com.dalnonia.team.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The spinner of the wait dialog: a turning arc that cycles through the stroke colours.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int[] strokeColors = {Color.DKGRAY};
    private int step = 0;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setStrokeColors(int[] colors) {
        strokeColors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side, and the oval is inset by that amount. For
        // example, a 100×80 view gets an 8 px stroke and an oval from 8 to 92 by 8 to 72.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        // At step 40 the colour index is 40 / 36 = 1, taken modulo the number of colours. With the
        // default single colour the index is always 0.
        paint.setColor(strokeColors[(step / 36) % strokeColors.length]);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(oval, step * 10 % 360, 270, false, paint);
        step++;
        postInvalidateOnAnimation();
    }
}
