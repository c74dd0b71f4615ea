/*
 * Binds rvDevice and the tvRight button for PairingDiscoverFragment and clears them again in
 * unbind. Both onViewClicked overloads are wired to the one button, so each click runs the
 * view-taking one, which cancels pairing, and then the no-argument one.
 */
package com.fenravel.thermoplus.pair;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

public class PairingDiscoverFragment_ViewBinding implements Unbinder {
  private PairingDiscoverFragment target;

  private View tvRightView;

  @UiThread
  public PairingDiscoverFragment_ViewBinding(final PairingDiscoverFragment target, View source) {
    this.target = target;

    View view;
    target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rvDevice, "field 'rvDevice'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tvRight, "method 'onViewClicked' and method 'onViewClicked'");
    tvRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is nulled, so the fragment's rvDevice can
    // still be cleared; a second unbind throws.
    PairingDiscoverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvDevice = null;

    tvRightView.setOnClickListener(null);
    tvRightView = null;
  }
}
