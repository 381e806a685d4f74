/*
 * Stand-in for the PermissionManager library (com.karan.churi.PermissionManager), which no
 * reachable registry serves. Written from the app's calls: it requests the permissions not yet
 * granted, sorts the answers into granted and denied, and on a denial calls back whether the
 * permission may still be asked for.
 */
package com.karan.churi.PermissionManager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class PermissionManager {
    private static final int REQUEST_CODE = 1212;
    private Activity activity;
    private final ArrayList<Status> status = new ArrayList<>(Arrays.asList(new Status()));

    public static class Status {
        public ArrayList<String> granted = new ArrayList<>();
        public ArrayList<String> denied = new ArrayList<>();
    }

    public abstract void ifCancelledAndCanRequest(Activity activity);

    public abstract void ifCancelledAndCannotRequest(Activity activity);

    /**
     * The permissions to ask for; by default the ones that the app's manifest requests.
     */
    public List<String> setPermission() {
        List<String> permissions = new ArrayList<>();
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                permissions.addAll(Arrays.asList(info.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // an unknown package requests nothing
        }
        return permissions;
    }

    public void checkAndRequestPermissions(Activity activity) {
        this.activity = activity;
        List<String> missing = new ArrayList<>();
        for (String permission : setPermission()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void checkResult(int requestCode, String[] permissions, int[] grantResults) {
        Status result = new Status();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? result.granted : result.denied).add(permissions[i]);
        }
        status.set(0, result);
        if (result.denied.isEmpty()) {
            return;
        }
        for (String permission : result.denied) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ifCancelledAndCanRequest(activity);
                return;
            }
        }
        ifCancelledAndCannotRequest(activity);
    }

    public ArrayList<Status> getStatus() {
        return status;
    }
}
