/*
 * Inflates the pairing screen, binds its views with ButterKnife and passes two clicks to the
 * inherited mPairActivity: tvRight cancels pairing and tvDiscover switches to adding a device from
 * the discovered list. The binding made in onCreateView is released in onDestroyView, so that call
 * needs a view created first.
 */
package com.fenravel.thermoplus.pair;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenravel.thermoplus.R;

/**
 * Shown once a thermometer is heard: waits for its button, or switches to the discovered list.
 */
public class PairingFragment extends BasePairFragment {

    /**
     * Set in onCreateView and used once in onDestroyView; a second unbind on it would throw.
     */
    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pairing, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick({R.id.tvRight, R.id.tvDiscover})
    public void onViewClicked(View view) {
        // Both ids share this one handler; any other id falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.tvRight:
                mPairActivity.cancelPair();
                break;
            case R.id.tvDiscover:
                mPairActivity.addDeviceUsingDiscover();
                break;
        }
    }
}
