/*
 * Stand-in for the Sneaker library (com.irozon.sneaker), which no reachable registry serves.
 * Written from the app's calls: it shows the title and message as a Toast, short or long after
 * the duration asked for.
 */
package com.irozon.sneaker;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.Toast;

public class Sneaker {
    private final Activity activity;
    private String title = "";
    private String message = "";
    private int duration = 3000;

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public Sneaker setTitle(String title) {
        this.title = title;
        return this;
    }

    public Sneaker setMessage(String message) {
        this.message = message;
        return this;
    }

    public Sneaker setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /** A Toast has no height of its own to set. */
    public Sneaker setHeight(int height) {
        return this;
    }

    /** A Toast keeps the system font. */
    public Sneaker setTypeface(Typeface typeface) {
        return this;
    }

    public void sneakSuccess() {
        show();
    }

    public void sneakError() {
        show();
    }

    public void sneakWarning() {
        show();
    }

    private void show() {
        Toast.makeText(activity, title + "\n" + message,
                duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
