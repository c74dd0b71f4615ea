/*
 * Wires HistoryActivity's bound fields to the views found under a source view, and routes clicks
 * on ivRight, tvTemperature, tvHumidity and ivLeft to onViewClicked through debouncing listeners.
 * The one-argument constructor uses the activity's decor view as that source. unbind undoes all of
 * this once: it clears the fields, removes each listener and rejects a second call.
 */
package com.fenravel.thermoplus.history;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.current.MyViewPager;

public class HistoryActivity_ViewBinding implements Unbinder {
  private HistoryActivity target;

  /**
   * Every view that gets a click listener is kept in its own field so that unbind can remove the
   * listener. ivLeft has no activity field, so for it this is the only reference.
   */
  private View view2131165295;

  private View view2131165457;

  private View view2131165415;

  private View view2131165290;

  @UiThread
  public HistoryActivity_ViewBinding(HistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description when no view under source has the
    // ID, or when that view has another type.
    target.tvPresetName = Utils.findRequiredViewAsType(source, R.id.tvPresetName, "field 'tvPresetName'", TextView.class);
    // ivRight is both a field and a click target. It is found once, cast for the field, stored for
    // unbind and given a listener, and the two tabs below follow the same steps.
    view = Utils.findRequiredView(source, R.id.ivRight, "field 'ivRight' and method 'onViewClicked'");
    target.ivRight = Utils.castView(view, R.id.ivRight, "field 'ivRight'", ImageView.class);
    view2131165295 = view;
    // Each listener captures target and passes on the clicked view, so onViewClicked can tell the
    // four views apart by their ID.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvTemperature, "field 'tvTemperature' and method 'onViewClicked'");
    target.tvTemperature = Utils.castView(view, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);
    view2131165457 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvHumidity, "field 'tvHumidity' and method 'onViewClicked'");
    target.tvHumidity = Utils.castView(view, R.id.tvHumidity, "field 'tvHumidity'", TextView.class);
    view2131165415 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", MyViewPager.class);
    target.vTitle = Utils.findRequiredViewAsType(source, R.id.vTitle, "field 'vTitle'", LinearLayout.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", LinearLayout.class);
    // ivLeft is only a click target, so no activity field is assigned.
    view = Utils.findRequiredView(source, R.id.ivLeft, "method 'onViewClicked'");
    view2131165290 = view;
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
    HistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw at the check above.
    this.target = null;

    target.tvPresetName = null;
    target.ivRight = null;
    target.tvTemperature = null;
    target.tvHumidity = null;
    target.vp = null;
    target.vTitle = null;
    target.root = null;

    // Removing the listeners drops their captured reference to the activity.
    view2131165295.setOnClickListener(null);
    view2131165295 = null;
    view2131165457.setOnClickListener(null);
    view2131165457 = null;
    view2131165415.setOnClickListener(null);
    view2131165415 = null;
    view2131165290.setOnClickListener(null);
    view2131165290 = null;
  }
}
