/*
 * Checks MyLocation's timeout. With GPS enabled and no fix ever delivered, its callback must be
 * called exactly once, with null, once 61 seconds of main-looper time have passed. GpsStatusShadow
 * lets MyLocation register its status listener without any status events ever arriving.
 */
package com.dalnonia.team.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MyLocationTest.GpsStatusShadow.class)
public class MyLocationTest {
    /** GpsStatus listeners as devices up to Android 11 take them; later ones refuse them. */
    @Implements(LocationManager.class)
    public static class GpsStatusShadow extends ShadowLocationManager {
        /**
         * Reporting success lets registration go on as if accepted; no listener method is ever
         * called.
         */
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    @Test
    public void gpsWithoutAnyFixGivesUpAfterAMinute() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so MyLocation can register for updates at all.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        List<Location> results = new ArrayList<>();
        new MyLocation().init(app, new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                results.add(location);
            }
        });
        // idleFor advances the looper clock and runs delayed posts, going just past the minute
        // named in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // A one-element list holding null proves the callback came once, with no location, and not
        // a second time.
        assertEquals(Collections.singletonList(null), results);
    }
}
