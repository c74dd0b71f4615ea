/*
 * Edits one location whose ID comes from the fragment arguments. The name field starts with the
 * stored name. A delete click passes the stored location to the hosting activity. updateLocation
 * sends a new Location built from that ID and the current text. The fragment must be made through
 * newInstance, because onCreateView reads the ID from the arguments. updateLocation needs
 * onCreateView to have run, since it reads etLocationName.
 */
package com.fenravel.thermoplus.thermometer.location;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fenravel.thermoplus.MyApplication;
import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Location;
import com.fenravel.thermoplus.utils.Const;

/**
 * Renames one location (saved when the user goes back) or deletes it.
 */
public class LocationEditFragment extends BaseLocationFragment {

    private long locationID;
    private EditText etLocationName;

    public static LocationEditFragment newInstance(long locationID) {
        LocationEditFragment fragment = new LocationEditFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(Const.EXTRA_NAME_LOCATION_ID, locationID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_edit, container, false);
        // getArguments() is null without newInstance and this line then throws; a bundle lacking
        // the key gives 0.
        locationID = getArguments().getLong(Const.EXTRA_NAME_LOCATION_ID);
        etLocationName = view.findViewById(R.id.etLocationName);
        etLocationName.setText(MyApplication.getInstance().getLocationByID(locationID).getLocationName());
        view.findViewById(R.id.vDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The location is looked up again at click time, so the activity gets the stored
                // record, not a copy made when the view was built.
                mActivity.deleteLocation(MyApplication.getInstance().getLocationByID(locationID));
            }
        });
        return view;
    }

    public void updateLocation() {
        // The text is sent as typed, empty included; any check of the name happens after this
        // call.
        mActivity.updateLocation(new Location(locationID, etLocationName.getText().toString()));
    }
}
