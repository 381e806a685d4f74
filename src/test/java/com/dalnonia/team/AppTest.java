package com.dalnonia.team;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.dalnonia.team.app.AppConfig;
import com.dalnonia.team.helper.DBAccess;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Shared set-up of the app's tests: the stub API server on a free local port with
 * AppConfig.URL_LOGIN pointed at it, and waiting for Volley and AsyncTask replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.AddressShadow.class)
public abstract class AppTest {
    /** The device's geocoder: every point lies at one known address, or at none while unknown is set. */
    @Implements(Geocoder.class)
    public static class AddressShadow {
        static boolean unknown;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (unknown) return new ArrayList<>();
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "12 Quay Road");
            address.setAddressLine(1, "Harbour Town");
            return new ArrayList<>(Collections.singletonList(address));
        }
    }

    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        AddressShadow.unknown = false;
        server = ApiServer.start(0);
        AppConfig.URL_LOGIN = "http://127.0.0.1:" + server.port() + "/api/";
        app = RuntimeEnvironment.getApplication();
        // the user has granted what the app asks for
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Logs a seed user in at the server and stores it as the app's login does; returns the token. */
    protected String storeUser(String username, String password) throws Exception {
        JSONObject mydata = post("login", "username=" + username + "&password=" + password).getJSONObject("mydata");
        new DBAccess(app).insertuser(mydata, "x");
        return mydata.getString("token");
    }

    /** Sends a form to the server as another client would; returns its reply. */
    protected static JSONObject post(String endpoint, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.URL_LOGIN + endpoint).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    protected void setLocation(double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }
}
