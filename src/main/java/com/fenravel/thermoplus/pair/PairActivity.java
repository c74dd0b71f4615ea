/*
 * Runs the pairing flow: after a 2000 ms delay it starts a Bluetooth LE scan, parses
 * advertisements from devices with the expected name, and swaps fragments in the container as the
 * flow moves between scanning, pairing, the discover list and the finished screen. The scan
 * callback fills foundDeviceList and per-device readings, then either auto-pairs when a confirm
 * packet arrives or, in discover mode, leaves the choice to a tap in PairingDiscoverFragment.
 * pairSuccess stores the device and a new Session through the application object. The flags
 * isFound and pairUsingDiscover steer which path the callback takes.
 */
package com.fenravel.thermoplus.pair;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.MyApplication;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PairActivity extends BaseActivity {

    @BindView(R.id.container)
    FrameLayout container;
    /**
     * Every scan start and stop goes through this adapter with the same callback object, so
     * stopLeScan matches the scan that startLeScan began.
     */
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private int battery;
    /**
     * Devices seen in this scan, searched by MAC ignoring case; created in onCreate before the
     * delayed scan can start, and shared with the discover adapter as its data.
     */
    private List<Device> foundDeviceList;

    /**
     * Scratch values for the packet being parsed: each packet overwrites them and copies them into
     * the matching Device, so they only hold the last parsed packet.
     */
    private long startTime;
    private float currentTemperature;
    private long currentTempDeviceRuntime;
    private float currentHumidity;
    private float highestTemperature;
    private long highestTempDeviceRuntime;
    private long highestTemperatureTime;
    private float lowestTemperature;
    private long lowestTempDeviceRuntime;
    private long lowestTemperatureTime;

    /**
     * The system calls this for each advertisement off the UI thread, so list changes and fragment
     * work are posted with runOnUiThread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                    // Advertisements without a name are dropped before the name comparison, which
                    // would otherwise throw on null.
                    if (device.getName() == null) {
                        return;
                    }
                    if (device.getName().equals(Const.DEVICE_NAME)) {

                        Log.i(TAG, "onLeScan: name: " + device.getName());

                        // Hex dump for the log only: each byte is masked to 0..255 and padded to
                        // two digits, e.g. byte -1 gives " ff" and byte 5 gives " 05".
                        String recordHex = "";
                        for (byte b : scanRecord) {
                            recordHex += " " + ((Integer.toHexString(b & 0xFF)).length() == 2 ? "" : "0") + Integer.toHexString(b & 0xFF);
                        }

                        final String deviceMac = device.getAddress();

                        Log.d(TAG, "onLeScan: scanRecord: " + recordHex);

                        // Devices already saved in the application list are ignored here, so a
                        // paired device is not offered or paired again.
                        if (isDeviceExist(deviceMac)) {
                            return;
                        }
                        final int startIndex = Utils.getCustomDataStartIndex(scanRecord);
                        // A negative index means no custom data block was found; the type byte at
                        // startIndex + 2 must also lie inside the record, or the device is logged
                        // and skipped.
                        if (startIndex < 0 || startIndex + 2 >= scanRecord.length) {
                            Log.e(TAG, "onLeScan: ", new Exception("unavailable device: " + device.getName() + ": " + deviceMac));
                            return;
                        }

                        final Device deviceEntity;
                        // A MAC seen earlier in this scan reuses its Device, so later packets
                        // update the same entry; a new MAC is only accepted when its first packet
                        // starts with 0x15 or 0x13, and other packets from unknown devices are
                        // dropped.
                        int devicePosition = getDevicePosition(deviceMac);
                        if (devicePosition >= 0) {
                            deviceEntity = foundDeviceList.get(devicePosition);
                        } else {
                            if (scanRecord[startIndex] == 0x15 || scanRecord[startIndex] == 0x13) {
                                deviceEntity = new Device(deviceMac);
                                // The byte two past startIndex picks the type: 1 and any unlisted
                                // value give temperature only, 0x10 and 0x11 add humidity, and
                                // 0x11 maps to the _LCD type.
                                switch (scanRecord[startIndex + 2]) {
                                    case 1:
                                        deviceEntity.setDeviceType(Device.DEVICE_TYPE_TEMPERATURE);
                                        break;
                                    case 0x10:
                                        deviceEntity.setDeviceType(Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY);
                                        break;
                                    case 0x11:
                                        deviceEntity.setDeviceType(Device.DEVICE_TYPE_TEMPERATURE_AND_HUMIDITY_LCD);
                                        break;
                                    default:
                                        deviceEntity.setDeviceType(Device.DEVICE_TYPE_TEMPERATURE);
                                        break;
                                }
                                // The discover adapter reads the list on the UI thread, so it is
                                // changed there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        foundDeviceList.add(deviceEntity);

                                        // The adapter is only told about the new row while
                                        // discover mode is on; otherwise the list grows without
                                        // notice and a newly built adapter reads its size
                                        // directly.
                                        if (pairUsingDiscover) {
                                            pairingDiscoverFragment.getDeviceDiscoverAdapter().notifyItemInserted(foundDeviceList.size() - 1);
                                        }
                                    }
                                });
                            } else {
                                return;
                            }
                        }

                        //real time data
                        if (scanRecord[startIndex] == 0x15 || scanRecord[startIndex] == 0x13) {
                            // Humidity packets carry two more bytes, so the length needed from
                            // startIndex is 22 with humidity (runtime at 18..21) and 20 without
                            // (runtime at 16..19); shorter records are dropped before any field is
                            // parsed.
                            boolean hasHumidity = scanRecord[startIndex + 2] == 0x10 || scanRecord[startIndex + 2] == 0x11;
                            if (startIndex + (hasHumidity ? 22 : 20) > scanRecord.length) {
                                return;
                            }
                            battery = Utils.littleEndianDataParse(scanRecord, startIndex + 12, 2);
                            // Temperature and humidity are signed little-endian values in
                            // sixteenths, e.g. raw 0x0190 = 400 gives 25.0; battery is stored as
                            // the raw unsigned value.
                            currentTemperature = Utils.littleEndianDataParseHaveSign(scanRecord, startIndex + 14, 2) / 16f;
                            if (scanRecord[startIndex + 2] == 0x10 || scanRecord[startIndex + 2] == 0x11) {
                                //humidity data
                                currentHumidity = Utils.littleEndianDataParseHaveSign(scanRecord, startIndex + 16, 2) / 16f;
                                currentTempDeviceRuntime = Utils.littleEndianDataParse(scanRecord, startIndex + 18, 4);
                            } else {
                                currentHumidity = 0;
                                currentTempDeviceRuntime = Utils.littleEndianDataParse(scanRecord, startIndex + 16, 4);
                            }

                            // The runtime counter is in seconds since the device started, so the
                            // start is back-dated from now, e.g. runtime 3600 gives a start one
                            // hour ago. The later checks for a non-zero start time rely on this
                            // step having run.
                            startTime = System.currentTimeMillis() - currentTempDeviceRuntime * 1000;
                            deviceEntity.setStartTime(startTime);
                            deviceEntity.setRecentTemp(currentTemperature);
                            deviceEntity.setRecentHumidity(currentHumidity);
                            deviceEntity.setRecentTempTime(System.currentTimeMillis());
                            deviceEntity.setBattery(battery);
                            Log.i(TAG, "onLeScan: battery: " + battery + ", currentTemperature: " + currentTemperature + ", currentTempDeviceRuntime: " + currentTempDeviceRuntime);
                        } else if (scanRecord[startIndex] == 0x17 && deviceEntity.getStartTime() != 0 && startIndex + 24 <= scanRecord.length) {//highest/lowest temperature data
                            highestTemperature = Utils.littleEndianDataParseHaveSign(scanRecord, startIndex + 12, 2) / 16f;
                            highestTempDeviceRuntime = Utils.littleEndianDataParse(scanRecord, startIndex + 14, 4);
                            lowestTemperature = Utils.littleEndianDataParseHaveSign(scanRecord, startIndex + 18, 2) / 16f;
                            lowestTempDeviceRuntime = Utils.littleEndianDataParse(scanRecord, startIndex + 20, 4);

                            // Runtime seconds become wall-clock millis from the stored start, e.g.
                            // start S and runtime 600 give S + 600000.
                            highestTemperatureTime = deviceEntity.getStartTime() + highestTempDeviceRuntime * 1000;
                            lowestTemperatureTime = deviceEntity.getStartTime() + lowestTempDeviceRuntime * 1000;
                            deviceEntity.setHighestTemp(highestTemperature);
                            deviceEntity.setHighestTempTime(highestTemperatureTime);
                            deviceEntity.setLowestTemp(lowestTemperature);
                            deviceEntity.setLowestTempTime(lowestTemperatureTime);
                            Log.i(TAG, "onLeScan: HighestTemperature: " + highestTemperature + ", HighestTemperatureTime: " + highestTempDeviceRuntime + ", lowestTemperature: " + lowestTemperature + ", lowestTemperatureTime: " + lowestTempDeviceRuntime);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Posted for every accepted packet but acts once, since isFound is
                                // only read and set on the UI thread: the first one switches to
                                // the pairing screen, which also leaves discover mode.
                                if (!isFound) {
                                    //start pair when discover
                                    pairDevice();
                                    isFound = true;
                                }
                            }
                        });

                        // Auto-pairing needs a confirm packet, a start time from an earlier
                        // real-time packet, and discover mode being off; in discover mode the
                        // choice is left to a tap on the list.
                        if (Utils.isConfirmPkg(scanRecord, startIndex) && deviceEntity.getStartTime() != 0 && !pairUsingDiscover) {
                            Log.e(TAG, "onLeScan:starttime " + deviceEntity.getStartTime());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pairSuccess(deviceEntity);
                                }
                            });
                        } else {
                            Log.e(TAG, "onLeScan: " + Utils.isConfirmPkg(scanRecord, startIndex));
                            Log.e(TAG, "onLeScan: " + deviceEntity.getStartTime());
                            Log.e(TAG, "onLeScan: " + !pairUsingDiscover);
                        }

                    }
                }

            };

    private PairingDiscoverFragment pairingDiscoverFragment;
    private boolean isFound = false;
    private boolean pairUsingDiscover = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: ");
        setContentView(R.layout.activity_pair);
        ButterKnife.bind(this);
        checkBluetoothPermission();
        foundDeviceList = new ArrayList<>();
        getSupportFragmentManager().beginTransaction().add(R.id.container, new ScanningFragment()).commit();
        handler.postDelayed(scanRunnable, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This drops the delayed scan start if the activity is destroyed before the 2000 ms
        // elapse, and stops a scan that is running.
        handler.removeCallbacks(scanRunnable);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the scan after the default back handling, which normally finishes the activity.
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    private Handler handler = new Handler();

    /**
     * Posted once from onCreate with a 2000 ms delay; showPrepare and onDestroy remove it if it
     * has not run yet.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
    };

    /**
     * Restarts scanning at once, without the 2000 ms delay; isFound keeps its value, so if the
     * pairing screen was already shown a later packet does not switch to it again.
     */
    public void scanDevice() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new ScanningFragment()).commit();
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }


    /**
     * Stops scanning and shows the tips on waking the thermometer.
     */
    public void showPrepare() {
        // Removing the pending start keeps the delayed scan from beginning behind the tips screen.
        handler.removeCallbacks(scanRunnable);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PrepareFragment()).commit();
    }

    /**
     * A missing application object or device list counts as existing, so the callback then drops
     * every packet and pairSuccess returns without saving.
     */
    private boolean isDeviceExist(String deviceMac) {
        if (myApplication == null) {
            return true;
        }
        if (myApplication.getDeviceList() == null) {
            return true;
        }
        for (Device device : myApplication.getDeviceList()) {
            if (device.getDeviceMac().toLowerCase().equals(deviceMac.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search by MAC ignoring case; -1 when absent or when the list is not yet created.
     */
    private int getDevicePosition(String deviceMac) {
        if (foundDeviceList == null) {
            return -1;
        }
        for (int i = 0; i < foundDeviceList.size(); i++) {
            if (foundDeviceList.get(i).getDeviceMac().toLowerCase().equals(deviceMac.toLowerCase())) {
                return i;
            }
        }
        return -1;
    }

    public void pairDevice() {
        // Leaving discover mode re-enables auto-pairing from confirm packets and stops row
        // notifications to the discover adapter.
        pairUsingDiscover = false;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PairingFragment()).commit();
    }

    public void cancelPair() {
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // The scan is stopped first, then the shared list is emptied and the activity closes.
        foundDeviceList.clear();
        finish();
    }

    public void pairSuccess(Device deviceEntity) {
        // Confirm packets that arrived before the first pairSuccess ran find the device already
        // added. Scanning stops so that no later ones arrive.
        if (isDeviceExist(deviceEntity.getDeviceMac())) {
            return;
        }
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // Defaults are set before the Session is built because its constructor reads them back
        // from the device, so the session gets the empty name and default presets. The id returned
        // by addSession is stored on the device before it is added, linking the two; position is
        // the current time in millis. Any exception here is printed and the finished screen is
        // still shown.
        try {
            deviceEntity.setImgName(Const.DEVICE_IMAGE_NAME_DEFAULT);
            deviceEntity.setName("");
            deviceEntity.setLocationID(myApplication.getFilterLocationID());
            deviceEntity.setPresetHighest(Const.DEFAULT_PRESET_HIGHEST);
            deviceEntity.setPresetLowest(Const.DEFAULT_PRESET_LOWEST);
            Session insertSession = new Session(deviceEntity.getStartTime(), deviceEntity.getHighestTemp(), deviceEntity.getHighestTempTime(),
                    deviceEntity.getLowestTemp(), deviceEntity.getLowestTempTime(), deviceEntity.getTempType(), deviceEntity.getName(), deviceEntity.getLocation(),
                    deviceEntity.getPresetHighest(), deviceEntity.getPresetLowest(), deviceEntity.getImgName(), deviceEntity.getDeviceType());
            long sessionID = myApplication.addSession(insertSession);
            deviceEntity.setPosition(System.currentTimeMillis());
            deviceEntity.setSessionID(sessionID);
            MyApplication.getInstance().addDevice(deviceEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new PairFinishedFragment()).commit();
    }

    public void finishedPair() {
        // Starts CurrentActivity and closes this one so back does not return to pairing.
        startActivity(new Intent(PairActivity.this, CurrentActivity.class));
        finish();
    }

    public void addDeviceUsingDiscover() {
        pairUsingDiscover = true;
        // One instance is kept and reused so notifyItemInserted in the callback reaches the
        // fragment on screen; its adapter is rebuilt whenever its view is created, always over the
        // same list.
        if (pairingDiscoverFragment == null) {
            pairingDiscoverFragment = new PairingDiscoverFragment();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.container, pairingDiscoverFragment).commit();
    }

    /**
     * Returns the live list rather than a copy; PairingDiscoverFragment builds its adapter over
     * it.
     */
    public List<Device> getFoundDeviceList() {
        return foundDeviceList;
    }
}
