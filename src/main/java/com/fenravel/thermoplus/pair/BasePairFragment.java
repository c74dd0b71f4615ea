/*
 * Base for the pairing fragments: TAG is the concrete subclass's simple name, and from onCreate on
 * mPairActivity holds the host cast to PairActivity, so any other host throws ClassCastException.
 */
package com.fenravel.thermoplus.pair;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenravel.thermoplus.BaseFragment;

public class BasePairFragment extends BaseFragment {

    protected String TAG = this.getClass().getSimpleName();
    protected PairActivity mPairActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPairActivity = (PairActivity) getActivity();
    }

}
