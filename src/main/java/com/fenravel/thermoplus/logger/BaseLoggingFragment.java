/*
 * Gives logging fragments a typed handle to their host: onCreate casts the activity to
 * LoggingActivity, so placing this fragment in any other activity throws ClassCastException.
 */
package com.fenravel.thermoplus.logger;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenravel.thermoplus.BaseFragment;

public class BaseLoggingFragment extends BaseFragment {
    protected LoggingActivity mActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (LoggingActivity) getActivity();
    }
}
