/*
 * Runs the list of paired thermometers. onResume loads the devices of the chosen location from
 * myApplication, sorts them by position, and starts a BLE scan and a repeating redraw; onPause
 * stops both. Each advertisement is moved to the main thread, parsed into the matching Device,
 * stored back through myApplication and redrawn in its row. Row taps open settings or history
 * sync, or take a photo; photoPosition carries the row across the dialog, any permission prompt
 * and the activity result. The toolbar switches the location filter, lists past sessions or starts
 * pairing.
 */
package com.fenravel.thermoplus.current;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.Location;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.history.HistoryActivity;
import com.fenravel.thermoplus.history.HistoryEmptyActivity;
import com.fenravel.thermoplus.history.HistorySyncActivity;
import com.fenravel.thermoplus.history.MyProgressBar;
import com.fenravel.thermoplus.pair.PairActivity;
import com.fenravel.thermoplus.thermometer.ThermometerSettingActivity;
import com.fenravel.thermoplus.utils.Const;
import com.fenravel.thermoplus.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The main screen: the paired thermometers with their live readings from advertisements, filtered
 * by location and reordered by dragging.
 */
public class CurrentActivity extends BaseActivity {

    RecyclerView rvDevice;
    TextView tvTitle;
    LinearLayout vOpenBluetooth;
    FrameLayout container;
    LinearLayout root;
    ConstraintLayout toolbar;
    ImageView vArrow;
    MyProgressBar progress;

    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * The adapter holds this same list object, so loadDevices refills it with clear and addAll
     * instead of assigning a new list, and deleted rows are removed from it directly.
     */
    private List<Device> deviceList = new ArrayList<>();
    private DeviceAdapter deviceAdapter;
    private Handler handler = new Handler();
    /**
     * The row whose photo is being taken or picked.
     */
    private int photoPosition;

    /**
     * Redraws every row, so a reading older than 60 s turns grey, and the Bluetooth bar.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            deviceAdapter.notifyDataSetChanged();
            vOpenBluetooth.setVisibility(bluetoothAdapter.isEnabled() ? View.GONE : View.VISIBLE);
            // Reposts itself, a loop that lasts until onPause removes it; onResume restarts it
            // with post, so the first redraw is immediate.
            handler.postDelayed(this, Const.UPDATE_INTERVAL);
        }
    };

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // Moves the parse to the main thread so deviceList, the Device objects and the adapter
            // are only changed there; the final parameters let the inner Runnable capture them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateDevice(device.getAddress(), rssi, scanRecord);
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current);
        ButterKnife.bind(this);
        // The answer to this request reaches onRequestPermissionsResult, which acts only on the
        // camera request code.
        checkBluetoothPermission();
        deviceAdapter = new DeviceAdapter(deviceList, this);
        deviceAdapter.setOnItemClickListener(new DeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                onDeviceClicked(v, position);
            }
        });
        rvDevice.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvDevice.setAdapter(deviceAdapter);
        new ItemTouchHelper(new ItemTouchHelperCallback(deviceAdapter)).attachToRecyclerView(rvDevice);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return so devices added in PairActivity show up; scan and loop start
        // after the list exists because advertisements look up rows in deviceList.
        loadDevices();
        bluetoothAdapter.startLeScan(mLeScanCallback);
        handler.post(updateRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bluetoothAdapter.stopLeScan(mLeScanCallback);
        // Stopped here in pairs with onResume, or scan results and redraws would keep arriving
        // while the screen is hidden.
        handler.removeCallbacks(updateRunnable);
    }

    /**
     * Shows every paired thermometer, or those of the filter's location, in position order.
     */
    private void loadDevices() {
        // 0 means every location; any other value is a location ID set by chooseLocation.
        long locationID = myApplication.getFilterLocationID();
        deviceList.clear();
        deviceList.addAll(locationID == 0 ? myApplication.getDeviceList() : myApplication.getDeviceListByLocationID(locationID));
        // Ascending by stored position, so positions 3, 1, 2 show as 1, 2, 3; Long.compare avoids
        // overflow from subtracting longs.
        Collections.sort(deviceList, new Comparator<Device>() {
            @Override
            public int compare(Device d1, Device d2) {
                return Long.compare(d1.getPosition(), d2.getPosition());
            }
        });
        tvTitle.setText(locationID == 0 ? getString(R.string.app_name) : myApplication.getLocationNameByID(locationID));
        deviceAdapter.notifyDataSetChanged();
        showEmptyFragment();
    }

    /**
     * The container holds LocationDeviceEmptyFragment while the shown list is empty.
     */
    private void showEmptyFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Looking the fragment up first keeps at most one placeholder. commitAllowingStateLoss
        // does not throw once state is saved, as when reached from onActivityResult.
        if (deviceList.isEmpty() && fragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LocationDeviceEmptyFragment()).commitAllowingStateLoss();
        } else if (!deviceList.isEmpty() && fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Reads an advertisement of a paired thermometer the way PairActivity reads it.
     */
    private void updateDevice(String mac, int rssi, byte[] scanRecord) {
        Device device = null;
        // Searches all paired devices, not just the filtered list, so hidden devices still update;
        // with duplicate MACs the last match wins.
        for (Device d : myApplication.getDeviceList()) {
            if (d.getDeviceMac().equalsIgnoreCase(mac)) {
                device = d;
            }
        }
        int startIndex = Utils.getCustomDataStartIndex(scanRecord);
        // Drops unpaired senders and records too short to read both the type byte and the byte two
        // after it.
        if (device == null || startIndex < 0 || startIndex + 2 >= scanRecord.length) {
            return;
        }
        long now = System.currentTimeMillis();
        if (scanRecord[startIndex] == 0x15 || scanRecord[startIndex] == 0x13) {
            // The byte at startIndex+2 decides whether a humidity field sits before runtime,
            // moving runtime from offset 16 to 18.
            boolean hasHumidity = scanRecord[startIndex + 2] == 0x10 || scanRecord[startIndex + 2] == 0x11;
            // Each layout's last field must fit: with humidity the 4-byte runtime at 18 ends at
            // 21, needing 22 bytes; without it, runtime at 16 needs 20.
            if (startIndex + (hasHumidity ? 22 : 20) > scanRecord.length) {
                return;
            }
            device.setBattery(Utils.littleEndianDataParse(scanRecord, startIndex + 12, 2));
            // Raw values are divided by 16, so raw 400 gives 25.0 and raw 404 gives 25.25.
            device.setRecentTemp(Utils.littleEndianDataParseHaveSign(scanRecord, startIndex + 14, 2) / 16f);
            long runtime;
            if (hasHumidity) {
                device.setRecentHumidity(Utils.littleEndianDataParseHaveSign(scanRecord, startIndex + 16, 2) / 16f);
                runtime = Utils.littleEndianDataParse(scanRecord, startIndex + 18, 4);
            } else {
                runtime = Utils.littleEndianDataParse(scanRecord, startIndex + 16, 4);
            }
            // Runtime counts seconds and now milliseconds; a runtime of 3600 puts startTime
            // 3,600,000 ms before now.
            device.setStartTime(now - runtime * 1000);
        } else if (scanRecord[startIndex] == 0x17 && device.getStartTime() != 0 && startIndex + 24 <= scanRecord.length) {
            device.setHighestTemp(Utils.littleEndianDataParseHaveSign(scanRecord, startIndex + 12, 2) / 16f);
            device.setHighestTempTime(device.getStartTime() + Utils.littleEndianDataParse(scanRecord, startIndex + 14, 4) * 1000L);
            device.setLowestTemp(Utils.littleEndianDataParseHaveSign(scanRecord, startIndex + 18, 2) / 16f);
            device.setLowestTempTime(device.getStartTime() + Utils.littleEndianDataParse(scanRecord, startIndex + 20, 4) * 1000L);
        } else {
            return;
        }
        // Both frame kinds count as a sighting, updating signal and last-seen time; other types
        // returned above without touching them.
        device.setSignal(rssi);
        device.setRecentTempTime(now);
        myApplication.updateDevice(device);
        // -1 when the location filter hides this device, and then no row is redrawn.
        int position = deviceList.indexOf(device);
        if (position >= 0) {
            deviceAdapter.notifyItemChanged(position);
        }
    }

    private void onDeviceClicked(View v, int position) {
        Device device = deviceList.get(position);
        Intent intent;
        switch (v.getId()) {
            case R.id.flPresetInfo:
                intent = new Intent(this, ThermometerSettingActivity.class);
                // The position comes back in the result, where onActivityResult removes or redraws
                // that row.
                intent.putExtra(Const.EXTRA_NAME_DEVICE_POSITION, position);
                intent.putExtra(Const.EXTRA_NAME_DEVICE_MAC, device.getDeviceMac());
                startActivityForResult(intent, Const.REQUEST_CODE_DEVICE_SETTING);
                break;
            case R.id.clTempInfo:
                intent = new Intent(this, HistorySyncActivity.class);
                intent.putExtra(Const.EXTRA_NAME_DEVICE_MAC, device.getDeviceMac());
                intent.putExtra(Const.EXTRA_NAME_START_TIME, device.getStartTime());
                intent.putExtra(Const.EXTRA_NAME_SESSION_ID, device.getSessionID());
                startActivity(intent);
                break;
            case R.id.vCamera:
                // Kept in a field because the choice, permission prompt and result all arrive
                // later; savePhoto reads it back.
                photoPosition = position;
                new AlertDialog.Builder(this).setItems(R.array.photo_sources, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 of photo_sources starts the camera; any other item opens a picker
                        // for images.
                        if (which == 0) {
                            takePhoto();
                        } else {
                            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                            pick.setType("image/*");
                            startActivityForResult(pick, Const.REQUEST_CODE_GALLERY);
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * The camera, once its permission is granted.
     */
    private void takePhoto() {
        // If permission is missing nothing starts now; onRequestPermissionsResult calls takePhoto
        // again once granted.
        if (checkPermission(Manifest.permission.CAMERA, Const.REQUEST_CODE_CAMERA_PERMISSION)) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Const.REQUEST_CODE_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, hence the length check.
        if (requestCode == Const.REQUEST_CODE_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or intent-less results are dropped, so every case below may read data.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case Const.REQUEST_CODE_DEVICE_SETTING:
                // Missing extra means row 0; deleting the last row brings back the placeholder.
                int position = data.getIntExtra(Const.EXTRA_NAME_DEVICE_POSITION, 0);
                if (data.getBooleanExtra(Const.EXTRA_NAME_IS_DEVICE_DELETED, false)) {
                    deviceList.remove(position);
                    deviceAdapter.notifyItemRemoved(position);
                    showEmptyFragment();
                } else {
                    deviceAdapter.notifyItemChanged(position);
                }
                break;
            case Const.REQUEST_CODE_CAMERA:
                // With no output URI the camera returns only a small bitmap in the data extra,
                // which is what is saved.
                savePhoto((Bitmap) data.getExtras().get("data"));
                break;
            case Const.REQUEST_CODE_GALLERY:
                try {
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    savePhoto(BitmapFactory.decodeStream(inputStream));
                    inputStream.close();
                } catch (Exception e) {
                    // Any failure opening or decoding the picked image is printed and the photo
                    // skipped.
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stores the picture in the app's files under a name of the device's own and shows it.
     */
    private void savePhoto(Bitmap bitmap) {
        Device device = deviceList.get(photoPosition);
        // Colons are dropped, so AA:BB:CC:DD:EE:FF gives device_AABBCCDDEEFF.jpg, the same name on
        // each save for that device.
        String imgName = "device_" + device.getDeviceMac().replace(":", "") + ".jpg";
        // Record and row change only when saveBitmap returns non-null.
        if (Utils.saveBitmap(bitmap, Uri.fromFile(new File(getFilesDir(), imgName))) != null) {
            device.setImgName(imgName);
            myApplication.updateDevice(device);
            deviceAdapter.notifyItemChanged(photoPosition);
        }
    }

    /**
     * The Bluetooth bar asks to switch Bluetooth on.
     */
    public void onViewClicked() {
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvTitle:
            case R.id.vArrow:
                chooseLocation();
                break;
            case R.id.ivRight:
                addDevice();
                break;
            case R.id.ivLeft:
                showSessions();
                break;
        }
    }

    private void chooseLocation() {
        final List<Location> locations = myApplication.getLocationList();
        // Entry 0 is all locations and entry i+1 is location i; with two locations, entry 2 picks
        // locations.get(1) and entry 0 sets the filter to 0.
        String[] names = new String[locations.size() + 1];
        names[0] = getString(R.string.current_all_locations);
        for (int i = 0; i < locations.size(); i++) {
            names[i + 1] = locations.get(i).getLocationName();
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                myApplication.setFilterLocationID(which == 0 ? 0 : locations.get(which - 1).getLocationID());
                loadDevices();
            }
        }).show();
    }

    /**
     * Past sessions: none opens HistoryEmptyActivity, otherwise the one picked opens its charts.
     */
    private void showSessions() {
        final List<Session> sessions = myApplication.getSessionList();
        if (sessions.isEmpty()) {
            startActivity(new Intent(this, HistoryEmptyActivity.class));
            return;
        }
        String[] items = new String[sessions.size()];
        for (int i = 0; i < sessions.size(); i++) {
            // Entries keep getSessionList's order, so which indexes sessions directly.
            items[i] = sessions.get(i).getDeviceName() + " " + DateFormat.format("yyyy-MM-dd HH:mm", sessions.get(i).getStartTime());
        }
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(CurrentActivity.this, HistoryActivity.class);
                intent.putExtra(Const.EXTRA_NAME_SESSION_ID, sessions.get(which).getSessionID());
                intent.putExtra(Const.EXTRA_NAME_IS_FROM_STORY, true);
                startActivity(intent);
            }
        }).show();
    }

    public void addDevice() {
        // New devices appear on return because onResume reloads the list.
        startActivity(new Intent(this, PairActivity.class));
    }
}
