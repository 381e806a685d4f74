/*
 * Exercises MainActivity under Robolectric against the local API server that AppTest starts. Most
 * tests store a logged-in user (or a stale token) with DBAccess before the activity is built,
 * because the activity acts on it while being set up. The tests then drive it with clicks,
 * broadcasts and looper idling, and check toasts, view texts, the stored pressed flag, started
 * services and activities, and what the server recorded. Permission and provider changes must come
 * before open(): the permission request checked below is already made during setup.
 */
package com.dalnonia.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.dalnonia.team.activity.ChangepasswordActivity;
import com.dalnonia.team.activity.EntryActivity;
import com.dalnonia.team.activity.ListActivity;
import com.dalnonia.team.activity.ProfileActivity;
import com.dalnonia.team.helper.DBAccess;
import com.dalnonia.team.service.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

public class MainActivityTest extends AppTest {

    /**
     * setup() takes the activity through create, start and resume, so any network call or
     * permission request it begins on creation is already under way when this returns.
     */
    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void showsProfileOfStoredUser() throws Exception {
        storeUser("reporter", "reporter123");
        MainActivity activity = open();
        // The profile arrives through an asynchronous server reply, so the test idles the looper
        // until the seed user's name shows. A bare "IN Time: " label then means no check-in time
        // has been shown.
        waitFor(() -> text(activity, R.id.username).equals("Asha Reporter"));
        assertEquals("IN Time: ", text(activity, R.id.checkintxt));
    }

    @Test
    public void unknownTokenShowsServerError() throws Exception {
        // A token the server does not know. The expected toast below is the stub Sneaker's title,
        // a newline and then the message, all in one Toast.
        new DBAccess(app).insertuser(new org.json.JSONObject("{\"token\":\"stale\",\"cid\":\"1\"}"), "x");
        open();
        waitFor(() -> toast().startsWith("Error"));
        assertEquals("Error\nError: Invalid token, please login again", toast());
    }

    @Test
    public void permissionDeniedForGoodIsNotAskedAgain() throws Exception {
        storeUser("reporter", "reporter123");
        // The other requested permissions stay granted from AppTest's set-up, so the request made
        // on open lists CAMERA alone.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        MainActivity activity = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Collections.singletonList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        // Robolectric reports no rationale for the denied permission, so the stub
        // PermissionManager takes the cannot-ask-again path. assertSame then proves that no newer
        // request was made afterwards.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals("Please Enable Permissions", toast());
    }

    @Test
    public void checkInStartsTrackingAndCheckOutEndsIt() throws Exception {
        storeUser("reporter", "reporter123");
        // The last known GPS location must exist before the click, since the stub SmartLocation
        // hands it out as the fix.
        setLocation(12.5, 76.25);
        MainActivity activity = open();
        click(activity, R.id.btnlocation);
        waitFor(() -> text(activity, R.id.btnlocation).equals("CHECK OUT"));
        assertEquals("Check In Success...", toast());
        // "IN Time: 20" only checks that a time stamp whose year starts with 20 follows the label.
        assertTrue(text(activity, R.id.checkintxt).startsWith("IN Time: 20"));
        assertEquals("true", new DBAccess(app).getpressedornot().get("pressed"));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Stands in for a point report from MyService, using the extra keys as the service sends
        // them.
        app.sendBroadcast(new Intent(MyService.str_receiver).putExtra("online", "true")
                .putExtra("latutide", "1.5").putExtra("longitude", "2.5").putExtra("battery", "80"));
        // Idling runs the receiver on the main looper; only after that do the activity's String
        // fields latitude and battery hold the reported values.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.5", activity.latitude);
        assertEquals("80", activity.battery);

        click(activity, R.id.btnlocation);
        waitFor(() -> text(activity, R.id.btnlocation).equals("CHECK IN"));
        assertTrue(text(activity, R.id.checkouttxt).startsWith("Out Time: 20"));
        assertEquals("false", new DBAccess(app).getpressedornot().get("pressed"));
    }

    @Test
    public void checkInWithoutLocationOffersSettings() throws Exception {
        storeUser("reporter", "reporter123");
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity activity = open();
        click(activity, R.id.btnlocation);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals("CHECK IN", text(activity, R.id.btnlocation));
        assertTrue(server.stored("checkin").isEmpty());
    }

    @Test
    public void checkInLeftFromEarlierDayIsForcedOut() throws Exception {
        storeUser("reporter", "reporter123");
        setLocation(12.5, 76.25);
        // Marks a check-in as still pressed at a time on an earlier day. Opening the activity must
        // then send one check-in of type "Force" and reset the flag to "false".
        new DBAccess(app).setpressedornot("true", "2020-01-01 09:00:00");
        MainActivity activity = open();
        waitFor(() -> server.stored("checkin").size() == 1);
        assertEquals("Force", server.stored("checkin").get(0).get("type"));
        waitFor(() -> "false".equals(new DBAccess(app).getpressedornot().get("pressed")));
        assertEquals("CHECK IN", text(activity, R.id.btnlocation));
    }

    @Test
    public void buttonsOpenTheirScreensAndProfileShowsUser() throws Exception {
        storeUser("reporter", "reporter123");
        MainActivity activity = open();
        waitFor(() -> text(activity, R.id.username).equals("Asha Reporter"));
        int[] buttons = {R.id.entry, R.id.list, R.id.changepassword, R.id.profile};
        Class<?>[] screens = {EntryActivity.class, ListActivity.class, ChangepasswordActivity.class, ProfileActivity.class};
        Intent opened = null;
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        assertEquals("Name : Asha Reporter", text(profile, R.id.username));
        assertEquals("Job Title : Reporter", text(profile, R.id.jobtitle));
        assertEquals("Address : 12 Quay Road", text(profile, R.id.address));
    }
}
