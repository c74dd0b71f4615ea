/*
 * Binds `LocationDeviceEmptyFragment` to its layout by finding `vAddDevice` and routing its clicks
 * to `onViewClicked`. `unbind` may run only once: it drops the target and the listener, and a
 * second call throws.
 */
package com.fenravel.thermoplus.current;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class LocationDeviceEmptyFragment_ViewBinding implements Unbinder {
  private LocationDeviceEmptyFragment target;

  private View vAddDevice;

  @UiThread
  public LocationDeviceEmptyFragment_ViewBinding(final LocationDeviceEmptyFragment target,
      View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws if the id is absent from the layout. The description string names
    // the method in that error message.
    view = Utils.findRequiredView(source, R.id.vAddDevice, "method 'onViewClicked'");
    vAddDevice = view;
    // `DebouncingOnClickListener` ignores rapid repeat taps, so one burst of taps starts only one
    // add.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing the target first makes any later call fail here instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener breaks the view's link to the fragment, so a tap after unbinding does
    // nothing.
    vAddDevice.setOnClickListener(null);
    vAddDevice = null;
  }
}
