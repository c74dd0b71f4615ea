/*
 * Shows an empty-state screen whose single button asks the hosting `CurrentActivity` to start
 * adding a device. The host is cast when the view is created, and both the host reference and the
 * view bindings are released in `onDestroyView`.
 */
package com.fenravel.thermoplus.current;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenravel.thermoplus.R;

public class LocationDeviceEmptyFragment extends Fragment {

    private static final String TAG = "LocationDeviceEmptyFragment";
    Unbinder unbinder;
    private CurrentActivity currentActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_device_empty, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The host must be a `CurrentActivity`, or this cast throws.
        currentActivity = (CurrentActivity) getActivity();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the host reference along with the bindings, so clicks can reach the activity only
        // while the view exists.
        currentActivity = null;
        unbinder.unbind();
    }

    @OnClick(R.id.vAddDevice)
    public void onViewClicked() {
        // Handled through the binding class, which calls this method when `vAddDevice` is tapped.
        currentActivity.addDevice();
    }


}
