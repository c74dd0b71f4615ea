/*
 * Shows the devices found by the current scan as a vertical list, sharing PairActivity's
 * found-device list with its adapter so rows added by the scan callback appear here. Tapping a row
 * pairs that device through PairActivity.pairSuccess; the top-right button cancels pairing.
 */
package com.fenravel.thermoplus.pair;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;

import java.util.List;

public class PairingDiscoverFragment extends BasePairFragment {

    @BindView(R.id.rvDevice)
    RecyclerView rvDevice;
    Unbinder unbinder;

    private List<Device> devices;
    private DeviceDiscoverAdapter deviceDiscoverAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pairing_discover, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Order matters: initData fetches the shared list that initAdapter wraps, and both run on
        // each view creation, so a new adapter replaces the old one whenever the view is rebuilt.
        initData();
        initAdapter();

        rvDevice.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rvDevice.setAdapter(deviceDiscoverAdapter);

        return view;
    }

    private void initData() {
        devices = mPairActivity.getFoundDeviceList();
    }

    private void initAdapter() {
        deviceDiscoverAdapter = new DeviceDiscoverAdapter(devices);
        deviceDiscoverAdapter.setOnItemClickListener(new DeviceDiscoverAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                Log.i(TAG, "onItemClick: " + pos);
                // The position indexes the same list the adapter shows, so the tapped row maps to
                // its Device.
                mPairActivity.pairSuccess(devices.get(pos));
            }
        });
    }


    public DeviceDiscoverAdapter getDeviceDiscoverAdapter() {
        return deviceDiscoverAdapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references made by bind in onCreateView; the fragment instance itself
        // stays held by PairActivity for reuse.
        unbinder.unbind();
    }

    @OnClick(R.id.tvRight)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.tvRight) {
            mPairActivity.cancelPair();
        }
    }

    @OnClick(R.id.tvRight)
    public void onViewClicked() {
    }

}
