/*
 * Draws one series of readings over time, temperature or humidity as chosen by dataType, as a
 * filled area inside a bordered plot, with a translucent band the user drags with one finger or
 * resizes with two. setData stores the full list and a reduced list from Utils.getShowData, and
 * onSizeChanged fixes the plot geometry and resets the band to its minimum width at the centre.
 * onTouch only changes centerX or rangeWidth and calls invalidate, so clamping the band and
 * reporting it both happen in onDraw. onDraw maps the band's edges to indices in the full list and
 * passes that subList to the listener when the indices change. onDraw reads data.get(0), so
 * setData must run with a non-empty list before the first draw.
 */
package com.fenravel.thermoplus.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.utils.Utils;

import java.util.List;

public class AreaChart extends View implements View.OnTouchListener {
    private static final String TAG = "AreaChart";

    /**
     * Size of the marker bitmap at each end of the axis; also the gap between the plot bottom and
     * the date labels.
     */
    private float markImgWidth = Utils.dp2px(10);
    /**
     * Horizontal margins on either side of the plot; yBottomLength below is the strip under the
     * plot that holds markers and dates.
     */
    private float xLeftLength = (int) Utils.dp2px(20);
    private float xRightLength = (int) Utils.dp2px(20);
    private float yBottomLength = (int) Utils.dp2px(25);
    private float textSize = (int) Utils.dp2px(12);

    private long startTime;// time of the first value
    private long endTime;// time of the last value

    /**
     * Bounds from setData that set the vertical scale: lowestValue maps to 9/10 of the plot height
     * and highestValue to 1/10.
     */
    private float highestValue, lowestValue;
    private int dataType; // 1-temperature 2-humidity
    private List<History> data;
    /**
     * Points actually drawn; the end dates, time span and band indices all come from data instead.
     */
    private List<History> showData;

    private float width, height;
    private float lengthX, lengthY;
    private float scaleX, scaleY;
    private float centerX;// center position of x-axis of select range
    private float oldCenterX;// ~ for touch down
    private float rangeWidth, oldRangeWidth;// width of the selecting range
    /**
     * Pointer count kept by onTouch; exactly two switches ACTION_MOVE from dragging the band to
     * resizing it.
     */
    private int fingers = 0;
    /**
     * x of the pointer anchoring a drag; together with oldCenterX it lets a move shift the band by
     * the finger's offset since that point.
     */
    private float fingersDownX;
    /**
     * Horizontal distance between the first two pointers when the second one landed.
     */
    private float fingersDistance;
    /**
     * 5/13 of the plot width, set in onSizeChanged; it is both the starting band width and the
     * smallest a pinch allows.
     */
    private float minRangeWidth;
    private float startRangeX, endRangeX;
    /**
     * Indices last reported to the listener; 0 and 0 mean nothing has been reported since setData.
     */
    private int rangeStartIndex = 0;
    private int rangeEndIndex = 0;

    private Paint paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintLine, paintText, paintDateText;
    private Paint.FontMetrics fontMetrics;
    private Paint paintRange, paintMark;

    public AreaChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        paintBorder.setColor(Color.parseColor("#BFBFBF"));
        paintBorder.setStrokeWidth(Utils.dp2px(1));
        paintBorder.setStyle(Paint.Style.STROKE);

        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.parseColor("#DCDCDC"));
        paintLine.setStrokeWidth(Utils.dp2px(1));
        paintLine.setStyle(Paint.Style.FILL);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.parseColor("#000000"));
        paintText.setStrokeWidth(Utils.dp2px(1));
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(textSize);

        paintDateText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDateText.setColor(Color.parseColor("#000000"));
        paintDateText.setStrokeWidth(Utils.dp2px(1));
        paintDateText.setStyle(Paint.Style.FILL);
        paintDateText.setTextSize(textSize);
        fontMetrics = new Paint.FontMetrics();
        paintDateText.getFontMetrics(fontMetrics);

        paintRange = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintRange.setColor(Color.parseColor("#807990B2"));
        paintRange.setStrokeWidth(Utils.dp2px(1));
        paintRange.setStyle(Paint.Style.FILL);
        paintRange.setTextSize(textSize);

        paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);

        setOnTouchListener(this);
    }

    /**
     * highestTime and lowestTime are only passed on to Utils.getShowData.
     */
    public void setData(int dataType, List<History> data, long highestTime, float highestValue, long lowestTime, float lowestValue) {
        this.dataType = dataType;
        this.data = data;
        // New data is reported even when the band maps to the same indices as before.
        rangeStartIndex = rangeEndIndex = 0;
        showData = Utils.getShowData(dataType, data, lowestTime, lowestValue, highestTime, highestValue);

        Log.i(TAG, "setData lowestValue0: " + lowestValue);
        Log.i(TAG, "setData highestValue0: " + highestValue);
        this.highestValue = highestValue;
        this.lowestValue = lowestValue;

        // The first and last elements' times become the left and right edges of the plot.
        startTime = data.get(0).getTime();
        endTime = data.get(data.size() - 1).getTime();
        Log.i(TAG, "setData data size: " + this.data.size() + ", showData size: " + showData.size());
        Log.i(TAG, "setData time: " + this.data.get(0).getTemp());
        Log.i(TAG, "setData lowestValue: " + lowestValue);
        Log.i(TAG, "setData highestValue: " + highestValue);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();

        lengthX = width - xLeftLength - xRightLength;
        lengthY = height - yBottomLength;
        // Each size change recentres the band and resets it to the minimum width.
        centerX = xLeftLength + lengthX / 2;
        minRangeWidth = lengthX * 5 / 13;
        rangeWidth = minRangeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw border
        canvas.drawRect(xLeftLength, 0, xLeftLength + lengthX, lengthY, paintBorder);

        // left time point
        paintDateText.setTextAlign(Paint.Align.LEFT);
        // The baseline is lengthY + markImgWidth - fontMetrics.top; top is negative, so the text's
        // top sits at the marker's bottom.
        String strLeftDate = Utils.time2TimePointStr(data.get(0).getTime()).toString();
        canvas.drawText(strLeftDate, xLeftLength, lengthY + markImgWidth - fontMetrics.top, paintDateText);

        // left image
        canvas.drawBitmap(Utils.getMarkImg(getResources(), (int) markImgWidth), xLeftLength - markImgWidth / 2, lengthY, paintMark);

        // right time point
        paintDateText.setTextAlign(Paint.Align.RIGHT);
        String strRightDate = Utils.time2TimePointStr(data.get(data.size() - 1).getTime()).toString();
        canvas.drawText(strRightDate, width - xRightLength, lengthY + markImgWidth - fontMetrics.top, paintDateText);

        // right image
        canvas.drawBitmap(Utils.getMarkImg(getResources(), (int) markImgWidth), width - xRightLength - markImgWidth / 2, lengthY, paintMark);

        // draw line
        // A single record has no time span; it divides by 1 instead of 0.
        scaleX = lengthX / (endTime - startTime == 0 ? 1 : (endTime - startTime));
        // Example: lengthY 400, lowest 20, highest 30 gives scaleY 32, so a value of 25 lands at y
        // = 360 - 160 = 200.
        scaleY = lengthY * 4 / 5 / (highestValue - lowestValue == 0 ? 1 : (highestValue - lowestValue));
        Log.i(TAG, "onDraw highestValue: " + highestValue);
        Log.i(TAG, "onDraw lowestValue: " + lowestValue);

        Path path = new Path();
        // The path starts at the bottom-left corner, runs through every point, steps to the right
        // edge, drops to the bottom-right corner and closes, which fills the area under the line.
        path.moveTo(xLeftLength, lengthY);
        switch (dataType) {
            case HistoryActivity.DATA_TYPE_TEMPERATURE:
                for (int i = 0; i < showData.size(); i++) {
                    path.lineTo(xLeftLength + (showData.get(i).getTime() - startTime) * scaleX, lengthY * 9 / 10 - (showData.get(i).getTemp() - lowestValue) * scaleY);
                }
                // The right edge is pinned at the value of the last record in data, not the last
                // one in showData.
                path.lineTo(xLeftLength + lengthX, lengthY * 9 / 10 - (data.get(data.size() - 1).getTemp() - lowestValue) * scaleY);
                break;

            case HistoryActivity.DATA_TYPE_HUMIDITY:
                for (int i = 0; i < showData.size(); i++) {
                    if (showData.get(i).getHumidity() > 60) {
                        Log.i(TAG, "onDraw humidity: " + showData.get(i).getHumidity());
                        Log.i(TAG, "onDraw humidity y: " + (lengthY * 9 / 10 - (showData.get(i).getHumidity() - lowestValue) * scaleY));
                    }
                    if (showData.get(i).getHumidity() < 10) {
                        Log.i(TAG, "onDraw humidity i: " + i);
                        Log.i(TAG, "onDraw humidity: " + showData.get(i).getHumidity());
                        Log.i(TAG, "onDraw humidity y: " + (lengthY * 9 / 10 - (showData.get(i).getHumidity() - lowestValue) * scaleY));
                    }
                    path.lineTo(xLeftLength + (showData.get(i).getTime() - startTime) * scaleX, lengthY * 9 / 10 - (showData.get(i).getHumidity() - lowestValue) * scaleY);
                }
                path.lineTo(xLeftLength + lengthX, lengthY * 9 / 10 - (data.get(data.size() - 1).getHumidity() - lowestValue) * scaleY);
                break;
        }
        path.lineTo(xLeftLength + lengthX, lengthY);
        path.close();

        canvas.save();
        // Clipping keeps any point that scales beyond the plot from spilling over the border or
        // into the date strip.
        canvas.clipRect(new RectF(xLeftLength, 0, xLeftLength + lengthX, lengthY));
        canvas.drawPath(path, paintLine);
        canvas.restore();

        // select range
        if (rangeWidth > lengthX) {
            // A band wider than the plot could not fit between the edges by the shifts below.
            rangeWidth = lengthX;
        }

        startRangeX = centerX - rangeWidth / 2;
        endRangeX = centerX + rangeWidth / 2;
        // A band past either edge is shifted inward at the same width, and centerX is updated so
        // the next drag starts from where the band is drawn. Example: left margin 50, width 200,
        // centerX 100 gives start 0, so the band becomes 50 to 250 with a centre of 150.
        if (startRangeX < xLeftLength) {
            startRangeX = xLeftLength;
            endRangeX = startRangeX + rangeWidth;
            centerX = (startRangeX + endRangeX) / 2;
        }
        if (endRangeX > width - xRightLength) {
            endRangeX = width - xRightLength;
            startRangeX = endRangeX - rangeWidth;
            centerX = (startRangeX + endRangeX) / 2;
        }
        canvas.drawRect(startRangeX, 0, endRangeX, lengthY, paintRange);

        // callback
        if (rangeChangedListener != null) {
            // Map the band's pixel edges to record indices. Both are rounded, so float error at an
            // edge (23.999998 for 24) doesn't drop a record, and endIndex gets plus one, because
            // subList's end is exclusive. Example: 101 records on 500 px, band from 100 to 350 px
            // past the left edge: 0.2 * 100 = 20 and 0.2 * 350 + 1 = 71, so subList(20, 71) holds
            // 51 records.
            int startIndex = Math.round(((data.size() - 1) / lengthX) * (startRangeX - xLeftLength));
            int endIndex = Math.round(((data.size() - 1) / lengthX) * (endRangeX - xLeftLength)) + 1;

            if (startIndex < 0)
                startIndex = 0;
            if (endIndex > data.size())
                endIndex = data.size();

            // onDraw runs on every move, so the listener is called only when the indices actually
            // change.
            if (startIndex != rangeStartIndex || endIndex != rangeEndIndex) {
                rangeStartIndex = startIndex;
                rangeEndIndex = endIndex;

                // subList returns a view backed by data, not a copy.
                List<History> list = data.subList(rangeStartIndex, rangeEndIndex);
                // A one-record band is not reported, but its indices are still stored, so it is
                // not retried on every redraw.
                if (list.size() > 1) {
                    rangeChangedListener.onRangeChanged(list);
                }
            }
        }
    }

    private RangeChangedListener rangeChangedListener;

    public interface RangeChangedListener {
        void onRangeChanged(List<History> seletedData);
    }

    public void setRangeChangedListener(RangeChangedListener rangeChangedListener) {
        this.rangeChangedListener = rangeChangedListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking the action lets the second finger's ACTION_POINTER_DOWN and ACTION_POINTER_UP be
        // recognised.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.e(TAG, "onTouch: ACTION_POINTER_DOWN");
                ++fingers;
                if (fingers == 2) {
                    // A pinch changes the width by how much the finger gap changes, measured from
                    // the width at the moment the second finger lands.
                    oldRangeWidth = rangeWidth;
                    fingersDistance = distanceBetweenFingers(event.getX(0), event.getX(1));
                }
                break;

            case MotionEvent.ACTION_DOWN:
                Log.e(TAG, "onTouch: ACTION_DOWN");
                // Keeps the parent from taking over the gesture until ACTION_UP gives it back.
                getParent().requestDisallowInterceptTouchEvent(true);
                fingers = 1;
                fingersDownX = event.getX();
                oldCenterX = centerX;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                Log.e(TAG, "onTouch: ACTION_POINTER_UP: " + event.getX(event.getActionIndex()));
                Log.e(TAG, "onTouch: ACTION_POINTER_UP: " + event.getX(0));
                Log.e(TAG, "onTouch: ACTION_POINTER_UP: " + event.getX(1));
                if (fingers == 2) {
                    // The finger still down becomes the new drag anchor at the current centre, so
                    // the band does not jump. It is pointer 1 if pointer 0 lifted, otherwise
                    // pointer 0.
                    fingersDownX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                    oldCenterX = centerX;
                }
                fingers--;
                break;

            case MotionEvent.ACTION_UP:
                Log.e(TAG, "onTouch: ACTION_UP");
                getParent().requestDisallowInterceptTouchEvent(false);
                fingers = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (fingers == 2) {
                    float distance = distanceBetweenFingers(event.getX(0), event.getX(1));
                    // Example: old width 200 with fingers 100 px apart that spread to 160 gives
                    // 260, which is then held between minRangeWidth and lengthX.
                    rangeWidth = oldRangeWidth + (distance - fingersDistance);
                    if (rangeWidth > lengthX) {
                        rangeWidth = lengthX;
                    }
                    if (rangeWidth < minRangeWidth) {
                        rangeWidth = minRangeWidth;
                    }
                } else {
                    // With any pointer count other than two, the first pointer drags the band;
                    // keeping it inside the plot is left to onDraw.
                    centerX = oldCenterX + (event.getX() - fingersDownX);
                }
                // The redraw clamps the band and reports any change in indices.
                invalidate();
                break;
        }
        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    private float distanceBetweenFingers(float x1, float x2) {
        return Math.abs(x1 - x2);
    }

}
