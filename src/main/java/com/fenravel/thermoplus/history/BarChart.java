/*
 * Draws a histogram of how many records fall in each of five equal-width value bands, labelling
 * each bar with the time those records represent in hours. setData rounds the value span out to
 * whole numbers, splits it into five integer bands, counts the records per band and sets the
 * vertical scale. onSizeChanged sets the plot size and the horizontal unit. onDraw draws the axes
 * and a rotated axis title, then, once setData has supplied the bands, a bar, an hours label and
 * the band edges for each band.
 */
package com.fenravel.thermoplus.history;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.Utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class BarChart extends View {
    private static final String TAG = "BarChart";
    /**
     * Padding around the plot leaves room for the axis title on the left and three lines of band
     * labels underneath.
     */
    private float paddingTop = Utils.dp2px(0);
    private float paddingStart = Utils.dp2px(50);
    private float paddingBottom = Utils.dp2px(50);
    private float paddingEnd = Utils.dp2px(15);
    private float textSize = Utils.sp2px(12);

    private int dataType; // 1-temperature 2-humidity
    private List<History> data;
    /**
     * Counts for five bands, filled afresh by each setData.
     */
    private int[] countRangeArray = new int[5];// count of values in each range

    private float width, height;
    private float lengthX, lengthY;
    /**
     * scaleX is a tenth of the plot width, giving each band two units with its bar filling the
     * middle unit, from 0.5 to 1.5.
     */
    private float scaleX, scaleY;

    private Paint paintAsix = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintBar, paintText;
    private Paint.FontMetrics fontMetrics;

    public BarChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paintAsix.setColor(Color.parseColor("#DCDCDC"));
        paintAsix.setStrokeWidth(Utils.dp2px(1));
        paintAsix.setStyle(Paint.Style.FILL);

        paintBar = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBar.setColor(Color.parseColor("#6782A9"));
        paintBar.setStrokeWidth(Utils.dp2px(1));
        paintBar.setStyle(Paint.Style.FILL);

        paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.parseColor("#898989"));
        paintText.setStrokeWidth(Utils.dp2px(1));
        paintText.setStyle(Paint.Style.FILL);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(textSize);
        fontMetrics = new Paint.FontMetrics();
        paintText.getFontMetrics(fontMetrics);

        // Shows hours below 100 with two decimals, rounded half up.
        df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * The six edges of the five bands; stays null until setData, and onDraw checks it.
     */
    private int[] rangeArray;
    /**
     * Whole-number width of each band.
     */
    private float scaleValue;
    private int countMax;

    public void setData(int dataType, List<History> data, float highestValue, float lowestValue) {
        this.dataType = dataType;
        this.data = data;

        Log.i(TAG, "setData barchart: " + data.size());
        // A fresh array keeps counts from an earlier setData from adding up.
        countRangeArray = new int[5];

        // Band width is the ceiling of one fifth of the span, at least 1. Example: highest 27.3,
        // lowest 18.6 gives 28 - 18 = 10, a width of 2 and edges 18, 20, 22, 24, 26, 28. The
        // lowest edge is rounded down, so -3.5 gives -4.
        double max = Math.ceil(highestValue);
        double min = Math.floor(lowestValue);

        scaleValue = (float) Math.ceil((max - min) / 5);
        // When both bounds round to the same whole number, the span is 0 and the width becomes 1;
        // for example, 20.0 and 20.0 give edges 20 to 25.
        scaleValue = scaleValue > 0 ? scaleValue : 1;

        // The casts lose nothing, since min is already floored and scaleValue ceiled.
        rangeArray = new int[]{(int) min, (int) (min + scaleValue), (int) (min + scaleValue * 2), (int) (min + scaleValue * 3), (int) (min + scaleValue * 4), (int) (min + scaleValue * 5)};
        for (History h : data) {
            // Any dataType other than temperature reads humidity.
            float value = dataType == HistoryActivity.DATA_TYPE_TEMPERATURE ? h.getTemp() : h.getHumidity();
            // Each band includes its lower edge and excludes its upper one, but the last band keeps
            // its upper edge, which can be the highest value. A value outside all five is only
            // logged, not counted.
            if (value >= rangeArray[0] && value < rangeArray[1]) {
                countRangeArray[0]++;

            } else if (value >= rangeArray[1] && value < rangeArray[2]) {
                countRangeArray[1]++;

            } else if (value >= rangeArray[2] && value < rangeArray[3]) {
                countRangeArray[2]++;

            } else if (value >= rangeArray[3] && value < rangeArray[4]) {
                countRangeArray[3]++;

            } else if (value >= rangeArray[4] && value <= rangeArray[5]) {
                countRangeArray[4]++;

            } else {
                Log.e(TAG, "setData value out range: " + value);
            }

        }

        countMax = Math.max(countRangeArray[0], Math.max(countRangeArray[1], Math.max(countRangeArray[2], Math.max(countRangeArray[3], countRangeArray[4]))));
        // The tallest bar reaches 4/5 of the plot height. onSizeChanged computes this too, since
        // only whichever of the two runs last has both lengthY and countMax. No records count as
        // one, so the scale stays finite.
        scaleY = lengthY * 4 / 5 / Math.max(countMax, 1);

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        lengthX = width - paddingStart - paddingEnd;
        lengthY = height - paddingTop - paddingBottom;
        scaleX = lengthX / 10;
        scaleY = lengthY * 4 / 5 / Math.max(countMax, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // x-axis
        canvas.drawLine(paddingStart, (height - paddingBottom), (width - paddingEnd), (height - paddingBottom), paintAsix);
        // y-axis
        canvas.drawLine(paddingStart, 0, paddingStart, (height - paddingBottom), paintAsix);

        canvas.save();
        // Rotating by -90 about the y-axis midpoint turns the title to read bottom-to-top; raising
        // it by fontMetrics.bottom in the rotated frame places it just left of the axis, and
        // restore undoes the rotation.
        canvas.rotate(-90, paddingStart, paddingTop + lengthY / 2);
        String strHours = getContext().getString(R.string.hour);
        canvas.drawText(strHours, paddingStart, paddingTop + lengthY / 2 - fontMetrics.bottom, paintText);
        canvas.restore();

        // The bands come with the first setData.
        if (rangeArray == null) {
            return;
        }
        for (int i = 0; i < countRangeArray.length; i++) {
            // Example: with scaleX 30, band 2 spans 135 to 165 px right of paddingStart, and its
            // height is its count times scaleY.
            canvas.drawRect(paddingStart + (i * 2 + 0.5f) * scaleX, (height - paddingBottom) - scaleY * countRangeArray[i],//left,top
                    paddingStart + (i * 2 + 1.5f) * scaleX, (height - paddingBottom),// right,bottom
                    paintBar);
            // paintText is shared, so it turns black for the count label and back to grey for the
            // edge labels.
            paintText.setColor(Color.parseColor("#000000"));
            String strTime = showHours(countRangeArray[i]);
            // The hours label sits just above the top of the bar.
            canvas.drawText(strTime, paddingStart + (i * 2 + 1) * scaleX, (height - paddingBottom) - scaleY * countRangeArray[i] - fontMetrics.bottom, paintText);
            paintText.setColor(Color.parseColor("#898989"));
            if (dataType == HistoryActivity.DATA_TYPE_TEMPERATURE) {
                // Three lines go under each bar: the lower edge, a "|" and the upper edge, each
                // one text height lower than the last, after a 4 dp gap.
                canvas.drawText(Utils.showTempIntegerStr(rangeArray[i]), paddingStart + (i * 2 + 1) * scaleX, (height - paddingBottom) + (fontMetrics.descent - fontMetrics.ascent) + Utils.dp2px(4), paintText);
                canvas.drawText("|", paddingStart + (i * 2 + 1) * scaleX, (height - paddingBottom) + (fontMetrics.descent - fontMetrics.ascent) * 2 + Utils.dp2px(4), paintText);
                canvas.drawText(Utils.showTempIntegerStr(rangeArray[i + 1]), paddingStart + (i * 2 + 1) * scaleX, (height - paddingBottom) + (fontMetrics.descent - fontMetrics.ascent) * 3 + Utils.dp2px(4), paintText);
            } else {
                canvas.drawText(Utils.showHumidityIntegerStr(rangeArray[i]), paddingStart + (i * 2 + 1) * scaleX, (height - paddingBottom) + (fontMetrics.descent - fontMetrics.ascent) + Utils.dp2px(4), paintText);
                canvas.drawText("|", paddingStart + (i * 2 + 1) * scaleX, (height - paddingBottom) + (fontMetrics.descent - fontMetrics.ascent) * 2 + Utils.dp2px(4), paintText);
                canvas.drawText(Utils.showHumidityIntegerStr(rangeArray[i + 1]), paddingStart + (i * 2 + 1) * scaleX, (height - paddingBottom) + (fontMetrics.descent - fontMetrics.ascent) * 3 + Utils.dp2px(4), paintText);
            }
        }
    }

    private DecimalFormat df;

    /**
     * Multiplies the count by Const.LOGGER_INTERVAL and divides by 3.6E6, the milliseconds in an
     * hour; at the 600000 ms the comment below states, 15 records give 2.5, shown as "2.50". From
     * 100 hours on, the value is rounded to a whole number, so 100.4 shows as "100".
     */
    private String showHours(int count) {
        // each record stands for 10 minutes (600000 ms); convert to hours
        float hour = (count * Const.LOGGER_INTERVAL) / 3.6E06F;
        if (hour >= 100) {
            return Math.round(hour) + "";
        }
        return df.format(hour);
    }

}
