/*
 * Shows elapsed logging time as a days-and-hours label like "2D13H", with the two letters set at
 * 15dp, and hides the try-another-way text for one device type. The label is built once in
 * onCreateView from mActivity's start time and again by setRunTime from a value the caller
 * supplies, both truncating getDays and getHours to whole numbers. The binding kept in unbinder is
 * released in onDestroyView.
 */
package com.fenravel.thermoplus.logger;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;

public class LoggingPrepareFragment extends BaseLoggingFragment {
    @BindView(R.id.tvStorageTime)
    TextView tvStorageTime;
    @BindView(R.id.tvTryAnotherWay)
    TextView tvTryAnotherWay;
    Unbinder unbinder;
    private long runTime;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.logging_prepare, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Example: 200,000,000 ms is 2.31 days, and 200,000,000 mod 86,400,000 leaves 27,200,000
        // ms, which is 7.56 hours, so s becomes "2D7H".
        runTime = System.currentTimeMillis() - mActivity.getStartTime();
        String s = (int) getDays(runTime) + "D" + ((int) getHours(runTime)) + "H";
        SpannableString ss1=  new SpannableString(s);
        ss1.setSpan(new AbsoluteSizeSpan(15, true), s.indexOf("D"), s.indexOf("D") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new AbsoluteSizeSpan(15, true), s.indexOf("H"), s.indexOf("H") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvStorageTime.setText(ss1);
        // INVISIBLE hides the text but keeps its space in the layout, so the views around it do
        // not shift.
        if (mActivity.getDeviceType() == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
            tvTryAnotherWay.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Only valid while the view is bound, because tvStorageTime is null before onCreateView and
     * after onDestroyView.
     */
    public void setRunTime(long runTime) {
        this.runTime = runTime;
        String s = (int) getDays(runTime) + "D" + ((int) getHours(runTime)) + "H";
        SpannableString ss1=  new SpannableString(s);
        ss1.setSpan(new AbsoluteSizeSpan(15, true), s.indexOf("D"), s.indexOf("D") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss1.setSpan(new AbsoluteSizeSpan(15, true), s.indexOf("H"), s.indexOf("H") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvStorageTime.setText(ss1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private float getHours(long runTime) {
        // Remainder after whole days, in hours, so the value is below 24; callers truncate it.
        return (float) ((runTime % (24 * 60 * 60 * 1000)) / (60.0 * 60 * 1000));
    }

    /**
     * Returns fractional days; the int cast at each call site drops the fraction.
     */
    private float getDays(long runTime) {
        return (float) (runTime / (24 * 60 * 60 * 1000.0));
    }
}
