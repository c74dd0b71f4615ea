/*
 * Draws a rectangle from the left edge whose width is the progress percentage of the view, in the
 * logSync color. setProgress stores the value and calls invalidate, so the next onDraw shows it.
 */
package com.fenravel.thermoplus.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenravel.thermoplus.R;

/**
 * A flat bar that fills progress percent (0 to 100) of its width from the left.
 */
public class MyProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.logSync));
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
        super.onDraw(canvas);
        // Dividing by 100f keeps fractions: a width of 300 with progress 37 fills 111 pixels.
        // Values outside 0 to 100 are not clamped.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
