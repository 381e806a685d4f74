/*
 * Holds the same six values as KalmanEvent: a Location, address lines, timestamp, battery and
 * activity strings, and an accuracy float. Fields are public and mutable, so each getter returns
 * whatever the field holds when called, not necessarily the constructor value.
 */
package com.dalnonia.team.POJO;

import android.location.Location;

import java.util.List;

public class MessageEvent {
        public Location location;
        public List<String> address;
        public String currentDateTime;
        public String battery;
        public String activitytype;
        public float locationaccuracy;

        /**
         * References are assigned directly, so the address list stays shared with the caller.
         */
        public MessageEvent(Location location, List<String>address, String currentDateTime, String battery, String activitytype, float locationaccuracy){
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

        public List<String>getaddress(){
            return address;
        }

        public String getcurrentDateTime(){
            return currentDateTime;
        }

        public String getbattery(){
            return battery;
        }

        public String getactivitytype(){ return activitytype; }

        public float getlocationaccuracy(){
        return locationaccuracy;
    }

    }
