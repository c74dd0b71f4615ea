/*
 * Binds HistoryEmptyActivity's tvTitle under a source view, the decor view by default, and sends
 * ivBack clicks to its no-argument onViewClicked; unbind clears both and may run only once.
 */
package com.fenravel.thermoplus.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class HistoryEmptyActivity_ViewBinding implements Unbinder {
  private HistoryEmptyActivity target;

  /**
   * Kept only so that unbind can remove the listener; ivBack has no field in the activity.
   */
  private View view2131165282;

  @UiThread
  public HistoryEmptyActivity_ViewBinding(HistoryEmptyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryEmptyActivity_ViewBinding(final HistoryEmptyActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onViewClicked'");
    view2131165282 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is dropped because the activity's handler takes no argument.
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HistoryEmptyActivity target = this.target;
    // A second unbind throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;

    view2131165282.setOnClickListener(null);
    view2131165282 = null;
  }
}
