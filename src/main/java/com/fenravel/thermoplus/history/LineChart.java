/*
 * Draws a line chart of stored temperature or humidity history as an Android view. setData stores
 * the records, gets the list to plot from Utils.getShowData, and finds the time span and value
 * range. It passes that range to setPreset, which rounds it to whole-number ticks and calls
 * invalidate. onDraw then works out the plot geometry from the current view size. It paints the
 * axes, time and date labels, value ticks, the optional dashed preset lines, and the data polyline
 * clipped to the plot area. setData has to run before the first draw, since onDraw reads
 * data.get(0), showData and the tick values.
 */
package com.fenravel.thermoplus.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.utils.Utils;

import java.util.List;

public class LineChart extends View {

    private static final String TAG = "LineChart";

    //x轴方向刻度个数
    private float scaleXCount = 5.5f;
    //y轴方向刻度个数
    private float scaleYCount = 7.5f;

    private int width;
    private int height;

    /**
     * Width and height of the plot area in pixels, after taking off the left, right and bottom
     * margins; recomputed on every draw.
     */
    private float lengthX;
    private float lengthY;

    /**
     * Pixel distance between neighbouring ticks on each axis, truncated to whole pixels in onDraw.
     */
    private float scaleX;
    private float scaleY;

    private float scaleLength;

    /**
     * Margins that leave room for the value labels on the left and the time and date rows under
     * the x axis.
     */
    private float xLeftLength;
    private float xRightLength;
    private float yBottomLength;

    private float textSize;

    private float density;

    // 1: temperature, 2: humidity
    private int dataType;
    private float presetHighest;
    private float presetLowest;
    private int presetType;
    private float highestValue;
    private float lowestValue;

    /**
     * Whole-number bounds of the y axis and the value step per tick, filled in by setPreset.
     */
    private int scaleYHighest;
    private int scaleYLowest;
    private float scaleYValue;

    private Paint paintAsix;
    private Paint paintLine;
    private Paint paintTargetLine;

    private Paint paintText;

    private Paint paintDateText;
    private Paint.FontMetrics fontMetrics;

    private Path pathPresetLowest;
    private Path pathPresetHighest;

    private Path pathDash;

    private List<History> data;
    /**
     * The records that are actually plotted and used for the value range; data keeps the full
     * list, which sets startTime and endTime.
     */
    private List<History> showData;
    //time of the first item
    private long startTime;
    //time of the last item
    private long endTime;

    /**
     * Milliseconds between x ticks.
     */
    private long scaleXTime;

    public LineChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Each dp size is cast to int, so margins and text size are whole pixels.
        scaleLength = (int) Utils.dp2px(5.0f);

        xLeftLength = (int) Utils.dp2px(50.0f);
        xRightLength = (int) Utils.dp2px(15.0f);
        yBottomLength = (int) Utils.dp2px(50.0f);

        textSize = (int) Utils.dp2px(12.0f);

        density = getResources().getDisplayMetrics().density;

        paintAsix = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintAsix.setColor(Color.parseColor("#DCDCDC"));
        paintAsix.setStrokeWidth(Utils.dp2px(1f));
        paintAsix.setStyle(Paint.Style.FILL);

        paintTargetLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintTargetLine.setColor(Color.parseColor("#7D7D7D"));
        paintTargetLine.setStrokeWidth(Utils.dp2px(1f));
        paintTargetLine.setStyle(Paint.Style.STROKE);
        // Dashes 5dp long with 5dp gaps, used for the preset limit lines.
        paintTargetLine.setPathEffect(new DashPathEffect(new float[]{Utils.dp2px(5f), Utils.dp2px(5f)}, 0));

        paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(Color.parseColor("#6782A9"));
        paintLine.setStrokeWidth(Utils.dp2px(1f));
        paintLine.setStyle(Paint.Style.FILL);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.parseColor("#898989"));
        paintText.setStrokeWidth(Utils.dp2px(1f));
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextSize(textSize);

        paintDateText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDateText.setColor(Color.parseColor("#000000"));
        paintDateText.setStrokeWidth(Utils.dp2px(1f));
        paintDateText.setStyle(Paint.Style.FILL);
        paintDateText.setTextSize(textSize);
        paintDateText.setTextAlign(Paint.Align.CENTER);

        fontMetrics = new Paint.FontMetrics();
        // Measured once; onDraw uses fontMetrics.bottom to lift preset labels clear of their
        // dashed line.
        paintDateText.getFontMetrics(fontMetrics);

        pathDash = new Path();
        pathDash.addRect(0f, 0f, Utils.dp2px(2f), Utils.dp2px(5f), Path.Direction.CW);

        pathPresetLowest = new Path();
        pathPresetHighest = new Path();
    }

    public void setData(int dataType, List<History> dataList, float presetHighest, float presetLowest, int presetType, long appointHighestTime, float appointHighest, long appointLowestTime, float appointLowest) {
        this.dataType = dataType;
        this.data = dataList;
        this.showData = Utils.getShowData(dataType, dataList, appointLowestTime, appointLowest, appointHighestTime, appointHighest);
        Log.i(TAG, "setData data size: " + this.data.size() + ", showData size: " + this.showData.size());
        int dataSize = dataList.size();
        // dataList needs at least one item, or get(0) throws; the first and last items set the
        // time span.
        startTime = dataList.get(0).getTime();
        endTime = dataList.get(dataSize - 1).getTime();
        // The cast turns 5.5 into 5, so the span is split into five intervals. For example, 10
        // hours is 36,000,000 ms, giving 7,200,000 ms (2 hours) per tick.
        scaleXTime = (endTime - startTime) / (int) scaleXCount;

        float highestValue = appointHighest;
        float lowestValue = appointLowest;
        switch (dataType) {
            case HistoryActivity.DATA_TYPE_TEMPERATURE:
                // Temperature starts its range at the first raw record and then widens it over
                // showData only; the appoint values passed in are replaced here.
                highestValue = dataList.get(0).getTemp();
                lowestValue = highestValue;
                for (History history : showData) {
                    highestValue = Math.max(highestValue, history.getTemp());
                    lowestValue = Math.min(lowestValue, history.getTemp());
                }
                break;
            case HistoryActivity.DATA_TYPE_HUMIDITY:
                Log.i(TAG, "setData highestValue0: " + highestValue);
                Log.i(TAG, "setData lowestValue0: " + lowestValue);
                // Humidity starts from appointHighest and appointLowest and widens them with each
                // shown reading, so the range always covers the two appoint values.
                for (History history : showData) {
                    highestValue = Math.max(highestValue, history.getHumidity());
                    lowestValue = Math.min(lowestValue, history.getHumidity());
                }
                Log.i(TAG, "setData highestValue: " + highestValue);
                Log.i(TAG, "setData lowestValue: " + lowestValue);
                break;
            default:
                break;
        }
        setPreset(presetHighest, presetLowest, presetType, highestValue, lowestValue);
    }

    public void setPreset(float presetHighest, float presetLowest, int presetType, float highestValue, float lowestValue) {

        this.presetHighest = presetHighest;
        this.presetLowest = presetLowest;
        this.presetType = presetType;

        this.highestValue = highestValue;
        this.lowestValue = lowestValue;

        // Rounds the range outward and splits it into about five whole steps. Example: 27.3 and
        // 18.6 become 28 and 18, so (28-18)/5 = 2 and the labels read 18, 20, … 30.
        scaleYHighest = (int) Math.ceil(highestValue);
        scaleYLowest = (int) Math.floor(lowestValue);
        scaleYValue = (float) Math.ceil((scaleYHighest - scaleYLowest) / 5d);

        // When the range rounds to zero width, for example 25.0 to 25.0, the step is forced to 1,
        // because onDraw divides by scaleYValue.
        if (scaleYValue == 0) {
            scaleYValue = 1;
        }
        // A negative step, which happens when highestValue is below lowestValue, only prints a
        // stack trace; drawing still goes on.
        if (scaleYValue < 0) {
            try {
                throw new Exception("scaleYValue is " + scaleYValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        width = getWidth();
        height = getHeight();

        lengthX = width - xLeftLength - xRightLength;
        lengthY = height - yBottomLength;

        // The 5.5 and 7.5 match scaleXCount and scaleYCount. Example: lengthX 885 gives 885/5.5 =
        // 160.9, truncated to 160 px per x tick.
        scaleX = (int) (lengthX / 5.5);
        scaleY = (int) (lengthY / 7.5);

        // draw x and y axis
        canvas.drawLine(xLeftLength, height - yBottomLength, width - xRightLength, height - yBottomLength, paintAsix);
        canvas.drawLine(xLeftLength, 0, xLeftLength, height - yBottomLength, paintAsix);

        // draw date text
        paintText.setTextAlign(Paint.Align.CENTER);
        // The loop runs i = 0..5, so there are six x positions; the last sits half a step short of
        // the right edge.
        for (int i = 0; i < scaleXCount; i++) {
            if (i == 0) {
                // The first position gets no tick mark and always shows the date of the first
                // record, on the row below the time.
                canvas.drawText((String) Utils.time2TimePointStr(data.get(0).getTime()), xLeftLength + (i) * scaleX, height + scaleLength - yBottomLength + (textSize * 2) + Utils.dp2px(5), paintDateText);
            } else {
                canvas.drawLine(xLeftLength + (i) * scaleX, height - yBottomLength, xLeftLength + (i) * scaleX, height - yBottomLength + scaleLength, paintAsix);
                // only label the date when it changes from the previous scale
                CharSequence iTimeStr = Utils.time2TimePointStr(startTime + scaleXTime * i);
                CharSequence preTimeStr = Utils.time2TimePointStr(startTime + scaleXTime * (i - 1));
                if (!iTimeStr.equals(preTimeStr)) {
                    canvas.drawText((String) Utils.time2TimePointStr(startTime + (i) * scaleXTime), xLeftLength + (i) * scaleX, height + scaleLength - yBottomLength + (textSize * 2) + Utils.dp2px(5), paintDateText);
                }
            }

            // Every x position shows its HH:mm time, one text size below the axis and tick.
            String formatHHmm = (String) DateFormat.format("HH:mm", startTime + i * scaleXTime);
            canvas.drawText(formatHHmm, xLeftLength + (i) * scaleX, height + scaleLength - yBottomLength + textSize, paintText);
        }

        // draw scale line and number
        paintText.setTextAlign(Paint.Align.RIGHT);
        switch (dataType) {
            case HistoryActivity.DATA_TYPE_TEMPERATURE:
                // Runs i = 0..7 but skips 0, so there are seven ticks. Tick i is labelled
                // scaleYLowest + step*(i-1), which puts scaleYLowest one step above the axis
                // rather than on it.
                for (int i = 0; i < scaleYCount; i++) {
                    if (i != 0) {
                        canvas.drawLine(xLeftLength, height - yBottomLength - (i) * scaleY, xLeftLength - scaleLength, height - yBottomLength - (i) * scaleY, paintAsix);

                        canvas.drawText(Utils.showTempIntegerStr(scaleYLowest + scaleYValue * (i - 1)), xLeftLength - scaleLength, height - yBottomLength - (i) * scaleY + textSize / 3, paintText);
                    }
                }
                break;
            case HistoryActivity.DATA_TYPE_HUMIDITY:
                for (int i = 0; i < scaleYCount; i++) {
                    if (i != 0) {
                        canvas.drawLine(xLeftLength, height - yBottomLength - (i) * scaleY, xLeftLength - scaleLength, height - yBottomLength - (i) * scaleY, paintAsix);

                        canvas.drawText(Utils.showHumidityIntegerStr(scaleYLowest + scaleYValue * (i - 1)), xLeftLength - scaleLength, height - yBottomLength - (i) * scaleY + textSize / 3, paintText);
                    }
                }
                break;
            default:
                break;
        }

        // draw preset line
        if ((presetType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST
                && presetLowest > scaleYLowest && presetLowest <= scaleYLowest + scaleYValue * 6) {
            // Uses the same value-to-pixel mapping as the data line. Example: preset 22, lowest
            // 18, step 2 gives 2 steps above tick 1, so it sits on tick 3.
            pathPresetLowest.moveTo(xLeftLength, height - yBottomLength - scaleY - (presetLowest - scaleYLowest) / scaleYValue * scaleY);
            pathPresetLowest.rLineTo(lengthX, 0);
            canvas.drawPath(pathPresetLowest, paintTargetLine);
            // The Path is reused on every draw, so it is reset after drawing to keep lines from
            // piling up across frames.
            pathPresetLowest.reset();

            switch (dataType) {
                case HistoryActivity.DATA_TYPE_TEMPERATURE:
                    // paintText is still right-aligned here, so the label ends at the right plot
                    // edge, just above the line.
                    canvas.drawText(Utils.showTempIntegerStr(presetLowest), width - xRightLength, height - yBottomLength - scaleY - (presetLowest - scaleYLowest) / scaleYValue * scaleY - fontMetrics.bottom, paintText);
                    break;
                case HistoryActivity.DATA_TYPE_HUMIDITY:
                    canvas.drawText(Utils.showHumidityIntegerStr(presetLowest), width - xRightLength, height - yBottomLength - scaleY - (presetLowest - scaleYLowest) / scaleYValue * scaleY - fontMetrics.bottom, paintText);
                    break;
                default:
                    break;
            }
        }
        if ((presetType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST
                && presetHighest > scaleYLowest && presetHighest <= scaleYLowest + scaleYValue * 6) {
            pathPresetHighest.moveTo(xLeftLength, height - yBottomLength - scaleY - (presetHighest - scaleYLowest) / scaleYValue * scaleY);
            pathPresetHighest.rLineTo(lengthX, 0);
            canvas.drawPath(pathPresetHighest, paintTargetLine);
            pathPresetHighest.reset();

            switch (dataType) {
                case HistoryActivity.DATA_TYPE_TEMPERATURE:
                    canvas.drawText(Utils.showTempIntegerStr(presetHighest), width - xRightLength, height - yBottomLength - scaleY - (presetHighest - scaleYLowest) / scaleYValue * scaleY - fontMetrics.bottom, paintText);
                    break;
                case HistoryActivity.DATA_TYPE_HUMIDITY:
                    canvas.drawText(Utils.showHumidityIntegerStr(presetHighest), width - xRightLength, height - yBottomLength - scaleY - (presetHighest - scaleYLowest) / scaleYValue * scaleY - fontMetrics.bottom, paintText);
                    break;
                default:
                    break;
            }
        }

        // draw line
        canvas.save();
        // Clips to the plot area so that values more than one step below scaleYLowest, or above
        // the top tick, do not spill over the axes or labels.
        canvas.clipRect(xLeftLength, 0, width - xRightLength, height - yBottomLength);
        switch (dataType) {
            case HistoryActivity.DATA_TYPE_TEMPERATURE:
                for (int i = 1; i < showData.size(); i++) {
                    canvas.drawLine(
                            xLeftLength + (showData.get(i - 1).getTime() - startTime) * (scaleX / scaleXTime),
                            lengthY - scaleY - (showData.get(i - 1).getTemp() - scaleYLowest) / scaleYValue * scaleY,
                            xLeftLength + (showData.get(i).getTime() - startTime) * (scaleX / scaleXTime),
                            lengthY - scaleY - (showData.get(i).getTemp() - scaleYLowest) / scaleYValue * scaleY,
                            paintLine);
                }
                break;
            case HistoryActivity.DATA_TYPE_HUMIDITY:
                // Segments join only consecutive shown records, so fewer than two shown records
                // draws no line.
                for (int i = 1; i < showData.size(); i++) {
                    canvas.drawLine(
                            xLeftLength + (showData.get(i - 1).getTime() - startTime) * (scaleX / scaleXTime),
                            lengthY - scaleY - (showData.get(i - 1).getHumidity() - scaleYLowest) / scaleYValue * scaleY,
                            xLeftLength + (showData.get(i).getTime() - startTime) * (scaleX / scaleXTime),
                            lengthY - scaleY - (showData.get(i).getHumidity() - scaleYLowest) / scaleYValue * scaleY,
                            paintLine);
                }
                break;
            default:
                break;
        }
        // Undoes the clip so later drawing on this canvas is not limited to the plot area.
        canvas.restore();
    }

}
