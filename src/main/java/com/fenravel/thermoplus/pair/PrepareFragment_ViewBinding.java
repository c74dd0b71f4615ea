/*
 * Binds the tips screen's btnStart to PrepareFragment.onViewClicked with a debouncing listener and
 * removes that listener in unbind.
 */
package com.fenravel.thermoplus.pair;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class PrepareFragment_ViewBinding implements Unbinder {
  private PrepareFragment target;

  private View btnStartView;

  @UiThread
  public PrepareFragment_ViewBinding(final PrepareFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnStart, "method 'onViewClicked'");
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is not passed on, since the target method takes no argument.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Throws on a second unbind; clearing target and the listener cuts the link from the button to
    // the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    btnStartView.setOnClickListener(null);
    btnStartView = null;
  }
}
