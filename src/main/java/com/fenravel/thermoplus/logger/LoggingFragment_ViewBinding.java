/*
 * Fills LoggingFragment's vLoading field from the inflated view in the constructor, and clears it
 * again in unbind.
 */
package com.fenravel.thermoplus.logger;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class LoggingFragment_ViewBinding implements Unbinder {
  private LoggingFragment target;

  @UiThread
  public LoggingFragment_ViewBinding(LoggingFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout has no vLoading view or that view is not an ImageView.
    target.vLoading = Utils.findRequiredViewAsType(source, R.id.vLoading, "field 'vLoading'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoggingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field means a second unbind call throws instead of running again.
    this.target = null;

    target.vLoading = null;
  }
}
