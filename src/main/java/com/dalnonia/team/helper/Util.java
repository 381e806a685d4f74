/*
 * Shows a styled Sneaker banner on an activity, choosing title, duration and style from a
 * one-letter status code.
 */
package com.dalnonia.team.helper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.irozon.sneaker.Sneaker;
import com.dalnonia.team.R;

public class Util {
    /**
     * Status "S" shows a success banner for 2000 ms, while "E" and "W" show error and warning
     * banners for 5000 ms. Any other code shows nothing, and a null Status throws
     * NullPointerException.
     */
    public void SneakerToast(Activity activity, String msg, String Status) {
        if (Status.equals("S")) {
            // Each call loads the font from assets again, and createFromAsset throws if the font
            // file is missing.
            Sneaker.with(activity)
                    .setTitle(activity.getResources().getString(R.string.success))
                    .setDuration(2000)
                    .setMessage(msg)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MavenPro-Regular.ttf"))
                    .sneakSuccess();
        } else if (Status.equals("E")) {
            Sneaker.with(activity)
                    .setTitle(activity.getResources().getString(R.string.error))
                    .setDuration(5000)
                    .setMessage(msg)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MavenPro-Regular.ttf"))
                    .sneakError();
        } else if (Status.equals("W")) {
            Sneaker.with(activity)
                    .setTitle(activity.getResources().getString(R.string.warning))
                    .setDuration(5000)
                    .setMessage(msg)
                    .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/MavenPro-Regular.ttf"))
                    .sneakWarning();
        }
    }

}
