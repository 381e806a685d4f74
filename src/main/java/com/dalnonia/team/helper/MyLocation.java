/*
 * Waits for a usable device location and reports it once through a LocationResult callback. init
 * stores the context and callback, decides whether GPS may be used, registers location listeners
 * whose callbacks do nothing, and starts a Handler loop. Each round reads the last known location
 * of the best enabled provider. When GPS is usable, the satellite status listener updates
 * sat_count, which needToStop uses to decide whether further waiting is worthwhile. When the loop
 * ends it unregisters all listeners and passes the location, possibly null, to gotLocation.
 */
package com.dalnonia.team.helper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

class MyLocation {

    private LocationManager myLocationManager;
    /**
     * Bound to the Looper of the thread that builds this object, so that thread needs one, and
     * showTime and gotLocation run on it.
     */
    private Handler handler = new Handler();
    private Location bestLocation = null;
    LocationResult locationResult;
    /**
     * Satellite count at or above which needToStop ends the wait once past round 4.
     */
    private static final int min_gps_sat_count = 5;
    /**
     * Milliseconds between rounds, and also the delay before the first round.
     */
    private static final int iteration_timeout_step = 500;
    private boolean gps_enabled = false;
    /**
     * Rounds run since init; init resets it to 0.
     */
    private int counts = 0;
    private int sat_count = 0;
    public Context context;

    /**
     * Polls every 500 ms, for at most 120 rounds (about 60 s).
     */
    private Runnable showTime = new Runnable() {
        public void run() {
            counts++;
            boolean stop = false;

            // Round 121 sets stop, so the loop ends there whatever the location or satellite
            // count.
            if (counts > 120) {
                stop = true;
            }

            // Refreshed every round, so the value finally reported is the latest last-known fix.
            bestLocation = getLocation(context);
            // While GPS is on, no location exists yet and the cap is not reached, this reposts
            // without looking at needToStop.
            if (bestLocation == null && gps_enabled && !stop) {
                handler.postDelayed(this, iteration_timeout_step);
            } else {
                // If get location is ok or gps is disabled or iteration timeout is out
                if (!stop && !needToStop()) {
                    handler.postDelayed(this, iteration_timeout_step);
                } else {
                    myLocationManager.removeUpdates(gpsLocationListener);
                    myLocationManager.removeUpdates(networkLocationListener);
                    myLocationManager.removeGpsStatusListener(gpsStatusListener);
                    sat_count = 0;
                    // gotLocation gets null when no provider had a last known location by the end.
                    locationResult.gotLocation(bestLocation);
                }
            }
        }
    };

    /**
     * With GPS off it returns true at once, so the first round, after 500 ms, reports whatever
     * getLocation returned, even null. With GPS on, a fix seen at round 10 with 4 satellites keeps
     * polling until round 40; with 2 satellites, it polls until round 121.
     */
    private Boolean needToStop() {
        if (!gps_enabled)
            return true;

        // Wait a few iterations before deciding
        if (counts <= 4)
            return false;

        if (sat_count < min_gps_sat_count) {
            if ((counts >= 40) && (sat_count >= 3))
                return true;
            else
                return false;
        } else {
            return true;
        }
    }

    public final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                try {
                    // Check number of satellites in list to determine fix state
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    GpsStatus status = myLocationManager.getGpsStatus(null);
                    Iterable<GpsSatellite> satellites = status.getSatellites();
                    // Resets before counting, so the value reflects only the latest status event;
                    // every listed satellite is counted, not just those in use.
                    sat_count = 0;
                    for (GpsSatellite satellite : satellites) {
                        sat_count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Setting 6, above the threshold of 5, makes needToStop end the wait on the
                    // next round after round 4.
                    sat_count = min_gps_sat_count + 1;
                }
            }
        }
    };

    public final LocationListener gpsLocationListener = new LocationListener() {
        public void onLocationChanged(android.location.Location location) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public final LocationListener networkLocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Callback that receives the single result of one init run.
     */
    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public void init(Context context, LocationResult result) {

        this.context = context;
        locationResult = result;
        myLocationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        // Read once here; turning GPS on or off later does not change it for this run. Without
        // fine location permission GPS can't be used, so it counts as off.
        gps_enabled = myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Resets per-run state so the object can start another run; sat_count is reset when a run
        // ends.
        bestLocation = null;
        counts = 0;
        // Permission check
        if ((ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            return;
        // Reached only when at least one location permission is held; otherwise the return above
        // skips the loop and gotLocation is never called.
        myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkLocationListener);
        if (gps_enabled) {
            // GPS updates and status events are registered only when gps_enabled, which is also
            // the only case in which needToStop reads sat_count.
            myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsLocationListener);
            myLocationManager.addGpsStatusListener(gpsStatusListener);
        }
        handler.postDelayed(showTime, iteration_timeout_step);
    }

    public Location getLocation(Context context) {
        try {
            Location localLocation = null;
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            // getBestProvider returns null when no provider is enabled; passing null to
            // getLastKnownLocation throws, and the catch then returns null.
            String provider = locationManager.getBestProvider(criteria, true);
            if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                // Without permission the lookup below throws and is caught
            }
            // Returns a cached fix, which may be old, and requests no new fix.
            localLocation = locationManager.getLastKnownLocation(provider);

            if (localLocation != null)
                return localLocation;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
