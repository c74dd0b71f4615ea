/*
 * Connects CurrentActivity to its layout through ButterKnife. The constructor looks up each view
 * by ID in the source view, stores it on the activity's fields and attaches debouncing click
 * listeners that call the activity's onViewClicked. The clickable views are also kept here so
 * unbind can detach their listeners. unbind clears the activity's fields and may be called only
 * once.
 */
package com.fenravel.thermoplus.current;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.history.MyProgressBar;

public class CurrentActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind sees null and throws.
   */
  private CurrentActivity target;

  /**
   * Clickable views, kept only so their listeners can be removed in unbind.
   */
  private View tvTitleView;
  private View vOpenBluetoothView;
  private View vArrowView;
  private View ivLeftView;
  private View ivRightView;

  @UiThread
  public CurrentActivity_ViewBinding(CurrentActivity target) {
    // Uses the window's decor view as the source, so the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CurrentActivity_ViewBinding(final CurrentActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming the field when the ID is absent, and
    // castView does the same when the view has the wrong type.
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rvDevice, "field 'rvDevice'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onViewClicked'");
    target.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    tvTitleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.vOpenBluetooth, "field 'vOpenBluetooth' and method 'onViewClicked'");
    target.vOpenBluetooth = Utils.castView(view, R.id.vOpenBluetooth, "field 'vOpenBluetooth'", LinearLayout.class);
    vOpenBluetoothView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This one calls the no-argument onViewClicked overload, so the handler does not receive
        // the clicked view.
        target.onViewClicked();
      }
    });
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", ConstraintLayout.class);
    view = Utils.findRequiredView(source, R.id.vArrow, "field 'vArrow' and method 'onViewClicked'");
    target.vArrow = Utils.castView(view, R.id.vArrow, "field 'vArrow'", ImageView.class);
    vArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", MyProgressBar.class);
    // ivLeft and ivRight get only click handlers and no activity fields.
    view = Utils.findRequiredView(source, R.id.ivLeft, "method 'onViewClicked'");
    ivLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivRight, "method 'onViewClicked'");
    ivRightView = view;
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
    CurrentActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDevice = null;
    target.tvTitle = null;
    target.vOpenBluetooth = null;
    target.container = null;
    target.root = null;
    target.toolbar = null;
    target.vArrow = null;
    target.progress = null;

    // Listeners are removed so the views no longer hold references back to the activity.
    tvTitleView.setOnClickListener(null);
    tvTitleView = null;
    vOpenBluetoothView.setOnClickListener(null);
    vOpenBluetoothView = null;
    vArrowView.setOnClickListener(null);
    vArrowView = null;
    ivLeftView.setOnClickListener(null);
    ivLeftView = null;
    ivRightView.setOnClickListener(null);
    ivRightView = null;
  }
}
