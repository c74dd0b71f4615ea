/*
 * Binds the form activity's header text and list views by ID, and routes clicks on the left and
 * right icons to onViewClicked through debouncing listeners. unbind clears those fields and
 * listeners and may run only once.
 */
package com.fenravel.thermoplus.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class HistoryFormActivity_ViewBinding implements Unbinder {
  private HistoryFormActivity target;

  /**
   * Kept so unbind can detach this icon's click listener.
   */
  private View view7f07006a;

  private View view7f07006f;

  @UiThread
  public HistoryFormActivity_ViewBinding(HistoryFormActivity target) {
    // Without an explicit root, views are looked up from the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryFormActivity_ViewBinding(final HistoryFormActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookup throws if the ID is missing or the view has another type; the
    // quoted text names the field in that error.
    target.tvPresetName = Utils.findRequiredViewAsType(source, R.id.tvPresetName, "field 'tvPresetName'", TextView.class);
    target.rvHistoryForm = Utils.findRequiredViewAsType(source, R.id.rvHistoryForm, "field 'rvHistoryForm'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ivLeft, "method 'onViewClicked'");
    view7f07006a = view;
    // The debouncing listener drops a second click that arrives right after the first, so finish
    // or the export screen is not triggered twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRight, "method 'onViewClicked'");
    view7f07006f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryFormActivity target = this.target;
    // A second unbind fails here, because the target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPresetName = null;
    target.rvHistoryForm = null;

    view7f07006a.setOnClickListener(null);
    view7f07006a = null;
    view7f07006f.setOnClickListener(null);
    view7f07006f = null;
  }
}
