/*
 * Draws a horizontal bar split into three filled bands: a synced part from the left, an unsynced
 * part right after it, and the unused remainder in a third colour. setSync and setUnsync store
 * percentages and invalidate, onSizeChanged records the size, and onDraw paints the whole unused
 * rectangle first and then lays the other two over it.
 */
package com.fenravel.thermoplus.logger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.fenravel.thermoplus.R;

public class LoggingProgressView extends View {
    private int width;
    private int height;
    private Paint paintSync = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintUnsync;
    private Paint paintUnused;
    /**
     * Percent of the width, meant as 0 to 100; nothing clamps it, and unsync is measured from
     * where sync ends.
     */
    private float sync;
    private float unsync;

    public LoggingProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paintSync.setColor(getResources().getColor(R.color.logSync));
        paintSync.setStyle(Paint.Style.FILL);
        paintSync.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        paintUnsync = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintUnsync.setColor(getResources().getColor(R.color.logUnsync));
        paintUnsync.setStyle(Paint.Style.FILL);
        paintUnsync.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        paintUnused = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintUnused.setColor(getResources().getColor(R.color.logUnused));
        paintUnused.setStyle(Paint.Style.FILL);
        paintUnused.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    public float getSync() {
        return sync;
    }

    public void setSync(float sync) {
        this.sync = sync;
        invalidate();
    }

    public float getUnsync() {
        return unsync;
    }

    public void setUnsync(float unsync) {
        this.unsync = unsync;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: width 200, sync 30 and unsync 20 give a synced band from 0 to 60, an unsynced
        // band from 60 to 100, and unused colour showing from 100 to 200. Before the first
        // onSizeChanged, width and height are 0, so nothing shows.
        canvas.drawRect(0, 0, width, height, paintUnused);
        canvas.drawRect(0, 0, width * sync / 100, height, paintSync);
        canvas.drawRect(width * (sync / 100), 0, width * (sync + unsync) / 100, height, paintUnsync);
    }
}
