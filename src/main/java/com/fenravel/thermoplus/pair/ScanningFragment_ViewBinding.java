/*
 * Binds ScanningFragment's ivLoading image and the tvRight button, whose clicks call onViewClicked
 * through a debouncing listener; unbind reverses both.
 */
package com.fenravel.thermoplus.pair;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class ScanningFragment_ViewBinding implements Unbinder {
  private ScanningFragment target;

  private View tvRightView;

  @UiThread
  public ScanningFragment_ViewBinding(final ScanningFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws during binding if the view is missing or of another type, so
    // ivLoading is non-null once binding succeeds.
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'ivLoading'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvRight, "method 'onViewClicked'");
    tvRightView = view;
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
    // A local copy keeps the fragment reachable after the field is nulled, so ivLoading can still
    // be cleared; a second unbind throws.
    ScanningFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivLoading = null;

    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
