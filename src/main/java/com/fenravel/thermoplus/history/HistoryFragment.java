/*
 * Shows either temperature or humidity statistics for the histories and session held by the
 * enclosing HistoryActivity, chosen by the data-type argument that getInstance stores.
 * onCreateView finds the highest and lowest values with their times and colors them by that type's
 * limits. It then feeds them to a line chart, an area thumbnail chart and a bar chart. The area
 * chart reports a selected sub-range through onRangeChanged, which redraws only the line chart
 * while keeping the extremes of the full list.
 */
package com.fenravel.thermoplus.history;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.Utils;

import java.util.List;

public class HistoryFragment extends Fragment implements AreaChart.RangeChangedListener {
    private static final String TAG = "HistoryFragment";
    @BindView(R.id.tvMax)
    TextView tvMax;
    @BindView(R.id.tvMin)
    TextView tvMin;
    @BindView(R.id.lineChat)
    LineChart lineChat;
    @BindView(R.id.thumbnailChart)
    AreaChart areaChart;
    @BindView(R.id.barChart)
    BarChart barChart;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvTrend)
    TextView tvTrend;
    @BindView(R.id.tvDistribution)
    TextView tvDistribution;

    /**
     * Extremes and their times, computed once in onCreateView and reused whenever the line chart
     * is redrawn for a sub-range.
     */
    private float highestValue;
    private float lowestValue;
    private long lowestValueTime;
    private long highestValueTime;
    private Session session;
    private List<History> histories;
    private int dataType;

    Unbinder unbinder;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The arguments exist only when the fragment was made through getInstance.
        dataType = getArguments().getInt(Const.EXTRA_NAME_DATA_TYPE);

        // The host must be a HistoryActivity, and its history list must not be empty, since its
        // first and last entries are read.
        histories = ((HistoryActivity) getActivity()).getHistories();
        session = ((HistoryActivity) getActivity()).getSession();

        tvTime.setText(DateFormat.format("yyyy-MM-dd HH:mm", histories.get(histories.size() - 1).getTime()));



        switch (dataType) {
            case HistoryActivity.DATA_TYPE_TEMPERATURE:
                tvTrend.setText(R.string.temperature_trend);
                tvDistribution.setText(R.string.temperature_distribution);
                // Temperature starts from the session's stored extremes, so a session value beyond
                // every listed record is kept. For example, a stored highest of 30.0 stays when
                // the list peaks at 28.0.
                highestValue = session.getHighest();
                highestValueTime = session.getHighestTime();
                lowestValue = session.getLowest();
                lowestValueTime = session.getLowestTime();
                for (History history : histories) {
                    if (history.getTemp() > highestValue) {
                        highestValue = history.getTemp();
                        highestValueTime = history.getTime();
                    }
                    if (history.getTemp() < lowestValue) {
                        lowestValue = history.getTemp();
                        lowestValueTime = history.getTime();
                    }
                }
                break;
            case HistoryActivity.DATA_TYPE_HUMIDITY:
                tvTrend.setText(R.string.humidity_trend);
                tvDistribution.setText(R.string.humidity_distribution);
                // Humidity has no stored extremes here, so the search starts from the first
                // record.
                highestValue = lowestValue = histories.get(0).getHumidity();
                highestValueTime = lowestValueTime = histories.get(0).getTime();
                for (History history : histories) {
                    if (history.getHumidity() > highestValue) {
                        highestValue = history.getHumidity();
                        highestValueTime = history.getTime();
                    }
                    if (history.getHumidity() < lowestValue) {
                        lowestValue = history.getHumidity();
                        lowestValueTime = history.getTime();
                    }
                }
                break;
        }

        // Both colors are decided by the flags and limits of the data type shown. Bit 1 enables
        // the low limit and bit 2 the high one.
        int presetType = dataType == HistoryActivity.DATA_TYPE_HUMIDITY ? session.getHumidityType() : session.getTempType();
        // Limits are taken for the same data type as the extremes, so humidity values are checked
        // against humidity limits.
        float presetLowest = dataType == HistoryActivity.DATA_TYPE_HUMIDITY ? session.getPresetLowestHumidity() : session.getPresetLowest();
        float presetHighest = dataType == HistoryActivity.DATA_TYPE_HUMIDITY ? session.getPresetHighestHumidity() : session.getPresetHighest();
        // The maximum turns to the out-of-range color if it lies below an enabled low limit or
        // above an enabled high limit. For example, with the high limit 25 enabled, a maximum of
        // 30 is flagged.
        if (((presetType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) && highestValue < presetLowest ||
                (((presetType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) && highestValue > presetHighest)) {
            tvMax.setTextColor(getResources().getColor(R.color.tempOutOfRange));
        } else {
            tvMax.setTextColor(getResources().getColor(R.color.tempNormal));
        }

        // The minimum gets the same test on its own, so either value can be flagged independently.
        if (((presetType & Device.HAVE_LOWEST) == Device.HAVE_LOWEST) && lowestValue < presetLowest ||
                (((presetType & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST) && lowestValue > presetHighest)) {
            tvMin.setTextColor(getResources().getColor(R.color.tempOutOfRange));
        } else {
            tvMin.setTextColor(getResources().getColor(R.color.tempNormal));
        }

        switch (dataType) {
            case HistoryActivity.DATA_TYPE_TEMPERATURE:
                tvMax.setText(Utils.showTempWithUnit(highestValue));
                tvMin.setText(Utils.showTempWithUnit(lowestValue));
                // The line chart receives the limits and flags of the type shown, together with
                // the extremes and their times.
                lineChat.setData(dataType, histories, session.getPresetHighest(), session.getPresetLowest(), session.getTempType(), highestValueTime, highestValue, lowestValueTime, lowestValue);

                break;
            case HistoryActivity.DATA_TYPE_HUMIDITY:
                tvMax.setText(Utils.showHumidityWithUnit(highestValue));
                tvMin.setText(Utils.showHumidityWithUnit(lowestValue));
                lineChat.setData(dataType, histories, session.getPresetHighestHumidity(), session.getPresetLowestHumidity(), session.getHumidityType(), highestValueTime, highestValue, lowestValueTime, lowestValue);


                break;
        }


        Log.i(TAG, "onLeScan: " + DateFormat.format("HH:mm", session.getLowestTime()) + ", " +
                DateFormat.format("HH:mm", session.getHighestTime()));

        // Registering this fragment sends the thumbnail chart's range changes to onRangeChanged.
        areaChart.setRangeChangedListener(this);
        areaChart.setData(dataType, histories, highestValueTime, highestValue, lowestValueTime, lowestValue);

        barChart.setData(dataType, histories, highestValue, lowestValue);


        return view;

    }

    @Override
    public void onRangeChanged(List<History> histories) {
        if (dataType == HistoryActivity.DATA_TYPE_HUMIDITY) {
            lineChat.setData(dataType, histories, session.getPresetHighestHumidity(), session.getPresetLowestHumidity(), session.getHumidityType(), highestValueTime, highestValue, lowestValueTime, lowestValue);
        } else {
            lineChat.setData(dataType, histories, session.getPresetHighest(), session.getPresetLowest(), session.getTempType(), highestValueTime, highestValue, lowestValueTime, lowestValue);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; onCreateView binds them again each time the view is rebuilt.
        unbinder.unbind();
    }

    /**
     * Stores the data type as an argument, which onCreateView reads back.
     */
    public static HistoryFragment getInstance(int dataType) {

        HistoryFragment historyFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Const.EXTRA_NAME_DATA_TYPE, dataType);
        historyFragment.setArguments(bundle);
        return historyFragment;
    }
}
