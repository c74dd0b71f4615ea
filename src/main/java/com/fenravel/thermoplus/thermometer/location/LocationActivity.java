/*
 * Lets the user choose, edit, add and delete locations for one device. onCreate reads a location
 * id and a device MAC from the intent, resolves the device and its session, and shows the select
 * fragment. The fragments call back into the package-private methods here. Each change is written
 * to myApplication first. The shared locationList is then patched and the select fragment told to
 * refresh, and the sessions of affected devices get the new location name. The edit fragment sits
 * on the back stack, and the update and delete paths pop it when they finish.
 */
package com.fenravel.thermoplus.thermometer.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenravel.thermoplus.BaseActivity;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Device;
import com.fenravel.thermoplus.entity.Location;
import com.fenravel.thermoplus.entity.Session;
import com.fenravel.thermoplus.utils.Const;

import java.util.List;

public class LocationActivity extends BaseActivity {

    /**
     * Served by getLocationList and changed in place by the update, delete and add paths.
     */
    private List<Location> locationList;

    private Session mSession;

    private Device mDevice;

    private LocationSelectFragment locationSelectFragment;

    private LocationEditFragment locationEditFragment;

    private PopupWindow pw;

    /**
     * Becomes 0 when the intent carries no location id.
     */
    private long locationID;

    @BindView(R.id.root)
    LinearLayout root;




    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location);
        ButterKnife.bind(this);
        locationList = myApplication.getLocationList();
        locationID = getIntent().getLongExtra(Const.EXTRA_NAME_LOCATION_ID,0);
        // Failures are printed and swallowed, so the screen still opens; mDevice or mSession then
        // stays null.
        try {
            mDevice = myApplication.getDeviceByMac(getIntent().getStringExtra(Const.EXTRA_NAME_DEVICE_MAC));
            mSession = myApplication.getSessionBySessionID(mDevice.getSessionID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        locationSelectFragment = LocationSelectFragment.newInstance(locationID);
        // Added without a back-stack entry, so popping the stack never removes the list.
        transaction.add(R.id.container,locationSelectFragment).commit();
    }

    List<Location> getLocationList(){
        return locationList;
    }

    /**
     * Stores the id on the device and copies the device's location value into the session, then
     * persists both. The activity only sets its result here and stays open.
     */
    void selectedLocation(long locationID){
        mDevice.setLocationID(locationID);
        mSession.setDeviceLocation(mDevice.getLocation());
        myApplication.updateDevice(mDevice);
        myApplication.updateSession(mSession);
        Intent data = new Intent();
        data.putExtra(Const.EXTRA_NAME_LOCATION_ID,locationID);
        setResult(RESULT_OK ,data);
    }

    void editLocation(long locationID){
        locationEditFragment = LocationEditFragment.newInstance(locationID);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The back-stack entry lets popBackStack in updateLocation and deleteLocation return to
        // the list.
        transaction.add(R.id.container, locationEditFragment)
                   .addToBackStack(null)
                   .commit();
    }

    void updateLocation(Location location){
       try {
            myApplication.updateLocation(location);
            // Replaces the first entry with an equal id; the null check stops a location without
            // an id from matching.
            for(int i = 0;i<locationList.size();i++){
                if(location.getLocationID() != null && location.getLocationID().equals(locationList.get(i).getLocationID())){
                    locationList.set(i,location);
                    locationSelectFragment.dataChanged();
                    break;
                }
            }

            // Every device at this location has its session's location name rewritten to the new
            // name.
            for(Device device:myApplication.getDeviceListByLocationID(location.getLocationID())){
                Session session = myApplication.getSessionBySessionID(device.getSessionID());
                session.setDeviceLocation(location.getLocationName());
                myApplication.updateSession(session);
            }

        }catch (Exception e) {
        // The failure is logged as it is. The back stack is popped either way.
        Log.e(TAG, "updateLocation: ", e);
        }
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBackPressed() {
        // Two fragments means the edit fragment sits over the list. Back is then routed to its
        // updateLocation instead of the default pop. The size check matters because
        // locationEditFragment is never cleared.
        if(getSupportFragmentManager().getFragments().size() == 2 && locationEditFragment !=null){
            locationEditFragment.updateLocation();
        }else{
            super.onBackPressed();
        }
    }

    void deleteLocation(Location location){
        // Unboxes the id. If the deleted location is the current filter, the filter resets to 0.
        if(myApplication.getFilterLocationID() == location.getLocationID().longValue()){
            myApplication.setFilterLocationID(0L);
        }
        myApplication.deleteLocation(location);
        locationList.remove(location);
        locationSelectFragment.dataChanged();

        // Each device found is detached: its location id becomes 0 and its session's location name
        // becomes empty.
        for(Device device :myApplication.getDeviceListByLocationID(location.getLocationID())){
            device.setLocationID(0L);
            Session session = myApplication.getSessionBySessionID(device.getSessionID());
            session.setDeviceLocation("");

            myApplication.updateDevice(device);
            myApplication.updateSession(session);
        }
        getSupportFragmentManager().popBackStack();
    }


    void addLocation(){

        View view = LayoutInflater.from(this).inflate(R.layout.note_input,null,false);
        EditText etDeviceLocation = view.findViewById(R.id.etInput);
        etDeviceLocation.setHint(R.string.thermo_device_location_hint);
        view.findViewById(R.id.vOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pw != null) {
                    // If addLocation throws, the list is left unchanged and a fixed uniqueness
                    // message is logged in place of the caught exception. The popup closes in both
                    // cases.
                    Location location = new Location(etDeviceLocation.getText().toString());
                    try {
                        myApplication.addLocation(location);
                        locationList.add(location);
                        locationSelectFragment.dataChanged();
                    }catch (Exception e){
                        Log.e(TAG, "", new Exception("locationName must be unique"));
                    }
                    pw.dismiss();
                }
            }
        });
        view.findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pw != null) {
                    pw.dismiss();
                }
            }
        });
        // Passing true makes the popup focusable so its EditText can receive keyboard input.
        pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setContentView(view);
        // Dims the activity while the popup shows; the dismiss listener restores full opacity.
        setAlpha(0.5f);
        pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        pw.setAnimationStyle(android.R.style.Animation_InputMethod);
        pw.showAtLocation(root, Gravity.BOTTOM,0,0);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setAlpha(1.0f);
                InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard that the focus request below opened.
                imm.hideSoftInputFromWindow(etDeviceLocation.getWindowToken(), 0);
            }
        });
        // The keyboard is toggled only once the input field has actually taken focus.
        if(etDeviceLocation.requestFocus()){
            InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(1000, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
