/*
 * Binds a list of `Device` records to cards in a `RecyclerView` and lets the user reorder those
 * cards by dragging. Rows whose device type reports humidity get a larger card that adds humidity,
 * dew point and heat index. Every other row gets the temperature-only card. Each bind colours the
 * readings by freshness and by the device's preset limits, and loads the device photo from app
 * storage. Drag callbacks from `ItemTouchHelperCallback` swap the entries in the shared list, swap
 * their stored `position` values and save both devices through `MyApplication`.
 */
package com.fenravel.thermoplus.current;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenravel.thermoplus.MyApplication;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {

    private static final String TAG = "DeviceAdapter";
    /**
     * This is the caller's list, held by reference. `getData` returns the same object, so swaps
     * made while dragging are visible to whoever passed the list in.
     */
    private List<Device> listDevice;
    private Context mContext;

    /**
     * Receives taps on the preset, temperature and camera areas of each card. It must be set
     * before any of those areas is tapped.
     */
    private OnItemClickListener itemClickListener;

    public List<Device> getData() {
        return listDevice;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }


    /**
     * Caches the views of the temperature-only card. The humidity card subclasses it, so
     * `onBindViewHolder` can cast any holder to this type. All three click areas share one
     * listener and report the view tapped together with the holder's current adapter position.
     */
    public class DeviceTemperatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView tvDeviceName, tvLastTempInterger, tvLastTempDecimal, tvLastTempUnit, tvHighestTemp,
                tvHighestTempTime, tvLowestTemp, tvLowestTempTime, vPoint, tvDeviceLocation, tvExpired, tvPreset;
        public ImageView ivDevice, ivBattery, ivDeviceLocation;

        public DeviceTemperatureViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLastTempInterger = itemView.findViewById(R.id.tvLastTempInterger);
            tvLastTempDecimal = itemView.findViewById(R.id.tvLastTempDecimal);
            tvLastTempUnit = itemView.findViewById(R.id.tvLastTempUnit);
            tvHighestTemp = itemView.findViewById(R.id.tvHighestTemp);
            tvHighestTempTime = itemView.findViewById(R.id.tvHighestTempTime);
            tvLowestTemp = itemView.findViewById(R.id.tvLowestTemp);
            tvLowestTempTime = itemView.findViewById(R.id.tvLowestTempTIme);
            tvDeviceName = itemView.findViewById(R.id.tvDeviceName);
            tvExpired = itemView.findViewById(R.id.tvExpired);
            vPoint = itemView.findViewById(R.id.vPoint);
            tvDeviceLocation = itemView.findViewById(R.id.tvDeviceLocation);
            tvPreset = itemView.findViewById(R.id.tvPreset);
            ivDevice = itemView.findViewById(R.id.ivDevice);
            ivBattery = itemView.findViewById(R.id.ivBattery);
            ivDeviceLocation = itemView.findViewById(R.id.ivDeviceLocation);

            // The asset font is loaded again for each holder created, not for each bind. It is
            // applied only to the large current-reading text.
            Typeface typeface= Typeface.createFromAsset(mContext.getAssets(),"DIN-MEDIUM.OTF");
            tvLastTempInterger.setTypeface(typeface);
            tvLastTempDecimal.setTypeface(typeface);
            tvLastTempUnit.setTypeface(typeface);

            // The three tap targets report through the same `onClick`. A listener tells them apart
            // by the id of the view passed to `onItemClick`.
            itemView.findViewById(R.id.flPresetInfo).setOnClickListener(this);
            itemView.findViewById(R.id.clTempInfo).setOnClickListener(this);
            itemView.findViewById(R.id.vCamera).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, getAdapterPosition());
        }

    }

    /**
     * Adds the humidity views on top of every temperature view. Binding therefore fills the shared
     * fields first and then the humidity ones.
     */
    public class DeviceTemperatureAndHumidityViewHolder extends DeviceTemperatureViewHolder {

        public TextView tvLastHumidityInterger, tvLastHumidityDecimal, tvLastHumidityUnit,
                tvDewPointValue, tvHeatIndexValue;

        public DeviceTemperatureAndHumidityViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLastHumidityInterger = itemView.findViewById(R.id.tvLastHumidityInterger);
            tvLastHumidityDecimal = itemView.findViewById(R.id.tvLastHumidityDecimal);
            tvLastHumidityUnit = itemView.findViewById(R.id.tvLastHumidityUnit);
            tvDewPointValue = itemView.findViewById(R.id.tvDewPointValue);
            tvHeatIndexValue = itemView.findViewById(R.id.tvHeatIndexValue);

            Typeface typeface= Typeface.createFromAsset(mContext.getAssets(),"DIN-MEDIUM.OTF");
            tvLastHumidityInterger.setTypeface(typeface);
            tvLastHumidityDecimal.setTypeface(typeface);
            tvLastHumidityUnit.setTypeface(typeface);
        }

        @Override
        public void onClick(View v) {
            itemClickListener.onItemClick(v, getAdapterPosition());
        }

    }

    /**
     * Reorders the list and the stored ordering together. For example, if A sits at 0 with
     * position 5 and B sits at 1 with position 7, the list becomes [B, A], then B takes 5 and A
     * takes 7. The saved positions then sort in the same order as the new rows.
     */
    @Override
    public void onItemMove(RecyclerView.ViewHolder fromViewHolder, RecyclerView.ViewHolder toViewHolder) {
        int fromPosition = fromViewHolder.getAdapterPosition();
        int toPosition = toViewHolder.getAdapterPosition();
        Collections.swap(listDevice, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // These reads come after the swap, so `fromDevice` is the device now sitting at
        // `fromPosition`. Because the exchange of positions is symmetric, the outcome is the same
        // either way.
        Device fromDevice = listDevice.get(fromPosition);
        Device toDevice = listDevice.get(toPosition);
        long tmp = fromDevice.getPosition();
        fromDevice.setPosition(toDevice.getPosition());
        toDevice.setPosition(tmp);
        // Both devices are saved on every move step, so an order that was dragged but not yet
        // finished is already stored.
        MyApplication.getInstance().updateDevice(fromDevice);
        MyApplication.getInstance().updateDevice(toDevice);
    }

    /**
     * Left empty because the callback registers no swipe directions.
     */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void onItemSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state, which here is a drag, shows the pressed background. The idle call
        // from the helper arrives with a null holder, and this check keeps that null from being
        // used.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.around_corner_pressed));
        }
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        // Restores the normal card background once the helper has finished with the row.
        viewHolder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.around_corner));
    }

    /**
     * Keeps the list by reference and does not copy it.
     */
    public DeviceAdapter(List<Device> listDevice, Context mContext) {
        this.listDevice = listDevice;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // device types 3 and 7 report humidity as well
        if (viewType == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY || viewType == Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.device_temperature_humidity_item, viewGroup, false);
            return new DeviceTemperatureAndHumidityViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.device_temperature_item, viewGroup, false);
            return new DeviceTemperatureViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the raw device type, and `onCreateViewHolder` uses it to pick the
        // humidity layout or the plain one.
        return listDevice.get(position).getDeviceType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // This cast works for both layouts because the humidity holder extends this class.
        DeviceTemperatureViewHolder holder = (DeviceTemperatureViewHolder) viewHolder;

        // Skips binding if the list has shrunk and no notify has been sent yet.
        if (position >= listDevice.size()) return;

        Device d = listDevice.get(position);
        long nowTime = System.currentTimeMillis();

        // Any exception thrown while binding is printed, and the rest of the row keeps whatever
        // the recycled view showed before.
        try {
            holder. tvDeviceName.setText(d.getName());
            if (d.getExpiredTime() != 0) {
                // Whole days since the start, by integer division. For example, 10.6 days of
                // milliseconds becomes "10 days".
                holder.tvExpired.setText((int)((nowTime - d.getStartTime()) / (1000L * 60 * 60 * 24)) + " days");
                // Fraction of the lifetime used, with `expiredTime` in days. For example, 12 days
                // elapsed with `expiredTime` 30 gives 0.4.
                float usedRatio = (nowTime - d.getStartTime()) / (d.getExpiredTime() * 3600 * 1000L * 24.0f);
                Log.i(TAG, "onBindViewHolder: " + usedRatio + ", " + Utils.time2PeriodDHM(nowTime - d.getStartTime()) + ", " + Utils.time2PeriodDHM(d.getExpiredTime() * 60 * 1000L * 60 * 24L));
                // Below half is normal, from half up to under one is a warning, and one or more is
                // out of range. With the ratio 0.4 from above, the text is the normal colour.
                if (usedRatio < 0.5) {
                    holder.tvExpired.setTextColor(mContext.getResources().getColor(R.color.expiredNormal));
                } else if (usedRatio < 1) {
                    holder.tvExpired.setTextColor(mContext.getResources().getColor(R.color.expiredWarning));
                } else {
                    holder.tvExpired.setTextColor(mContext.getResources().getColor(R.color.expiredOutOfRange));
                }
            }else {
                holder.tvExpired.setText("");
            }
            // The dot appears only when the device has an expiry and a non-empty name.
            if (d.getExpiredTime() == 0 || d.getName().equals("")) {
                holder.vPoint.setVisibility(View.GONE);
            } else {
                holder.vPoint.setVisibility(View.VISIBLE);
            }
            holder.tvDeviceLocation.setText(d.getLocation());
            if (d.getLocation().equals("")) {
                holder.ivDeviceLocation.setVisibility(View.INVISIBLE);
            } else {
                holder.ivDeviceLocation.setVisibility(View.VISIBLE);
            }
            // Staleness wins over range: a reading more than 60 seconds old is grey even if it
            // lies outside the presets. Otherwise a limit counts only when its flag bit is set in
            // `tempType`.
            if (nowTime - d.getRecentTempTime() > 60 * 1000) {
                holder.tvLastTempInterger.setTextColor(mContext.getResources().getColor(R.color.tempOffline));
                holder.tvLastTempDecimal.setTextColor(mContext.getResources().getColor(R.color.tempOffline));
                holder.tvLastTempUnit.setTextColor(mContext.getResources().getColor(R.color.tempOffline));
            } else if (((d.getTempType() & Device.HAVE_LOWEST) == Device.HAVE_LOWEST && d.getRecentTemp() < d.getPresetLowest()) ||
                    ((d.getTempType() & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST && d.getRecentTemp() > d.getPresetHighest())) {
                holder.tvLastTempInterger.setTextColor(mContext.getResources().getColor(R.color.tempOutOfRange));
                holder.tvLastTempDecimal.setTextColor(mContext.getResources().getColor(R.color.tempOutOfRange));
                holder.tvLastTempUnit.setTextColor(mContext.getResources().getColor(R.color.tempOutOfRange));
            } else {
                holder.tvLastTempInterger.setTextColor(mContext.getResources().getColor(R.color.tempNormal));
                holder.tvLastTempDecimal.setTextColor(mContext.getResources().getColor(R.color.tempNormal));
                holder.tvLastTempUnit.setTextColor(mContext.getResources().getColor(R.color.tempNormal));
            }
            // The integer and decimal parts are drawn in separate views. The unit view keeps
            // whatever text its layout gives it.
            holder.tvLastTempInterger.setText(Utils.getIntegerPart(d.getRecentTemp()));
            holder.tvLastTempDecimal.setText(Utils.getDecimalPart(d.getRecentTemp()));
            // Summarises the active temperature and humidity limits into one string for the card.
            holder.tvPreset.setText(Utils.getDevicePresetValueStr(mContext, d.getTempType(), d.getPresetHighest(), d.getPresetLowest(), d.getHumidityType(), d.getPresetHighestHumidity(), d.getPresetLowestHumidity()));
            if (viewHolder instanceof DeviceTemperatureAndHumidityViewHolder) {
                DeviceTemperatureAndHumidityViewHolder vh = (DeviceTemperatureAndHumidityViewHolder) holder;
                // Uses the temperature timestamp to decide staleness, so humidity goes grey
                // together with temperature.
                if (nowTime - d.getRecentTempTime() > 60 * 1000) {
                    vh.tvLastHumidityInterger.setTextColor(mContext.getResources().getColor(R.color.tempOffline));
                    vh.tvLastHumidityDecimal.setTextColor(mContext.getResources().getColor(R.color.tempOffline));
                    vh.tvLastHumidityUnit.setTextColor(mContext.getResources().getColor(R.color.tempOffline));
                } else if (((d.getHumidityType() & Device.HAVE_LOWEST) == Device.HAVE_LOWEST && d.getRecentHumidity() < d.getPresetLowestHumidity()) ||
                        ((d.getHumidityType() & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST && d.getRecentHumidity() > d.getPresetHighestHumidity())) {
                    vh.tvLastHumidityInterger.setTextColor(mContext.getResources().getColor(R.color.tempOutOfRange));
                    vh.tvLastHumidityDecimal.setTextColor(mContext.getResources().getColor(R.color.tempOutOfRange));
                    vh.tvLastHumidityUnit.setTextColor(mContext.getResources().getColor(R.color.tempOutOfRange));
                } else {
                    vh.tvLastHumidityInterger.setTextColor(mContext.getResources().getColor(R.color.tempNormal));
                    vh.tvLastHumidityDecimal.setTextColor(mContext.getResources().getColor(R.color.tempNormal));
                    vh.tvLastHumidityUnit.setTextColor(mContext.getResources().getColor(R.color.tempNormal));
                }
                vh.tvLastHumidityInterger.setText(Utils.getHumidityIntegerPart(d.getRecentHumidity()));
                vh.tvLastHumidityDecimal.setText(Utils.getHumidityDecimalPart(d.getRecentHumidity()));
                // -1000 and 1000 mean no extremes are recorded yet. In that case dew point and
                // heat index are both shown as N/A.
                if (d.getHighestTemp() == -1000 || d.getLowestTemp() == 1000) {
                    vh.tvDewPointValue.setText("N/A");
                    vh.tvHeatIndexValue.setText("N/A");
                }else {
                    float tc = d.getRecentTemp();
                    float tf = Utils.c2f(tc);
                    float h = d.getRecentHumidity();
                    // Magnus-form dew point, computed only for current temperatures strictly
                    // between 0 and 60 °C. For example, 25 °C at 50% gives alpha ≈ 0.950 and a dew
                    // point of about 13.8 °C.
                    if (tc > 0 && tc < 60) {
                        float alpha = (float)(17.27f * tc / (237.7f + tc) + Math.log(h / 100f));
                        float tdc = 237.7f * alpha / (17.27f - alpha);
                        vh.tvDewPointValue.setText(Utils.showTempWithUnit(tdc));
                    } else {
                        vh.tvDewPointValue.setText("N/A");
                    }
                    // Heat index is computed only above 80 °F and above 40% humidity. Outside that
                    // range the card shows N/A.
                    if (!(tf > 80 && h > 40)) {
                        vh.tvHeatIndexValue.setText("N/A");
                    } else {
                        // Polynomial in Fahrenheit and relative humidity. The result is in
                        // Fahrenheit.
                        double HI = -42.379 + 2.04901523 * tf + 10.14333127 * h - 0.22475541 * tf * h - Math.pow(10,-3) * 6.83783 * Math.pow(tf, 2) - Math.pow(10, -2) * 5.481717 * Math.pow(h, 2) + Math.pow(10, -3) * 1.22874 * Math.pow(tf, 2) * h + Math.pow(10, -4) * 8.5282 * tf * Math.pow(h, 2) - Math.pow(10, -6) * 1.99 * Math.pow(tf, 2) * Math.pow(h, 2);
                        // Converts the result back to Celsius before it is formatted like the
                        // other temperatures.
                        float hic = Utils.f2c((float)HI);
                        vh.tvHeatIndexValue.setText(Utils.showTempWithUnit(hic));
                    }
                }
            }
            // Uses the same sentinels as the humidity block. Both extremes and their times show
            // dashes in the offline colour.
            if (d.getHighestTemp() == -1000 || d.getLowestTemp() == 1000) {
                holder.tvHighestTemp.setTextColor(mContext.getResources().getColor(R.color.tempOffline));
                holder. tvLowestTemp.setTextColor(mContext.getResources().getColor(R.color.tempOffline));
                holder. tvHighestTemp.setText("——");
                holder.tvHighestTempTime.setText("——");
                holder. tvLowestTemp.setText("——");
                holder.tvLowestTempTime.setText("——");
            } else {
                // The recorded highest and lowest values are each checked against the same preset
                // limits as the current reading.
                if (((d.getTempType() & Device.HAVE_LOWEST) == Device.HAVE_LOWEST && d.getHighestTemp() < d.getPresetLowest()) ||
                        ((d.getTempType() & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST && d.getHighestTemp() > d.getPresetHighest())) {
                    holder.tvHighestTemp.setTextColor(mContext.getResources().getColor(R.color.tempOutOfRange));
                } else {
                    holder.tvHighestTemp.setTextColor(mContext.getResources().getColor(R.color.tempNormal));
                }
                if (((d.getTempType() & Device.HAVE_LOWEST) == Device.HAVE_LOWEST && d.getLowestTemp() < d.getPresetLowest()) ||
                        ((d.getTempType() & Device.HAVE_HIGHEST) == Device.HAVE_HIGHEST && d.getLowestTemp() > d.getPresetHighest())) {
                    holder. tvLowestTemp.setTextColor(mContext.getResources().getColor(R.color.tempOutOfRange));
                } else {
                    holder. tvLowestTemp.setTextColor(mContext.getResources().getColor(R.color.tempNormal));
                }
                holder.tvHighestTemp.setText(Utils.showTempWithUnit(d.getHighestTemp()));
                holder.tvHighestTempTime.setText(Utils.time2HistoryTime(d.getHighestTempTime()));
                holder. tvLowestTemp.setText(Utils.showTempWithUnit(d.getLowestTemp()));
                holder.tvLowestTempTime.setText(Utils.time2HistoryTime(d.getLowestTempTime()));
            }
            // The image is read from the app files directory by imgName on every bind. A missing
            // file is caught here so the battery icon is still set, and the row shows the
            // placeholder rather than the picture of the device it showed before.
            Uri uri = Uri.parse("file://" + (new File(mContext.getFilesDir().getPath(), d.getImgName())).getPath());
            holder.ivDevice.setImageResource(R.drawable.device_photo);
            // Try-with-resources closes the stream. If the file holds data that cannot be decoded,
            // `decodeStream` returns null and the placeholder stays.
            try (InputStream inputStream = mContext.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) {
                    holder.ivDevice.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Below 2450 the low-battery icon is shown. `INVISIBLE` keeps its space in the layout,
            // so the row does not shift.
            if (d.getBattery() < 2450) {
                holder.ivBattery.setVisibility(View.VISIBLE);
            } else {
                holder.ivBattery.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The count reads the shared list, so callers must notify after changing it.
        return listDevice.size();
    }
}
