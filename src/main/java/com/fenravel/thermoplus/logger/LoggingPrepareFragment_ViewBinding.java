/*
 * Fills LoggingPrepareFragment's tvStorageTime and tvTryAnotherWay from the inflated view, and
 * unbind nulls both so the fragment lets go of its views; calling unbind a second time throws.
 */
package com.fenravel.thermoplus.logger;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class LoggingPrepareFragment_ViewBinding implements Unbinder {
  private LoggingPrepareFragment target;

  @UiThread
  public LoggingPrepareFragment_ViewBinding(LoggingPrepareFragment target, View source) {
    this.target = target;

    target.tvStorageTime = Utils.findRequiredViewAsType(source, R.id.tvStorageTime, "field 'tvStorageTime'", TextView.class);
    // Each lookup throws if its id is absent or the view is not a TextView, so the layout must
    // contain both views.
    target.tvTryAnotherWay = Utils.findRequiredViewAsType(source, R.id.tvTryAnotherWay, "field 'tvTryAnotherWay'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoggingPrepareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvStorageTime = null;
    target.tvTryAnotherWay = null;
  }
}
