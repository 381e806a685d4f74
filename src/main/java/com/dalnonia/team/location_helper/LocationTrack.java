/*
 * Looks up the last location the GPS or network provider knows of, and asks the network provider
 * only when GPS gives nothing. The constructor runs this lookup once, and the latitude and
 * longitude getters read that stored result. canGetLocation reports whether either provider is on,
 * and showSettingsAlert offers to open the system location settings.
 */
package com.dalnonia.team.location_helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's location as the enabled providers last knew it, GPS first.
 */
public class LocationTrack {
    private final Context mContext;
    private final LocationManager locationManager;
    private Location location;

    public LocationTrack(Context mContext) {
        this.mContext = mContext;
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Running the lookup here gives getLatitude and getLongitude a value straight away. Call
        // getmylocation again to refresh it.
        getmylocation();
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Returns null when no enabled provider knows a location.
     */
    @SuppressLint("MissingPermission")
    public Location getmylocation() {
        // Clearing the field first means a lookup that finds nothing also drops the previous
        // result.
        location = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // The null check makes the network provider a fallback: it is read only when GPS is
            // off or has no last location.
            if (location == null && locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
        return location;
    }

    public double getLatitude() {
        // Without a stored location this returns 0.0, so check getmylocation for null when a
        // missing location must be told apart.
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS is not Enabled!")
                .setMessage("Do you want to turn on GPS?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings screen does not report back, so callers need to check
                        // canGetLocation again afterwards.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
