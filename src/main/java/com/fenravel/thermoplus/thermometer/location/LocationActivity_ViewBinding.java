/*
 * Finds the root LinearLayout of a LocationActivity and stores it in the activity's root field.
 * The source is either the window's decor view or a view passed in. unbind clears that field and
 * the target, so a second unbind throws IllegalStateException.
 */
package com.fenravel.thermoplus.thermometer.location;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;

/**
 * Binds LocationActivity's root, the parent its popups are shown on.
 */
public class LocationActivity_ViewBinding implements Unbinder {
  private LocationActivity target;

  @UiThread
  public LocationActivity_ViewBinding(LocationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationActivity_ViewBinding(LocationActivity target, View source) {
    this.target = target;

    // Throws at bind time when source has no view with id root or that view is not a LinearLayout.
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationActivity target = this.target;
    // A cleared binding has a null target, which marks it as already used.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.root = null;
  }
}
