/*
 * Gives location fragments a typed reference to their host, cast in onCreate; hosting them in any
 * other activity throws ClassCastException.
 */
package com.fenravel.thermoplus.thermometer.location;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenravel.thermoplus.BaseFragment;

public class BaseLocationFragment extends BaseFragment {
    protected LocationActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (LocationActivity) getActivity();
    }
}
