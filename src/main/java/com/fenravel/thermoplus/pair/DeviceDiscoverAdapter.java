/*
 * Shows discovered devices in a RecyclerView, one row per list entry labelled with the device MAC,
 * and passes row clicks with their adapter position to a listener the owner sets. The list is held
 * by reference, so entries the owner adds show up once it calls a notify method.
 */
package com.fenravel.thermoplus.pair;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;

import java.util.List;

public class DeviceDiscoverAdapter extends RecyclerView.Adapter {

    private static final String TAG = "DeviceAdapter";

    /**
     * Same list object the constructor received, kept without copying, so outside changes must be
     * followed by a notify call on the UI thread before the RecyclerView sees them.
     */
    private List<Device> devices;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public DeviceDiscoverAdapter(List<Device> devices) {
        this.devices = devices;
    }

    public List<Device> getData() {
        return devices;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_discover_item, parent, false);
        return new DeviceDiscoverViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.i(TAG, "onBindViewHolder: " + position);
        final Device device = devices.get(position);
        DeviceDiscoverViewHolder viewHolder = (DeviceDiscoverViewHolder) holder;
        // The MAC is upper-cased for display only; the value stored in the Device is left as it
        // is.
        viewHolder.tvName.setText("ThermoBeacon " + device.getDeviceMac().toUpperCase());
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    public class DeviceDiscoverViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvName;

        public DeviceDiscoverViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A listener must be set before the first click; with none, this dereference throws
            // NullPointerException.
            itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    public interface OnItemClickListener {

        public void onItemClick(View view, int pos);
    }

    private OnItemClickListener itemClickListener;
}
