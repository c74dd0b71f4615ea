/*
 * Binds HistoryExportActivity's two date labels and its preset name label under a source view, the
 * decor view by default, and sends ivLeft clicks to the no-argument onViewClicked; unbind clears
 * these once.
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

public class HistoryExportActivity_ViewBinding implements Unbinder {
  private HistoryExportActivity target;

  /**
   * Kept only so that unbind can remove the listener, since ivLeft has no activity field.
   */
  private View view2131165290;

  @UiThread
  public HistoryExportActivity_ViewBinding(HistoryExportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryExportActivity_ViewBinding(final HistoryExportActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with its description when the ID is missing under source or names a view
    // of another type.
    target.tvDateStart = Utils.findRequiredViewAsType(source, R.id.tvDateStart, "field 'tvDateStart'", TextView.class);
    target.tvDateEnd = Utils.findRequiredViewAsType(source, R.id.tvDateEnd, "field 'tvDateEnd'", TextView.class);
    target.tvPresetName = Utils.findRequiredViewAsType(source, R.id.tvPresetName, "field 'tvPresetName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivLeft, "method 'onViewClicked'");
    view2131165290 = view;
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
    HistoryExportActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a later unbind throw at the check above.
    this.target = null;

    target.tvDateStart = null;
    target.tvDateEnd = null;
    target.tvPresetName = null;

    view2131165290.setOnClickListener(null);
    view2131165290 = null;
  }
}
