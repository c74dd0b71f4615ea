package com.fenravel.thermoplus;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.fenravel.thermoplus.utils.Const;

/**
 * Parent of every screen: its log tag, the application, and the app's preference file.
 */
public class BaseActivity extends FragmentActivity {

    protected final String TAG = getClass().getSimpleName();
    protected MyApplication myApplication;
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = MyApplication.getInstance();
        // The same file MyApplication keeps the unit in.
        mSharedPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * Dims (0.5) or restores (1) the window behind a popup.
     */
    public void setAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    /**
     * BLE scans need the location permission; asks for it when it is not granted yet.
     */
    public void checkBluetoothPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, Const.REQUEST_CODE_BLE_PERMISSION);
        }
    }

    /**
     * True when the permission is granted; else asks for it with this request code, and the screen
     * goes on in onRequestPermissionsResult once it is granted.
     */
    public boolean checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return false;
    }
}
