/*
 * Wires the thermometer settings screen's views to the activity. The constructor finds each
 * required view in the source hierarchy, stores it in the activity's fields, and attaches click
 * listeners to four preset rows; each listener forwards to target.onViewClicked. The four
 * clickable views are also kept in this object's own fields so that unbind can detach their
 * listeners later. unbind clears the activity's view fields and the listeners, and it can run only
 * once. The one-argument constructor uses the window's decor view, so it must be called after the
 * activity has set its content view.
 */
package com.fenravel.thermoplus.thermometer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class ThermometerSettingActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private ThermometerSettingActivity target;

  /**
   * This and the next three fields hold the click rows only so that unbind can remove their
   * listeners, since the activity keeps no field for them.
   */
  private View vPresetTempHighest;

  private View vPresetTempLowest;

  private View vPresetHumidityHighest;

  private View vPresetHumidityLowest;

  @UiThread
  public ThermometerSettingActivity_ViewBinding(ThermometerSettingActivity target) {
    // The decor view is the window root, so every id below is searched across the whole inflated
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ThermometerSettingActivity_ViewBinding(final ThermometerSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.tvModelValue = Utils.findRequiredViewAsType(source, R.id.tvModelValue, "field 'tvModelValue'", TextView.class);
    target.ivSignal = Utils.findRequiredViewAsType(source, R.id.ivSignal, "field 'ivSignal'", ImageView.class);
    target.ivBattery = Utils.findRequiredViewAsType(source, R.id.ivBattery, "field 'ivBattery'", ImageView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(source, R.id.tvStartTime, "field 'tvStartTime'", TextView.class);
    target.tvMacValue = Utils.findRequiredViewAsType(source, R.id.tvMacValue, "field 'tvMacValue'", TextView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tvDeviceName, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceLocation = Utils.findRequiredViewAsType(source, R.id.tvDeviceLocation, "field 'tvDeviceLocation'", TextView.class);
    target.tvPresetHighestTemp = Utils.findRequiredViewAsType(source, R.id.tvPresetHighestTemp, "field 'tvPresetHighestTemp'", TextView.class);
    target.tvPresetLowestTemp = Utils.findRequiredViewAsType(source, R.id.tvPresetLowestTemp, "field 'tvPresetLowestTemp'", TextView.class);
    target.tvPresetHighestName = Utils.findRequiredViewAsType(source, R.id.tvPresetHighestName, "field 'tvPresetHighestName'", TextView.class);
    target.tvPresetLowestName = Utils.findRequiredViewAsType(source, R.id.tvPresetLowestName, "field 'tvPresetLowestName'", TextView.class);
    target.tvPresetHighestHumidity = Utils.findRequiredViewAsType(source, R.id.tvPresetHighestHumidity, "field 'tvPresetHighestHumidity'", TextView.class);
    target.tvPresetLowestHumidity = Utils.findRequiredViewAsType(source, R.id.tvPresetLowestHumidity, "field 'tvPresetLowestHumidity'", TextView.class);
    target.vHumidityPreset = Utils.findRequiredViewAsType(source, R.id.vHumidityPreset, "field 'vHumidityPreset'", LinearLayout.class);
    target.tvExpiredEndTime = Utils.findRequiredViewAsType(source, R.id.tvExpiredEndTime, "field 'tvExpiredEndTime'", TextView.class);
    target.tvExpired = Utils.findRequiredViewAsType(source, R.id.tvExpired, "field 'tvExpired'", TextView.class);
    target.tvLoggedTime = Utils.findRequiredViewAsType(source, R.id.tvLoggedTime, "field 'tvLoggedTime'", TextView.class);
    target.tvPing = Utils.findRequiredViewAsType(source, R.id.tvPing, "field 'tvPing'", TextView.class);
    target.ivPingProgress = Utils.findRequiredViewAsType(source, R.id.ivPingProgress, "field 'ivPingProgress'", ImageView.class);
    target.tvLastUpdatedValue = Utils.findRequiredViewAsType(source, R.id.tvLastUpdatedValue, "field 'tvLastUpdatedValue'", TextView.class);
    // Found without a cast, since only a click listener is attached; the quoted text names the
    // handler in any error.
    view = Utils.findRequiredView(source, R.id.vPresetTempHighest, "method 'onViewClicked'");
    vPresetTempHighest = view;
    // Debouncing drops repeated clicks that arrive in quick succession. All four rows call the
    // same onViewClicked, which has to tell them apart by the id of v.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vPresetTempLowest, "method 'onViewClicked'");
    vPresetTempLowest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vPresetHumidityHighest, "method 'onViewClicked'");
    vPresetHumidityHighest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.vPresetHumidityLowest, "method 'onViewClicked'");
    vPresetHumidityLowest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so that the field can be nulled before the views are released.
    ThermometerSettingActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the activity from holding on to views it no longer uses.
    target.tvModelValue = null;
    target.ivSignal = null;
    target.ivBattery = null;
    target.root = null;
    target.tvTitle = null;
    target.tvStartTime = null;
    target.tvMacValue = null;
    target.tvDeviceName = null;
    target.tvDeviceLocation = null;
    target.tvPresetHighestTemp = null;
    target.tvPresetLowestTemp = null;
    target.tvPresetHighestName = null;
    target.tvPresetLowestName = null;
    target.tvPresetHighestHumidity = null;
    target.tvPresetLowestHumidity = null;
    target.vHumidityPreset = null;
    target.tvExpiredEndTime = null;
    target.tvExpired = null;
    target.tvLoggedTime = null;
    target.tvPing = null;
    target.ivPingProgress = null;
    target.tvLastUpdatedValue = null;

    // Removing each listener breaks the link from the view to the anonymous listener, which holds
    // target.
    vPresetTempHighest.setOnClickListener(null);
    vPresetTempHighest = null;
    vPresetTempLowest.setOnClickListener(null);
    vPresetTempLowest = null;
    vPresetHumidityHighest.setOnClickListener(null);
    vPresetHumidityHighest = null;
    vPresetHumidityLowest.setOnClickListener(null);
    vPresetHumidityLowest = null;
  }
}
