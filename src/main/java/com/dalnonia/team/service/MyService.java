/*
 * A sticky service that, from each start command, runs a repeating tick on the main looper. Each
 * tick reads the last known location, stamps the time and battery level, and geocodes an address.
 * It broadcasts these values on str_receiver, then either posts the point to the updatelocation
 * endpoint or, when offline, stores it through DBAccess. When a fresh post succeeds, every stored
 * point is sent again and each one is deleted once accepted. onDestroy stops the ticks, then
 * either announces a user stop on str_receiverstop or starts the service again.
 */
package com.dalnonia.team.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dalnonia.team.app.AppConfig;
import com.dalnonia.team.app.AppController;
import com.dalnonia.team.helper.DBAccess;
import com.dalnonia.team.helper.FailedLocation;
import com.dalnonia.team.location_helper.LocationTrack;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The never-ending tracking service of a checked-in day. At every interval it reports the location,
 * the battery and the time to MainActivity and to the server; points that cannot be sent are kept
 * in DBAccess and sent after the next success. Only a stop by the user (UserSTop) lets it end.
 */
public class MyService extends Service {
    private static final String TAG = MyService.class.getSimpleName();
    /**
     * Milliseconds between ticks: one minute.
     */
    public static final long INTERVAL = 60000;
    /**
     * onDestroy reads this flag. True announces the stop; false restarts the service.
     */
    public static boolean UserSTop = false;
    public static String str_receiver = "com.dalnonia.team.service.receiver";
    public static String str_receiverstop = "com.dalnonia.team.service.receiverstop";
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            sendLocation();
            // The tick reschedules itself after sendLocation returns, so each run starts INTERVAL
            // after the previous run's synchronous work ended.
            handler.postDelayed(this, INTERVAL);
        }
    };

    public MyService() {
    }

    public MyService(Context context) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing pending ticks before posting keeps a single chain of ticks when the service is
        // started again while running. Without this, each start would add another chain.
        handler.removeCallbacks(tick);
        handler.post(tick);
        return START_STICKY;
    }

    private void sendLocation() {
        Location location = new LocationTrack(this).getmylocation();
        // With no known location the tick does nothing: no broadcast, no post, no stored row.
        if (location == null) {
            return;
        }
        String lat = String.valueOf(location.getLatitude());
        String lng = String.valueOf(location.getLongitude());
        String datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
        // The battery capacity percentage, as text such as "87".
        String battery = String.valueOf(batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Only the active network's connected state decides between posting and storing.
        boolean online = network != null && network.isConnected();
        List<String> addr = new ArrayList<>();
        try {
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Collects every line of the first address. The guard covers a null or empty result,
            // which leaves addr empty and later yields "[]". An address with two lines gives "[12
            // Quay Road, Harbour Town]".
            for (int i = 0; addresses != null && !addresses.isEmpty() && i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                addr.add(addresses.get(0).getAddressLine(i));
            }
        } catch (Exception e) {
            // A geocoder failure is only logged, and the point still goes out with whatever lines
            // were collected.
            Log.e(TAG, "geocoder: " + e);
        }
        // Receivers must read these keys exactly as spelled, latutide included. Every value
        // travels as a string, and online is "true" or "false".
        sendBroadcast(new Intent(str_receiver)
                .putExtra("online", String.valueOf(online))
                .putExtra("latutide", lat)
                .putExtra("longitude", lng)
                .putExtra("currentDateTimeString", datetime)
                .putExtra("battery", battery));
        FailedLocation point = new FailedLocation();
        point.lat = lat;
        point.lng = lng;
        point.datetime = datetime;
        point.battery = battery;
        point.activitytype = "";
        // String.valueOf of the list gives its bracketed, comma-separated form, which is what the
        // server receives as addr.
        point.addr = String.valueOf(addr);
        if (online) {
            postLocation(point, true, addr);
        } else {
            keep(new DBAccess(this), point, addr);
        }
    }

    private void keep(DBAccess db, FailedLocation point, List<String> addr) {
        db.insertfailedlocation(point.lat, point.lng, point.datetime, point.battery, "", addr);
    }

    /**
     * Posts one point. A fresh point that fails is kept for later; after a fresh point succeeds,
     * the kept points are sent, and each is removed once the server has taken it.
     */
    private void postLocation(final FailedLocation point, final boolean fresh, final List<String> addr) {
        final DBAccess db = new DBAccess(this);
        HashMap<String, String> user = db.getUserDetails();
        // With no stored user the token is an empty string, and the request is still sent.
        final String token = user.size() > 0 ? user.get("token") : "";
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_LOGIN + "updatelocation", response -> {
            boolean sent = false;
            try {
                // Only a reply whose type is "S" counts as accepted. A reply that cannot be parsed
                // counts as a failure.
                sent = new JSONObject(response).getString("type").equals("S");
            } catch (Exception e) {
                Log.e(TAG, "updatelocation: " + e);
            }
            // There are four cases. A fresh success resends the stored points. A stored point's
            // success deletes it. A fresh failure stores the point. A stored point's failure
            // leaves its row for the next fresh success.
            if (sent && fresh) {
                for (FailedLocation failed : db.getFailedLocation()) {
                    // Passing fresh=false stops a resent point from being stored a second time and
                    // from starting another round of resends.
                    postLocation(failed, false, null);
                }
            } else if (sent) {
                db.deletefailed(new ArrayList<>(Collections.singletonList(point)));
            } else if (fresh) {
                keep(db, point, addr);
            }
        }, error -> {
            Log.e(TAG, "updatelocation: " + error);
            // After a network error, only a fresh point is stored. A resent point's row simply
            // stays in the database.
            if (fresh) {
                keep(db, point, addr);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("lat", point.lat);
                params.put("lng", point.lng);
                params.put("datetime", point.datetime);
                params.put("battery", point.battery);
                params.put("activitytype", point.activitytype);
                params.put("addr", point.addr);
                return params;
            }
        };
        // Caching is off so every POST reaches the server.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_updatelocation");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        // Only a stop by the user ends tracking. Any other destroy starts the service again at
        // once.
        if (UserSTop) {
            sendBroadcast(new Intent(str_receiverstop)
                    .putExtra("UserSTop", true)
                    .putExtra("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())));
        } else {
            startService(new Intent(this, MyService.class));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
