/*
 * Assigns the fragment's two value labels, three charts and the time and title texts by ID from
 * the inflated view, and clears them on unbind. A second unbind throws IllegalStateException.
 */
package com.fenravel.thermoplus.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  @UiThread
  public HistoryFragment_ViewBinding(HistoryFragment target, View source) {
    this.target = target;

    // Each lookup throws if its ID is missing or has another type; the quoted text names the field
    // in that error.
    target.tvMax = Utils.findRequiredViewAsType(source, R.id.tvMax, "field 'tvMax'", TextView.class);
    target.tvMin = Utils.findRequiredViewAsType(source, R.id.tvMin, "field 'tvMin'", TextView.class);
    target.lineChat = Utils.findRequiredViewAsType(source, R.id.lineChat, "field 'lineChat'", LineChart.class);
    // The areaChart field is bound to the view with the thumbnailChart ID.
    target.areaChart = Utils.findRequiredViewAsType(source, R.id.thumbnailChart, "field 'areaChart'", AreaChart.class);
    target.barChart = Utils.findRequiredViewAsType(source, R.id.barChart, "field 'barChart'", BarChart.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    target.tvTrend = Utils.findRequiredViewAsType(source, R.id.tvTrend, "field 'tvTrend'", TextView.class);
    target.tvDistribution = Utils.findRequiredViewAsType(source, R.id.tvDistribution, "field 'tvDistribution'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind fails here, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvMax = null;
    target.tvMin = null;
    target.lineChat = null;
    target.areaChart = null;
    target.barChart = null;
    target.tvTime = null;
    target.tvTrend = null;
    target.tvDistribution = null;
  }
}
