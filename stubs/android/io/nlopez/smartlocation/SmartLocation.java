/*
 * Stand-in for the SmartLocation library (io.nlopez.smartlocation), which no reachable registry
 * serves. Written from the app's calls: one location fix from LocationManager (the last known
 * location of an enabled provider, else a single update) and reverse geocoding with Geocoder.
 */
package io.nlopez.smartlocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl();
    }

    public GeocodingControl geocoding() {
        return new GeocodingControl();
    }

    public class LocationControl {
        public LocationControl oneFix() {
            return this;
        }

        @SuppressLint("MissingPermission")
        public void start(final OnLocationUpdatedListener listener) {
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            for (String provider : providers) {
                Location last = manager.isProviderEnabled(provider) ? manager.getLastKnownLocation(provider) : null;
                if (last != null) {
                    listener.onLocationUpdated(last);
                    return;
                }
            }
            for (String provider : providers) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            manager.removeUpdates(this);
                            listener.onLocationUpdated(location);
                        }
                    }, Looper.getMainLooper());
                    return;
                }
            }
        }
    }

    public class GeocodingControl {
        public void reverse(Location location, OnReverseGeocodingListener listener) {
            List<Address> results = new ArrayList<>();
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null) {
                    results = found;
                }
            } catch (IOException e) {
                // no geocoder answer: no addresses
            }
            // The listener is called before reverse returns, on the caller's thread;
            // SmartLocation's own geocoding answers later, from a background service.
            listener.onAddressResolved(location, results);
        }
    }
}
