/*
 * Fills LoggingListenPkgFragment's tvStorageTime from the inflated view and nulls it again on
 * unbind; a second unbind on the same binding throws.
 */
package com.fenravel.thermoplus.logger;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class LoggingListenPkgFragment_ViewBinding implements Unbinder {
  private LoggingListenPkgFragment target;

  @UiThread
  public LoggingListenPkgFragment_ViewBinding(LoggingListenPkgFragment target, View source) {
    this.target = target;

    // Throws at bind time if tvStorageTime is missing from the layout or is not a TextView.
    target.tvStorageTime = Utils.findRequiredViewAsType(source, R.id.tvStorageTime, "field 'tvStorageTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoggingListenPkgFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStorageTime = null;
  }
}
