/*
 * Inflates the scanning screen, starts the loading_rotation animation on ivLoading as soon as the
 * view exists, and sends a tvRight press to mPairActivity.showPrepare. ivLoading is filled by
 * ButterKnife, so bind must run before the animation starts; onDestroyView releases the binding
 * again.
 */
package com.fenravel.thermoplus.pair;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenravel.thermoplus.R;

/**
 * Shown while PairActivity scans; its tvRight leads to the tips of PrepareFragment.
 */
public class ScanningFragment extends BasePairFragment {

    @BindView(R.id.ivLoading)
    ImageView ivLoading;
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanning, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Needs ivLoading set by the bind call just above; swapping the two lines would hit a null
        // field.
        ivLoading.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotation));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this unbind ivLoading is null again, so nothing may use it once the view is
        // destroyed.
        unbinder.unbind();
    }

    @OnClick(R.id.tvRight)
    public void onViewClicked() {
        mPairActivity.showPrepare();
    }
}
