/*
 * Stand-in for part of the SmartLocation library (io.nlopez.smartlocation), which no reachable
 * registry serves: the callback of a reverse geocoding.
 */
package io.nlopez.smartlocation;

import android.location.Address;
import android.location.Location;

import java.util.List;

public interface OnReverseGeocodingListener {
    void onAddressResolved(Location location, List<Address> results);
}
