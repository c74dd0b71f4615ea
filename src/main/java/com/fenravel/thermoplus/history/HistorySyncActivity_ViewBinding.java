/*
 * Connects HistorySyncActivity's annotated fields and click handler to the views of its layout, in
 * the pattern ButterKnife.bind relies on for the activity. The constructor looks up each view by
 * id, failing at once if a required one is absent, and attaches debounced click listeners to
 * Retry, Go next and the left icon, all calling onViewClicked. unbind undoes this and may run only
 * once.
 */
package com.fenravel.thermoplus.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class HistorySyncActivity_ViewBinding implements Unbinder {
  private HistorySyncActivity target;

  private View viewBtnRetry;
  private View viewBtnGoNext;
  private View viewIvLeft;

  /**
   * Binds against the window's decor view, so setContentView must already have run.
   */
  @UiThread
  public HistorySyncActivity_ViewBinding(HistorySyncActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistorySyncActivity_ViewBinding(final HistorySyncActivity target, View source) {
    this.target = target;

    // Throws with the quoted field name if the id is missing or the view has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.pbSync = Utils.findRequiredViewAsType(source, R.id.pbSync, "field 'pbSync'", MyProgressBar.class);
    target.ivLoading = Utils.findRequiredViewAsType(source, R.id.ivLoading, "field 'ivLoading'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnRetry, "field 'btnRetry' and method 'onViewClicked'");
    target.btnRetry = Utils.castView(view, R.id.btnRetry, "field 'btnRetry'", TextView.class);
    // Kept so unbind can remove its listener.
    viewBtnRetry = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvPresetName = Utils.findRequiredViewAsType(source, R.id.tvPresetName, "field 'tvPresetName'", TextView.class);
    target.tvDesc = Utils.findRequiredViewAsType(source, R.id.tvDesc, "field 'tvDesc'", TextView.class);
    target.vSyncFailed = Utils.findRequiredViewAsType(source, R.id.vSyncFailed, "field 'vSyncFailed'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnGoNext, "field 'btnGoNext' and method 'onViewClicked'");
    target.btnGoNext = Utils.castView(view, R.id.btnGoNext, "field 'btnGoNext'", TextView.class);
    viewBtnGoNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.vHistoryEmpty = Utils.findRequiredViewAsType(source, R.id.vHistoryEmpty, "field 'vHistoryEmpty'", LinearLayout.class);
    target.vHistory = Utils.findRequiredViewAsType(source, R.id.vHistory, "field 'vHistory'", ConstraintLayout.class);
    // ivLeft has no field, only the click handler.
    view = Utils.findRequiredView(source, R.id.ivLeft, "method 'onViewClicked'");
    viewIvLeft = view;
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
    HistorySyncActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.pbSync = null;
    target.ivLoading = null;
    target.btnRetry = null;
    target.tvPresetName = null;
    target.tvDesc = null;
    target.vSyncFailed = null;
    target.btnGoNext = null;
    target.vHistoryEmpty = null;
    target.vHistory = null;

    viewBtnRetry.setOnClickListener(null);
    viewBtnRetry = null;
    viewBtnGoNext.setOnClickListener(null);
    viewBtnGoNext = null;
    viewIvLeft.setOnClickListener(null);
    viewIvLeft = null;
  }
}
