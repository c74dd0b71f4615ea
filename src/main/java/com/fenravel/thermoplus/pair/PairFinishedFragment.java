/*
 * Inflates the finished-pairing layout, binds its views and click handler with ButterKnife, and
 * forwards a tap on vFinished to finishedPair on the host. The binding made in onCreateView is
 * released in onDestroyView.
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
 * The thermometer is paired; vFinished goes back to the main screen.
 */
public class PairFinishedFragment extends BasePairFragment {

    Unbinder unbinder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pair_finished, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after the view is destroyed keeps the fragment from holding references to
        // views no longer shown.
        unbinder.unbind();
    }

    @OnClick(R.id.vFinished)
    public void onViewClicked() {
        mPairActivity.finishedPair();
    }
}
