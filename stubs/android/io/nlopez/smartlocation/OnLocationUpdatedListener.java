/*
 * Stand-in for part of the SmartLocation library (io.nlopez.smartlocation), which no reachable
 * registry serves: the callback of a location fix.
 */
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
