/*
 * Bundles one device fix with its context: a Location, address lines, timestamp, battery and
 * activity strings, and an accuracy value. All fields are public, so the getters and direct field
 * access return the same references.
 */
package com.dalnonia.team.POJO;

import android.location.Location;

import java.util.List;

public class KalmanEvent {
    public Location location;
    public List<String> address;
    public String currentDateTime;
    public String battery;
    public String activitytype;
    public float locationaccuracy;

    /**
     * Arguments are stored as given with no null checks, so a null location or address reaches
     * callers unchanged.
     */
    public KalmanEvent(Location location, List<String>address, String currentDateTime, String battery, String activitytype, float locationaccuracy){
        this.location = location;
        this.address = address;
        this.currentDateTime = currentDateTime;
        this.battery = battery;
        this.activitytype = activitytype;
        this.locationaccuracy = locationaccuracy;
    }
    public Location getlocation(){
        return location;
    }

    public List<String> getaddress() { return address; }

    public String getcurrentDateTime(){
        return currentDateTime;
    }

    public String getbattery(){
        return battery;
    }

    public String getactivitytype(){
        return activitytype;
    }

    public float getlocationaccuracy(){
        return locationaccuracy;
    }
}
