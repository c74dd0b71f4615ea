/*
 * Shows a layout whose vLoading image spins with the loading_rotation animation while the
 * fragment's view exists. onCreateView inflates and binds the view through ButterKnife and keeps
 * the returned Unbinder, and onDestroyView releases that binding.
 */
package com.fenravel.thermoplus.logger;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fenravel.thermoplus.R;

public class LoggingFragment extends BaseLoggingFragment {
    @BindView(R.id.vLoading)
    ImageView vLoading;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.logging, container, false);
        // Binding must come before the animation starts, because vLoading stays null until
        // ButterKnife fills it.
        unbinder = ButterKnife.bind(this, view);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotation);
        vLoading.startAnimation(animation);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
