package com.fenravel.thermoplus.entity;

/**
 * A named place a thermometer stands in. The name is unique in the LOCATION table.
 */
public class Location {
    private Long locationID;
    private String locationName;

    public Location(Long locationID, String locationName) {
        this.locationID = locationID;
        this.locationName = locationName;
    }

    public Location(String locationName) {
        this.locationName = locationName;
    }

    public Location() {
    }

    public Long getLocationID() {
        return locationID;
    }

    public void setLocationID(Long locationID) {
        this.locationID = locationID;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
