/*
 * Downloads the logged readings of one session from a Bluetooth LE logger, stores them through the
 * application object, then opens HistoryActivity for that session. onCreate uses stored records
 * and timestamps to choose between showing an empty view, going straight to the history, or
 * connecting. The connection runs as a chain of GATT callbacks: connect, discover services with a
 * 5-second timeout, enable notifications on ff3, ask for the record count over ff5, then request
 * records in chunks. Each completed write to ff5 queues the next chunk request through the
 * main-thread handler, while notifications on ff3 bring the records back. The callbacks share the
 * counters countAll, countUnfinished and needCount and the histories list, and destroyBluetooth
 * clears the handler queue and the connection on finish, cancel and destroy.
 */
package com.fenravel.thermoplus.history;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.MyApplication;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.History;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HistorySyncActivity extends BaseActivity {

    /**
     * Message code for a chunk request; arg1 carries the start index and arg2 the number of
     * records.
     */
    private static final int SYNC_DATA = 316;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.pbSync)
    MyProgressBar pbSync;
    @BindView(R.id.ivLoading)
    ImageView ivLoading;
    @BindView(R.id.btnRetry)
    TextView btnRetry;
    @BindView(R.id.tvPresetName)
    TextView tvPresetName;
    @BindView(R.id.tvDesc)
    TextView tvDesc;
    @BindView(R.id.vSyncFailed)
    LinearLayout vSyncFailed;
    @BindView(R.id.btnGoNext)
    TextView btnGoNext;
    @BindView(R.id.vHistoryEmpty)
    LinearLayout vHistoryEmpty;
    @BindView(R.id.vHistory)
    ConstraintLayout vHistory;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice bluetoothDevice;
    private BluetoothGatt mGatt;
    /**
     * Maximum number of records requested per sync packet
     */
    private int TEMPERATURE_LENGTH_MAX = 7;
    /**
     * Humidity loggers send two values per record, so fewer records fit in a packet: 6 header
     * bytes + 3 × 4 = 18 bytes, against 6 + 7 × 2 = 20 for temperature only, within the 20-byte
     * payload of the default ATT MTU.
     */
    private int HUMIDITY_LENGTH_MAX = 3;
    /**
     * Set in onCreate from the session's device type; caps the count byte of every chunk request.
     */
    private int lengthMax = TEMPERATURE_LENGTH_MAX;

    private String deviceMac;
    private Session mSession;

    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic ff3;
    private BluetoothGattCharacteristic ff5;

    /**
     * Total records the logger reports holding, parsed from its reply to command 0x01.
     */
    private int countAll;
    /**
     * Records not yet requested; lowered when each request write completes, not when its data
     * arrives.
     */
    private int countUnfinished;

    private List<History> histories;

    private Animation animation;
    private boolean syncFinished = false;

    private long startTime;
    private long sessionID;
    /**
     * Value of countUnfinished when the first chunk is requested, kept as the fixed denominator of
     * the progress bar.
     */
    private int countAllUnfinished;
    /**
     * Set on connection and cleared by the first onServicesDiscovered, so service setup runs once
     * per connection.
     */
    private boolean canDiscover = false;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SYNC_DATA) {
                if (mGatt != null) {
                    // Progress is the share already requested, e.g. 20 pending at the start and 13
                    // left gives 100 * 7 / 20 = 35.
                    pbSync.setProgress(100 * (countAllUnfinished - countUnfinished) / countAllUnfinished);
                    // {0x07, start index as 4 bytes little endian, count}
                    ff5.setValue(new byte[]{0x07, (byte) msg.arg1, (byte) (msg.arg1 >> 8), (byte) (msg.arg1 >> 16), (byte) (msg.arg1 >> 24), (byte) msg.arg2});
                    // E.g. start 300 (0x12C) with count 7 writes 07 2C 01 00 00 07; completion of
                    // this write reaches onCharacteristicWrite, which queues the next chunk.
                    mGatt.writeCharacteristic(ff5);
                } else {
                    Log.e(TAG, "handleMessage: ", new Exception("mGatt is Null"));
                }

            }
        }
    };
    /**
     * Copy of countAll; the record handler finishes once histories reaches this size.
     */
    private int needCount;

    /**
     * Fires 5 seconds after discovery starts unless onServicesDiscovered removes it first; it
     * drops the connection and shows the failure view.
     */
    private Runnable discoverRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "run: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mGatt != null) {
                        mGatt.disconnect();
                        if (mGatt != null) {
                            mGatt.close();
                            mGatt = null;
                        }
                    }
                    showSyncFailed();
                }
            });
        }
    };
    private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Any other status or state, including a failed connection attempt, takes the failure
            // branch below.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothGatt.STATE_CONNECTED) {
                Log.e(TAG, "onConnectionStateChange CONNECTED: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGatt != null) {
                            Log.i(TAG, "onConnectionStateChange: prepare DISCOVER");
                            canDiscover = true;
                            // Discovery and its timeout go through the same handler, so
                            // removeCallbacksAndMessages in destroyBluetooth cancels both if they
                            // are still queued.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mGatt.discoverServices();
                                }
                            });
                            handler.postDelayed(discoverRunnable, 5000);
                        }
                    }
                });
            } else {
                Log.e(TAG, "onConnectionStateChange DISCONNECTED: ");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // syncFinished is set before the deliberate disconnects in syncFinished
                        // and syncCancel, so only unexpected drops show the failure view; mGatt is
                        // closed but kept, and connectDevice closes it again before a retry.
                        if (!syncFinished) {
                            showSyncFailed();
                            if (mGatt != null) {
                                mGatt.close();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            Log.i(TAG, "onServicesDiscovered: ");
            // Removed first so the timeout cannot fire even when this callback returns early
            // below.
            handler.removeCallbacks(discoverRunnable);
            if (status != BluetoothGatt.GATT_SUCCESS || mGatt == null || mGattCallback == null) {
                return;
            }

            // A second discovery result for the same connection is ignored.
            if (!canDiscover) {
                return;
            }
            canDiscover = false;
            gattService = mGatt.getService(Const.FFF_SERVICE);
            if (gattService == null) {
                return;
            }
            ff3 = gattService.getCharacteristic(Const.FFF_3);
            ff5 = gattService.getCharacteristic(Const.FFF_5);
            // Without the service or both characteristics nothing more is sent, and the screen
            // stays in its syncing state.
            if (ff3 == null || ff5 == null) {
                return;
            }

            // Notifications need both the local flag and a write of ENABLE_NOTIFICATION_VALUE to
            // the client configuration descriptor; completion of that write in onDescriptorWrite
            // starts the protocol.
            mGatt.setCharacteristicNotification(ff3, true);
            BluetoothGattDescriptor descriptor = ff3.getDescriptor(Const.CLIENT_CHARACTERISTIC_CONFIG);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            mGatt.writeDescriptor(descriptor);

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicRead: ");
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.i(TAG, "onCharacteristicWrite value: " + Utils.byte2HexStr(characteristic.getValue()));
            byte[] data = characteristic.getValue();
            // Only 0x07 writes drive the loop; data[5] is the count just requested, so
            // countUnfinished drops by the size of that chunk.
            if (characteristic.getUuid().equals(Const.FFF_5)) {
                if (data[0] == 7) {
                    byte recordCount = data[5];
                    countUnfinished -= recordCount;
                    Log.e(TAG, "onCharacteristicWrite countUnfinished: " + countUnfinished);
                    if (countUnfinished > 0) {
                        // The next start is countAll - countUnfinished; e.g. countAll 30, 20
                        // stored, lengthMax 7: requests go 20/7, then 27/3, then stop when
                        // countUnfinished reaches 0.
                        handler.sendMessage(handler.obtainMessage(SYNC_DATA, countAll - countUnfinished, countUnfinished >= lengthMax ? lengthMax : countUnfinished));
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            byte[] data = characteristic.getValue();
            Log.i(TAG, "onCharacteristicChanged value: " + Utils.byte2HexStr(data));
            // Replies arrive as notifications on ff3 and are told apart by the command byte in
            // data[0].
            if (characteristic.getUuid().toString().equals(Const.FFF_3.toString())) {
                if (data == null || data.length == 0) {
                    return;
                }
                switch (data[0]) {
                    case 1:
                        if (data.length < 5) {
                            break;
                        }
                        // Four little-endian bytes; masking each shifted byte drops the sign bits
                        // Java adds when widening a byte, e.g. 2C 01 00 00 gives 300.
                        countAll = (data[1] & 0xFF) | ((data[2] << 8) & 0xFF00) | ((data[3] << 16) & 0xFF0000) | ((data[4] << 24) & 0xFF000000);
                        needCount = countAll;
                        Log.i(TAG, "onCharacteristicChanged allCount: " + countAll);
                        int index = histories.size();
                        Log.i(TAG, "onCharacteristicChanged size: " + index);
                        // Stored records are taken to be the logger's first index records, so only
                        // the rest are requested, starting at index.
                        countUnfinished = countAll - index;
                        if (countUnfinished <= 0) {
                            Log.e(TAG, "onCharacteristicChanged index: " + index);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    syncFinished();
                                }
                            });
                        } else {
                            countAllUnfinished = countUnfinished;
                            Log.i(TAG, "onCharacteristicChanged countUnfinished: " + countUnfinished);
                            // The first request waits 100 ms; each later one follows the completed
                            // write of the one before.
                            handler.sendMessageDelayed(handler.obtainMessage(SYNC_DATA, index, countUnfinished >= lengthMax ? lengthMax : countUnfinished), 100);
                        }
                        break;
                    case 7:
                        if (data.length < 6) {
                            break;
                        }
                        // Masked so the count reads as unsigned, 0 to 255.
                        int recordCount = data[5];
                        recordCount &= 0xFF;
                        Log.i(TAG, "onCharacteristicChanged length: " + recordCount);
                        // A reply holds recordCount 2-byte temperatures from offset 6, followed on
                        // humidity devices by as many humidity values; shorter packets are skipped
                        // whole.
                        int valuesPerRecord = (mSession.getDeviceType() & Device.DEVICE_TYPE_HUMIDITY) == Device.DEVICE_TYPE_HUMIDITY ? 2 : 1;
                        if (data.length < 6 + recordCount * 2 * valuesPerRecord) {
                            break;
                        }
                        // i counts bytes, two per record, so the same offset indexes both the
                        // temperature block and the humidity block.
                        for (int i = 0; i < recordCount * 2; i += 2) {
                            // Signed little-endian raw value in sixteenths, e.g. raw 0x0190 = 400
                            // gives 25.0.
                            float tempC = Utils.littleEndianDataParseHaveSign(data, 6 + i, 2);
                            tempC /= 16f;
                            // The timestamp is the session start plus one LOGGER_INTERVAL per
                            // record already in histories, so each time assumes records arrive in
                            // index order.
                            History history = new History(sessionID, tempC, startTime + histories.size() * Const.LOGGER_INTERVAL);
                            if ((mSession.getDeviceType() & Device.DEVICE_TYPE_HUMIDITY) == Device.DEVICE_TYPE_HUMIDITY) {
                                float humidity = Utils.littleEndianDataParseHaveSign(data, 6 + recordCount * 2 + i, 2);
                                humidity /= 16f;
                                Log.i(TAG, "onCharacteristicChanged humidity: " + humidity);
                                history.setHumidity(humidity);
                            }
                            Log.e(TAG, "onCharacteristicChanged: AddHistory index " + histories.size() + ", time " + DateFormat.format("yyyy-MM-dd HH:mm", history.getTime()));
                            myApplication.addHistory(history);
                        }
                        Log.i(TAG, "onCharacteristicChanged history size: " + histories.size());
                        // Stays on this screen until histories holds needCount entries or every
                        // chunk has been requested.
                        if (needCount != histories.size() && countUnfinished != 0) {
                            return;
                        }
                        // Posted because syncFinished touches views and starts an activity, which
                        // belong on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                syncFinished();
                            }
                        });
                        break;
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorRead: ");
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite: ");
            // The only descriptor this class writes is the one that enables ff3 notifications, so
            // this completion means replies can now arrive.
            if (descriptor.getUuid().toString().equals(Const.CLIENT_CHARACTERISTIC_CONFIG.toString())) {
                // asks for the number of logged records
                ff5.setValue(new byte[]{0x01, 0, 0, 0, 0});
                mGatt.writeCharacteristic(ff5);
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_sync);

        Log.e(TAG, "onCreate: ");
        myApplication = MyApplication.getInstance();
        syncFinished = false;

        ButterKnife.bind(this);
        tvTitle.setText(R.string.logger_logger);

        animation = AnimationUtils.loadAnimation(this, R.anim.loading_rotation);
        ivLoading.startAnimation(animation);

        // Extras missing from the intent give 0 for the start time and the session id.
        deviceMac = getIntent().getStringExtra(Const.EXTRA_NAME_DEVICE_MAC);
        startTime = getIntent().getLongExtra(Const.EXTRA_NAME_START_TIME, 0);
        sessionID = getIntent().getLongExtra(Const.EXTRA_NAME_SESSION_ID, 0);
        mSession = myApplication.getSessionBySessionID(sessionID);
        // Humidity is a bit in the device type, so other bits do not affect this test.
        if ((mSession.getDeviceType() & Device.DEVICE_TYPE_HUMIDITY) == Device.DEVICE_TYPE_HUMIDITY) {
            lengthMax = HUMIDITY_LENGTH_MAX;
        } else {
            lengthMax = TEMPERATURE_LENGTH_MAX;
        }
        Log.i(TAG, "onCreate: " + mSession);
        if (mSession.getDeviceName().equals("")) {
            tvPresetName.setVisibility(View.GONE);
        } else {
            tvPresetName.setText(mSession.getDeviceName());
        }

        // histories has to be loaded before the checks below and before any GATT callback reads
        // it.
        getHistory();
        try {
            Device device = myApplication.getDeviceByMac(deviceMac);
            // A session younger than one logging interval cannot have a record yet.
            if (System.currentTimeMillis() - mSession.getStartTime() < Const.LOGGER_INTERVAL) {
                showEmptyHistory();
                Log.i(TAG, "onCreate: 1");
            } else {
                if (histories.size() > 1) {
                    // With stored records, connect only if the newest is at least one interval old
                    // and the device sent a temperature within the last minute; otherwise show
                    // what is stored.
                    if (System.currentTimeMillis() - histories.get(histories.size() - 1).getTime() >= Const.LOGGER_INTERVAL && System.currentTimeMillis() - device.getRecentTempTime() <= 60 * 1000) {
                        initBluetooth();
                    } else {
                        syncFinished();
                    }
                } else {
                    // With at most one stored record, a device not heard from for over a minute is
                    // treated as having nothing to fetch.
                    if (System.currentTimeMillis() - device.getRecentTempTime() > 60 * 1000) {
                        showEmptyHistory();
                        Log.i(TAG, "onCreate: 2");
                    } else {
                        initBluetooth();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in this block is only printed, leaving the layout as set above.
            e.printStackTrace();
        }

    }

    private void showEmptyHistory() {
        vHistory.setVisibility(View.GONE);
        vHistoryEmpty.setVisibility(View.VISIBLE);
    }

    private void showSyncHistory() {
        vHistory.setVisibility(View.VISIBLE);
        vHistoryEmpty.setVisibility(View.GONE);
    }

    private void initBluetooth() {
        Log.e(TAG, "initBluetooth: " + mGatt);
        bluetoothDevice = bluetoothAdapter.getRemoteDevice(deviceMac);
        connectDevice();
    }

    private void connectDevice() {
        Log.e(TAG, "connectDevice: ");
        // With Bluetooth off, the failure view stays behind the system enable request, and Retry
        // connects again once Bluetooth is on.
        if (bluetoothAdapter.isEnabled()) {
            Log.e(TAG, "initBluetooth connect device: ");
            showSyncing();
            // Releases any earlier client before connectGatt creates a new one.
            if (mGatt != null) {
                mGatt.close();
            }
            // autoConnect false makes one direct connection attempt.
            mGatt = bluetoothDevice.connectGatt(HistorySyncActivity.this, false, mGattCallback);
        } else {
            showSyncFailed();
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
    }

    private void showSyncFailed() {
        vSyncFailed.setVisibility(View.VISIBLE);
        tvDesc.setText(R.string.history_sync_failed);
        ivLoading.setImageResource(R.drawable.img_sync_fail);
        ivLoading.clearAnimation();
        Log.i(TAG, "showSyncFailed size: " + histories.size());
        // Go next is offered only when there are at least two stored records spanning one logging
        // interval or more.
        if (histories.size() < 2 || histories.get(histories.size() - 1).getTime() - histories.get(0).getTime() < Const.LOGGER_INTERVAL) {
            btnGoNext.setVisibility(View.GONE);
        } else {
            btnGoNext.setVisibility(View.VISIBLE);
        }
    }

    private void showSyncing() {
        vSyncFailed.setVisibility(View.GONE);
        tvDesc.setText(R.string.history_sync_desc);
        ivLoading.setImageResource(R.drawable.ic_loading_black);
        ivLoading.startAnimation(animation);
    }

    private void getHistory() {
        histories = myApplication.getHistoryBySessionID(sessionID);
        Log.e(TAG, "getHistory: " + histories.size());
    }

    @OnClick({R.id.ivLeft, R.id.btnRetry, R.id.btnGoNext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivLeft:
                syncCancel();
                break;
            case R.id.btnRetry:
                connectDevice();
                break;
            case R.id.btnGoNext:
                syncFinished();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without opening the history screen.
        syncCancel();
    }

    private void syncFinished() {
        Log.i(TAG, "syncFinished: ");
        // Set before disconnecting so the resulting disconnect callback does not show the failure
        // view.
        syncFinished = true;
        destroyBluetooth();
        pbSync.setProgress(100);
        Intent intent = new Intent(this, HistoryActivity.class);
        intent.putExtra(Const.EXTRA_NAME_SESSION_ID, sessionID);
        startActivity(intent);
        finish();
    }

    private void syncCancel() {
        Log.i(TAG, "syncCancel: ");
        syncFinished = true;
        destroyBluetooth();
        finish();
    }

    private void destroyBluetooth() {
        // The timeout and the requests still queued would run on the cleared state.
        handler.removeCallbacksAndMessages(null);
        // histories is null from here on.
        histories = null;
        if (mGatt != null) {
            // mGatt is nulled after close so later callbacks and connectDevice see no connection.
            mGatt.disconnect();
            if (mGatt != null) {
                mGatt.close();
                mGatt = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Also runs after syncFinished or syncCancel; with mGatt already null, the second call
        // only clears the handler and histories.
        destroyBluetooth();
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
    }

}
