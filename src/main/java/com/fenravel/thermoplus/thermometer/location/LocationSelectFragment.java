/*
 * Shows the hosting activity's location list as rows and marks the row whose ID equals the
 * selected ID with ivSelected. The selected ID starts from the fragment arguments. A row click
 * changes it, tells the activity through selectedLocation and rebuilds every row so the mark
 * moves. dataChanged is also the refresh the activity can call after its list changes. It must
 * come after onCreateView, since it fills vLocations.
 */
package com.fenravel.thermoplus.thermometer.location;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenravel.thermoplus.R;
import com.fenravel.thermoplus.entity.Location;
import com.fenravel.thermoplus.utils.Const;

/**
 * Lists the locations with the device's one marked; a row chooses, its edit control edits, and the
 * add control adds a location.
 */
public class LocationSelectFragment extends BaseLocationFragment {

    /**
     * Only a row whose ID equals this is marked; if no location has it, for example 0 from a
     * bundle without the key, no row is marked.
     */
    private long locationID;
    private LinearLayout vLocations;

    public static LocationSelectFragment newInstance(long locationID) {
        LocationSelectFragment fragment = new LocationSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(Const.EXTRA_NAME_LOCATION_ID, locationID);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location_select, container, false);
        locationID = getArguments().getLong(Const.EXTRA_NAME_LOCATION_ID);
        vLocations = view.findViewById(R.id.vLocations);
        view.findViewById(R.id.vAddLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.addLocation();
            }
        });
        dataChanged();
        return view;
    }

    /**
     * Redraws the rows from the activity's list.
     */
    public void dataChanged() {
        // Clearing first keeps rows from piling up: a list of 3 locations gives exactly 3 rows
        // after any number of refreshes.
        vLocations.removeAllViews();
        for (final Location location : mActivity.getLocationList()) {
            // Passing vLocations as parent with attach false gives the row that container's layout
            // parameters; addView at the end of the loop attaches it.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.location_item, vLocations, false);
            ((TextView) row.findViewById(R.id.tvLocationName)).setText(location.getLocationName());
            // INVISIBLE keeps the mark's space in unmarked rows, where GONE would remove it.
            row.findViewById(R.id.ivSelected).setVisibility(location.getLocationID() == locationID ? View.VISIBLE : View.INVISIBLE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ID is stored before the redraw so the clicked row is the one marked;
                    // each listener captures its own final location.
                    locationID = location.getLocationID();
                    mActivity.selectedLocation(locationID);
                    dataChanged();
                }
            });
            row.findViewById(R.id.vEdit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing goes by ID only and leaves the selection and the marked row as they
                    // are.
                    mActivity.editLocation(location.getLocationID());
                }
            });
            vLocations.addView(row);
        }
    }
}
