/*
 * Connects the finished screen's vFinished view to PairFinishedFragment.onViewClicked through a
 * debouncing listener, and undoes that on unbind; binding fails if the layout lacks the view.
 */
package com.fenravel.thermoplus.pair;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class PairFinishedFragment_ViewBinding implements Unbinder {
  private PairFinishedFragment target;

  private View vFinishedView;

  @UiThread
  public PairFinishedFragment_ViewBinding(final PairFinishedFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.vFinished, "method 'onViewClicked'");
    vFinishedView = view;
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
    // Unbind works once: clearing target marks the binding as used, so a second call throws, and
    // removing the listener stops the view from reaching the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    vFinishedView.setOnClickListener(null);
    vFinishedView = null;
  }
}
