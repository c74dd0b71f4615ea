/*
 * Shows how much of the device's current session has been synced. When btnStart is tapped it scans
 * BLE advertisements and hands each one to onPackage on the UI thread. onPackage accepts only
 * packets from this device's address with one of two type bytes, and shows the advertised run
 * time. On a confirm packet it stops scanning, records a new session back-dated by that run time,
 * and shows btnDone. The restarted flag limits this to once, and onDestroy stops the scan and
 * drops pending posts.
 */
package com.fenravel.thermoplus.logger;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.current.CurrentActivity;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.Utils;

/**
 * Restarts a thermometer's log: listens to its advertisements until the user holds its button
 * (the confirm packet), then starts a new session for it.
 */
public class LoggingActivity extends BaseActivity {

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Handler handler = new Handler();
    private Device mDevice;
    private LoggingListenPkgFragment listenPkgFragment;
    private TextView btnStart;
    private TextView btnDone;
    /**
     * Set on the first confirm packet, so callbacks already queued before the scan stops return
     * early.
     */
    private boolean restarted = false;

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // Scan results are moved to the UI thread, so onPackage, the fields and the fragments
            // are only touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPackage(device.getAddress(), scanRecord);
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logging);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.logger_logger);
        btnStart = findViewById(R.id.btnStart);
        btnDone = findViewById(R.id.btnDone);
        // If the device lookup throws, the activity finishes before any code that reads mDevice
        // runs.
        try {
            mDevice = myApplication.getDeviceByMac(getIntent().getStringExtra(Const.EXTRA_NAME_DEVICE_MAC));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // The thermometer logs one record every LOGGER_INTERVAL since its start.
        long logged = (System.currentTimeMillis() - mDevice.getStartTime()) / Const.LOGGER_INTERVAL;
        int synced = myApplication.getHistoryBySessionID(mDevice.getSessionID()).size();
        LoggingProgressView progressView = findViewById(R.id.vLoggingProgress);
        // With 10 intervals logged and 7 records synced, sync is 70 and unsync is 30. min caps
        // sync at 100 when there are more records than intervals. With logged at 0, the bar is
        // left unset rather than dividing by zero.
        if (logged > 0) {
            progressView.setSync(100f * Math.min(synced, logged) / logged);
            progressView.setUnsync(100f - progressView.getSync());
        }
        showFragment(new LoggingPrepareFragment());
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button keeps the scan from being started a second time.
                btnStart.setVisibility(View.GONE);
                listenPkgFragment = new LoggingListenPkgFragment();
                showFragment(listenPkgFragment);
                bluetoothAdapter.startLeScan(mLeScanCallback);
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the one main screen, as the pairing's finished page does.
                startActivity(new Intent(LoggingActivity.this, CurrentActivity.class));
                finish();
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // commitNow applies the replacement at once, so the new fragment is in place before any
        // later packet or post uses it.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
    }

    /**
     * Shows the run time this thermometer advertises; its confirm packet starts the new log.
     */
    private void onPackage(String mac, byte[] scanRecord) {
        // A negative index means the record has no custom data block.
        int startIndex = Utils.getCustomDataStartIndex(scanRecord);
        if (restarted || !mac.equalsIgnoreCase(mDevice.getDeviceMac()) || startIndex < 0
                || (scanRecord[startIndex] != 0x15 && scanRecord[startIndex] != 0x13)) {
            return;
        }
        // The byte two places after the start picks the packet layout; humidity packets carry the
        // run-time field two bytes further on.
        boolean hasHumidity = scanRecord[startIndex + 2] == 0x10 || scanRecord[startIndex + 2] == 0x11;
        // The 4-byte field ends 22 or 20 bytes after the start. With startIndex 5 and humidity,
        // the record must be at least 27 bytes long, or reading the field would overrun the array.
        if (startIndex + (hasHumidity ? 22 : 20) > scanRecord.length) {
            return;
        }
        // The little-endian value is read as seconds and multiplied into milliseconds as a long:
        // 3600 gives 3600000, so the session starts one hour before now.
        final long runtime = Utils.littleEndianDataParse(scanRecord, startIndex + (hasHumidity ? 18 : 16), 4) * 1000L;
        listenPkgFragment.setRunTime(runtime);
        if (Utils.isConfirmPkg(scanRecord, startIndex)) {
            // The flag is set before stopping the scan so any packet still queued is ignored.
            restarted = true;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
            showFragment(new LoggingFragment());
            // Posted so the database work runs in a later main-loop message, after the
            // LoggingFragment has been committed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    startNewSession(System.currentTimeMillis() - runtime);
                    showFragment(new LoggingSuccessFragment());
                    btnDone.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * A new session for the device, carrying its temperature and humidity alarms.
     */
    private void startNewSession(long startTime) {
        // The Session is built from mDevice's getters, so the start time and extremes must be set
        // on the device first.
        mDevice.setStartTime(startTime);
        mDevice.setHighestTemp(-1000);
        mDevice.setLowestTemp(1000);
        Session session = new Session(null, mDevice.getStartTime(), mDevice.getHighestTemp(), mDevice.getHighestTempTime(),
                mDevice.getLowestTemp(), mDevice.getLowestTempTime(), mDevice.getTempType(), mDevice.getName(), mDevice.getLocation(),
                mDevice.getPresetHighest(), mDevice.getPresetLowest(), mDevice.getDeviceType(), mDevice.getHumidityType(),
                mDevice.getPresetHighestHumidity(), mDevice.getPresetLowestHumidity(), mDevice.getImgName());
        // addSession's returned id is stored on the device before updateDevice, so the saved
        // device points at the new session.
        mDevice.setSessionID(myApplication.addSession(session));
        myApplication.updateDevice(mDevice);
    }

    @Override
    protected void onDestroy() {
        // Stops the scan and removes any pending startNewSession post, so nothing runs against a
        // destroyed activity.
        bluetoothAdapter.stopLeScan(mLeScanCallback);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Read live from mDevice, so after a restart this returns the back-dated start of the new
     * session.
     */
    public long getStartTime() {
        return mDevice.getStartTime();
    }

    public int getDeviceType() {
        return mDevice.getDeviceType();
    }
}
