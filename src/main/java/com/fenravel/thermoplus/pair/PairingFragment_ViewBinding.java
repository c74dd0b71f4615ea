/*
 * Wires the pairing screen's tvRight and tvDiscover views to PairingFragment.onViewClicked(View),
 * each through its own debouncing listener, and removes both in unbind.
 */
package com.fenravel.thermoplus.pair;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class PairingFragment_ViewBinding implements Unbinder {
  private PairingFragment target;

  private View tvRightView;

  private View tvDiscoverView;

  @UiThread
  public PairingFragment_ViewBinding(final PairingFragment target, View source) {
    this.target = target;

    View view;
    // Both buttons call the same method with the clicked view, so the fragment tells them apart by
    // that view; an id missing from the layout makes binding throw.
    view = Utils.findRequiredView(source, R.id.tvRight, "method 'onViewClicked'");
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvDiscover, "method 'onViewClicked'");
    tvDiscoverView = view;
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
    // Single use: target is cleared first so a repeat unbind throws, then both listeners are
    // removed so the views stop calling into the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    tvRightView.setOnClickListener(null);
    tvRightView = null;
    tvDiscoverView.setOnClickListener(null);
    tvDiscoverView = null;
  }
}
