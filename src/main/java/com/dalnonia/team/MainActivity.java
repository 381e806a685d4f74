/*
 * Runs the home screen of a check-in and check-out app and keeps the button state, the stored
 * "pressed" record and the MyService tracking service in step. onCreate reads the stored token,
 * requests the profile with Volley, and restores the button from the stored flag and its date; a
 * flag left "true" from an earlier day triggers a forced check-out. A click reads a location
 * through LocationTrack into the latitude and longitude fields, then runs the CheckIn AsyncTask,
 * which posts the form and, on success, flips btnpressed, stores it and starts or stops the
 * service. The broadcast receivers, registered only when this activity starts the service, write
 * service updates into the same fields that later CheckIn calls read.
 */
package com.dalnonia.team;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.karan.churi.PermissionManager.PermissionManager;
import com.dalnonia.team.activity.ChangepasswordActivity;
import com.dalnonia.team.activity.EntryActivity;
import com.dalnonia.team.activity.ListActivity;
import com.dalnonia.team.activity.ProfileActivity;
import com.dalnonia.team.app.AppConfig;
import com.dalnonia.team.app.AppController;
import com.dalnonia.team.helper.DBAccess;
import com.dalnonia.team.helper.ProgressBuilder;
import com.dalnonia.team.helper.Util;
import com.dalnonia.team.location_helper.LocationTrack;
import com.dalnonia.team.service.GoogleService;
import com.dalnonia.team.service.MyService;

import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Request code for the READ_PHONE_STATE request in getDeviceImei; that result, like every
     * other, goes to onRequestPermissionsResult and then to PermissionManager.
     */
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    TextView username, checkintime, checkouttime;
    ImageView menua, Toplogo, imageView;
    private Button btnstarttracking, btnentry, btnlist, btnprofile, btnchangepassword, btnautostart;
    TextView entryt, listt, profilet, changepasswordt, locationtextview;
    PermissionManager permission;
    /**
     * Stays "" when no stored user exists, and is then still sent as-is with the profile and
     * check-in requests.
     */
    String token = "";
    int versionCode = 0;
    String versionName = "";
    LocationTrack locationTrack;
    /**
     * Starts empty, so the profile button passes "{}" until GetProfile replaces it with the
     * server's "mydata" object.
     */
    JSONObject jsnmydata = new JSONObject();
    String name = "";
    String photo = "";
    private DBAccess db;
    String checkinout = "";
    ProgressBuilder dialog;
    com.dalnonia.team.helper.Util Toasts;
    boolean restartactivity = false;
    String datetimeutf = "";
    String currentDateTimeString = "";
    String online = "";
    String datetime = "";
    String latitude = "";
    ProgressBar progressBar;
    String longitude = "";
    String battery = "";
    /**
     * Defaults to false and keeps that value when the stored date can't be parsed, which sends a
     * stored "true" into the forced check-out branch.
     */
    boolean dateiscurrent;
    Context ctx;
    File file, compressedfile;
    Intent myServiceIntent;

    private MyService myService;
    public String identifier;
    String Base64encodedimage = "";
    Location betterlocation = null;
    /**
     * Holds the text "true" while checked in and "false" otherwise; it is stored through
     * setpressedornot and picks "Out" or "In" as the check-in type.
     */
    String btnpressed = "false";
    /**
     * Set only when myStartneverendingservice registers the receivers, so onDestroy unregisters
     * only what was registered.
     */
    private boolean myisReceiverRegistered = false, myisReceiverRegisteredstop = false;
    int calledtime = 0;

    /**
     * Receives the service's updates on its str_receiver action and copies the extras into the
     * activity fields read by the next CheckIn. The latitude extra is read under the key
     * "latutide", which must match the key the sender uses.
     */
    private final BroadcastReceiver mybroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                online = intent.getStringExtra("online");
                intent.getStringExtra("devidereg");
                // A missing "online" extra makes online null, so equals throws; the catch below
                // logs it. Only the exact text "false" shows the toast, and any other value
                // replaces the location fields.
                if (!online.equals("false")) {
                    latitude = intent.getStringExtra("latutide");
                    longitude = intent.getStringExtra("longitude");
                    currentDateTimeString = intent.getStringExtra("currentDateTimeString");
                    battery = intent.getStringExtra("battery");
                    Log.e(TAG + "CheckIn location", "-Lat-" + latitude + "-Lng-" + longitude + "-dat-" + currentDateTimeString + "-bat-" + battery);
                } else {
                    Toasts.SneakerToast(MainActivity.this, "Please Enable Internet", "E");
                }
            } catch (Exception e) {
                Log.e(TAG + "-  mybroadcastReceiver", String.valueOf(e));
            }
        }
    };
    /**
     * Receives on the service's str_receiverstop action; a true "UserSTop" extra restarts this
     * activity so onCreate reads the stored state again. A missing extra counts as false.
     */
    private final BroadcastReceiver mybroadcastReceiverstop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                restartactivity = intent.getBooleanExtra("UserSTop", false);
                String dateandtime = intent.getStringExtra("datetime");
                if (restartactivity == true) {
                    restartActivity();
                }
                Log.e(TAG + "mybroadcastReceiverstop", String.valueOf(restartactivity) + "," + dateandtime);
            } catch (Exception e) {
                Log.e(TAG + "-  mybroadcastReceiver", String.valueOf(e));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content transitions must be requested before setContentView, because requestFeature
        // throws once content has been set.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
            getWindow().setAllowEnterTransitionOverlap(true);
        }
        setContentView(R.layout.activity_main);
        requestPermission();
        Toasts = new Util();
        db = new DBAccess(getApplicationContext());
        // An empty map leaves token as "", and the profile request below is still sent with that
        // empty value.
        HashMap<String, String> user = db.getUserDetails();
        if (user.size() > 0) {
            token = user.get("token");
        }
        versionCode = 42;
        versionName = "2.4";
        if (versionCode == 0) {
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG + "CheckIn PackageManager", e.toString());
            }
        }
        ctx = this;
        // One dialog is shared by the click handler, the forced check-out path and CheckIn's
        // onPostExecute, which each show or dismiss it.
        dialog = new ProgressBuilder(MainActivity.this);
        dialog.createProgressDialog();
        dialog.getTextView().setText("Please Wait...");
        int progress_color = Color.rgb(76, 76, 76);
        dialog.getProgressView().setStrokeColors(new int[]{progress_color});
        btnstarttracking = findViewById(R.id.btnlocation);
        btnentry = findViewById(R.id.entry);
        entryt = findViewById(R.id.entryt);
        btnlist = findViewById(R.id.list);
        listt = findViewById(R.id.listt);
        btnprofile = findViewById(R.id.profile);
        profilet = findViewById(R.id.profilet);
        btnchangepassword = findViewById(R.id.changepassword);
        changepasswordt = findViewById(R.id.changepasswordt);
        btnautostart = findViewById(R.id.btnauto);
        locationtextview = findViewById(R.id.location);
        username = findViewById(R.id.username);
        imageView = findViewById(R.id.profile_image);
        progressBar = findViewById(R.id.progress);
        menua = findViewById(R.id.menua);
        checkintime = findViewById(R.id.checkintxt);
        checkouttime = findViewById(R.id.checkouttxt);
        Toplogo = findViewById(R.id.toplogo);
        // Returns at once; the profile fields and the IN and Out time labels fill in later, in the
        // Volley callback on the main thread.
        GetProfile(token);
        enteranimation();
        // This instance is used for its class name and its public fields (UserSTop, str_receiver,
        // str_receiverstop); the running service itself starts from myServiceIntent.
        myService = new MyService(ctx);
        myServiceIntent = new Intent(ctx, myService.getClass());
        //check if the button is already pressed or not
        try {
            // The stored record pairs a "pressed" text with the time it was saved. Three cases
            // follow: "true" on the same day restores CHECK OUT and restarts tracking if needed,
            // "true" from an earlier day forces a check-out, and "false" shows CHECK IN and saves
            // the record again with the current time.
            HashMap<String, String> pressedornot = db.getpressedornot();
            if (pressedornot.size() > 0) {
                String pressed = pressedornot.get("pressed");
                String datePressed = pressedornot.get("datetime");
                // Writing the current time with this pattern and parsing it back drops
                // milliseconds, and isSameDay compares only calendar days. A record saved the
                // previous evening and read after midnight gives false, even if fewer than 24
                // hours have passed.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    datetime = formatter.format(new Date());
                    Date datestored = formatter.parse(datePressed);
                    Date datecurrent = formatter.parse(datetime);
                    dateiscurrent = DateUtils.isSameDay(datestored, datecurrent);
                    Log.e(TAG + "CheckIn check", "-datestored-" + datestored + "-datecurrent-" + datecurrent + "-dateiscurrent-" + dateiscurrent);
                } catch (ParseException e) {
                    e.printStackTrace();
                    Log.e(TAG + "CheckIn datetime", e.toString());
                }
                if (pressed != null && datePressed != null) {
                    if (pressed.equals("true") && dateiscurrent == true) {
                        btnstarttracking.setText("CHECK OUT");
                        btnpressed = "true";
                        if (!isMyServiceRunning(myService.getClass())) {
                            myStartneverendingservice();
                        }
                    } else if (pressed.equals("true") && dateiscurrent == false) {
                        // The forced path reads the location synchronously and dismisses the
                        // dialog before the delayed send; the button text and the stored flag
                        // change only when CheckIn's response arrives.
                        try {
                            dialog.showProgressDialog();
                            dialog.getTextView().setText("Getting Data...");
                            dialog.getTextView().setText("Getting Current Location...");
                            Location loc = getcurrentlocationfromlocationTrack();
                            dialog.dismissProgressDialog();
                            if (loc != null) {
                                sendcheckinforce("");
                            }
                        } catch (Exception s) {
                            Log.e(TAG + "UserSTop", s.toString());
                        }
                    } else if (pressed.equals("false")) {
                        btnstarttracking.setText("CHECK IN");
                        btnpressed = "false";
                        // Saves "false" again with the current time, so the next launch compares
                        // against today.
                        db.setpressedornot(btnpressed, datetime);
                    }
                }
                Log.e(TAG + "btnpressed start", pressed + "  " + btnstarttracking.getText().toString());
            } else {
                //always false if no record found
                btnstarttracking.setText("CHECK IN");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                // Sets datetime even without a record, so the first later setpressedornot has a
                // time to store.
                datetime = format.format(new Date());
                btnpressed = "false";
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG + "CheckIn forceornot", e.toString());
        }
        //get device id
        getDeviceImei();
        // The folder sits under external storage and is named after the package; photo.jpg lives
        // in it, and deleteTempFolder empties it after each successful check-in.
        String path = Environment.getExternalStorageDirectory() + "/" + this.getApplicationInfo().packageName + "/";
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        file = new File(path, "photo.jpg");
        compressedfile = new File(path);
        /***********   Get Current Location  *********************/
        btnstarttracking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a location the click sends a check-in, or a check-out when the button is
                // pressed, and CheckIn's onPostExecute dismisses the dialog.
                dialog.showProgressDialog();
                dialog.getTextView().setText("Getting Data...");
                // This call also fills the latitude and longitude fields, which the CheckIn
                // constructor below copies.
                if (getcurrentlocationfromlocationTrack() != null) {
                    try {
                        datetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        // Encoding turns the space between date and time into "+" and each ":"
                        // into "%3A", so a time such as 09:05:30 is sent as 09%3A05%3A30.
                        datetimeutf = URLEncoder.encode(datetime, "utf-8");
                        // The type is "Out" while checked in and "In" otherwise; the address is
                        // always "" on this path.
                        new CheckIn(token, latitude, longitude, datetimeutf, btnpressed.equals("true") ? "Out" : "In", Base64encodedimage, "").execute();
                    } catch (UnsupportedEncodingException e) {
                        dialog.dismissProgressDialog();
                        Log.e(TAG + "CheckIn click", e.toString());
                    }
                } else {
                    dialog.dismissProgressDialog();
                }
                // The pulse plays whether or not a location was found.
                YoYo.with(Techniques.Pulse).duration(200)
                        .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                        .playOn(findViewById(R.id.btnlocation));
            }
        });
        btnentry.setOnClickListener(v -> startActivity(new Intent(ctx, EntryActivity.class)));
        btnlist.setOnClickListener(v -> startActivity(new Intent(ctx, ListActivity.class)));
        // Sends the profile as JSON text, so ProfileActivity gets "{}" if the profile hasn't
        // loaded yet.
        btnprofile.setOnClickListener(v -> startActivity(new Intent(ctx, ProfileActivity.class).putExtra("PROFILE_DATA", jsnmydata.toString())));
        btnchangepassword.setOnClickListener(v -> startActivity(new Intent(ctx, ChangepasswordActivity.class)));
    }

    /**
     * Builds a new LocationTrack on every call. The fields take getLatitude and getLongitude,
     * while the returned object is getmylocation; callers use the return only as a found-or-not
     * check. When no location is available it shows the settings alert, returns null and leaves
     * the fields as they were.
     */
    private Location getcurrentlocationfromlocationTrack() {
        Location loc = null;
        locationTrack = new LocationTrack(MainActivity.this);
        if (locationTrack.canGetLocation()) {
            betterlocation = locationTrack.getmylocation();
            longitude = String.valueOf(locationTrack.getLongitude());
            latitude = String.valueOf(locationTrack.getLatitude());
            Toast.makeText(getApplicationContext(), "Longitude:" + longitude + "\nLatitude:" + latitude, Toast.LENGTH_SHORT).show();
            loc = betterlocation;
        } else {
            locationTrack.showSettingsAlert();
        }
        return loc;
    }

    /**
     * Runs 100 ms later on a Handler bound to the calling thread's looper. It first stops tracking
     * with UserSTop false, then sends a "Force" check-in only when token, both coordinates and the
     * encoded time are all non-empty; otherwise nothing is sent and the button keeps its text.
     */
    private void sendcheckinforce(final String addr) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /*******     Stop Tracking  *********************************/
                if (isMyServiceRunning(myService.getClass())) {
                    stopService(myServiceIntent);
                    myService.UserSTop = false;
                }
                try {
                    Locale local = Locale.getDefault();
                    SimpleDateFormat dateforurl = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", local);
                    datetime = dateforurl.format(new Date());
                    datetimeutf = URLEncoder.encode(datetime, "utf-8");
                    Log.e(TAG + "CheckIn locForce", addr + "-Lat-" + latitude + "-Lng-" + longitude + "-dat-" + datetimeutf + "-typ-Force");

                    if (!token.isEmpty() && !latitude.isEmpty() && !longitude.isEmpty() && !datetimeutf.isEmpty()) {
                        new CheckIn(token, latitude, longitude, datetimeutf, "Force", Base64encodedimage, addr).execute();
                    }
                } catch (UnsupportedEncodingException e) {
                    dialog.dismissProgressDialog();
                    e.printStackTrace();
                    Log.e(TAG + "CheckIn checkinforce", e.toString());
                }
            }
        }, 100);
    }

    /**
     * Compares class names against the running-service list; from Android O on, getRunningServices
     * reports only the caller's own services, which covers this check. When no match is found it
     * also clears MyService's UserSTop and GoogleService.GUserSTop, so even a plain status check
     * changes those flags.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i(TAG +"isMyServiceRunning?", "true");
                return true;
            }
        }
        Log.i(TAG + "isMyServiceRunning?", "false");
        myService.UserSTop = false;
        GoogleService.GUserSTop = false;
        return false;
    }
    /**
     * Starts the service and registers both receivers only when the service isn't running already.
     * An activity created while the service still runs therefore gets no service broadcasts and
     * leaves both flags false.
     */
    private void myStartneverendingservice() {
        try {
            /******* Start Tracking  *******/
            if (!isMyServiceRunning(myService.getClass())) {
                startService(myServiceIntent);
                registerReceiver(mybroadcastReceiver, new IntentFilter(myService.str_receiver));
                registerReceiver(mybroadcastReceiverstop, new IntentFilter(myService.str_receiverstop));
                myisReceiverRegistered = true;
                myisReceiverRegisteredstop = true;
            }
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Relaunches with the same intent; finish triggers onDestroy, which unregisters the receivers
     * of the old instance.
     */
    public void restartActivity(){
        Intent intent=getIntent();
        finish();
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flags.
        if (myisReceiverRegistered)
            unregisterReceiver(mybroadcastReceiver);
        if (myisReceiverRegisteredstop)
            unregisterReceiver(mybroadcastReceiverstop);
    }

    /**
     * Sends a GET with the token in the query string. A response with type "S" fills the name,
     * photo, check-in and check-out labels, and any other type shows the server message. getParams
     * is read only for POST and PUT bodies, so the empty map has no effect on this GET.
     */
    private void GetProfile(final String token) {
        String tag_string_req = "req_profile";
        String url = AppConfig.URL_LOGIN + "viewprofile?token=" + token;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "profile Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    Log.e(TAG + "btnpressed prof", jObj.toString());
                    if (type.equals("S")) {
                        Log.i(TAG + "-  profileS", type);
                        // Each key read below must be present; a missing one throws JSONException,
                        // which the catch turns into a "Json error" toast, and the labels after it
                        // stay unchanged.
                        jsnmydata = jObj.getJSONObject("mydata");
                        name = jsnmydata.getString("name");
                        username.setText(name);
                        photo = jsnmydata.getString("photo");
                        checkinout = jsnmydata.getString("checkinout");
                        Log.e(TAG + "-  profileSS", checkinout);
                        // Both callbacks hide the spinner, and returning false lets Glide go on to
                        // set the image or its error drawable as usual.
                        Glide.with(getApplicationContext()).load(photo).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    progressBar.setVisibility(View.GONE);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    Log.e(TAG + "-  profileE", e1.toString());
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                try {
                                    progressBar.setVisibility(View.GONE);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    Log.e(TAG + "-  profileE", e1.toString());
                                }
                                return false;
                            }
                        }).into(imageView);
                        String cin = jsnmydata.getString("checkin");
                        String cout = jsnmydata.getString("checkout");
                        checkintime.setText("IN Time: " + cin);
                        checkouttime.setText("Out Time: " + cout);
                    } else { //for error
                        String msg = jObj.getString("message");
                        Log.e(TAG + "-  profileTYE", msg);
                        Toasts.SneakerToast(MainActivity.this, "Error: " + msg, "E");
                    }
                } catch (Exception e) { //for catch
                    e.printStackTrace();
                    Log.e(TAG + "-  profileE", e.toString());
                    Toasts.SneakerToast(MainActivity.this, "Json error: " + e.toString(), "E");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "profile Error: " + error.getMessage());
                // Error types not listed below leave the message "", and the toast then shows
                // empty text.
                String errorMsg = "";
                if (error instanceof NetworkError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    errorMsg = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    errorMsg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMsg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof com.android.volley.TimeoutError) {
                    errorMsg = "Connection TimeOut! Please check your internet connection.";
                }
                Log.e(TAG + "-  profileE", error.toString());
                Toasts.SneakerToast(MainActivity.this, errorMsg.toString(), "E");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // Volley grows the timeout by timeout × multiplier on each retry, so the first attempt
        // waits 150 s, the single retry waits 300 s, and the error listener fires only after about
        // 450 s.
        int socketTimeout = 150000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);

        strReq.setRetryPolicy(policy);
        // Turning the cache off makes every call, including the one after each successful
        // check-in, fetch fresh check-in and check-out times.
        strReq.setShouldCache(false);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Bounces the logo, menu and the four buttons in over 1200 ms and their labels over 800 ms,
     * then slides up the photo frame, the name and the check button over 1200, 1000 and 800 ms.
     */
    private void enteranimation() {
        YoYo.with(Techniques.BounceIn).duration(1200)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.toplogo));
        YoYo.with(Techniques.BounceIn).duration(1200)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.menua));
        YoYo.with(Techniques.BounceIn).duration(1200)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.entry));
        YoYo.with(Techniques.BounceIn).duration(1200)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.list));
        YoYo.with(Techniques.BounceIn).duration(1200)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.profile));
        YoYo.with(Techniques.BounceIn).duration(1200)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.changepassword));

        YoYo.with(Techniques.BounceIn).duration(800)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.entryt));
        YoYo.with(Techniques.BounceIn).duration(800)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.listt));
        YoYo.with(Techniques.BounceIn).duration(800)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.profilet));
        YoYo.with(Techniques.BounceIn).duration(800)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.changepasswordt));

        YoYo.with(Techniques.BounceInUp).duration(1200)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.frameimg));
        YoYo.with(Techniques.BounceInUp).duration(1000)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.username));
        YoYo.with(Techniques.BounceInUp).duration(800)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .playOn(findViewById(R.id.btnlocation));
    }

    /**
     * While a denied permission may still be asked for, the callback builds a new
     * PermissionManager and asks again. Once the system can't ask any more, only the toast shows.
     */
    private void requestPermission() {
        // Each call builds a new manager and stores it in the permission field, which
        // onRequestPermissionsResult reads, so results are checked against the latest instance.
        permission = new PermissionManager() {
            @Override
            public void ifCancelledAndCanRequest(Activity activity) {
                Toast.makeText(MainActivity.this, "Please Enable Permissions", Toast.LENGTH_SHORT).show();
                requestPermission();
            }

            @Override
            public void ifCancelledAndCannotRequest(Activity activity) {
                Toast.makeText(MainActivity.this, "Please Enable Permissions", Toast.LENGTH_SHORT).show();
            }

            @Override
            public List<String> setPermission() {
                List<String> list = new ArrayList<>();
                list.add(Manifest.permission.ACCESS_FINE_LOCATION);
                list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                list.add(Manifest.permission.READ_PHONE_STATE);
                list.add(Manifest.permission.CAMERA);
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                list.add(Manifest.permission.ACCESS_NETWORK_STATE);
                // These constants exist only from API 23 and API 26 on, hence the version checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    list.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    list.add(Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND);
                    list.add(Manifest.permission.REQUEST_COMPANION_USE_DATA_IN_BACKGROUND);
                }
                return list;
            }
        };
        // Starts the request flow; the system returns the results through
        // onRequestPermissionsResult.
        permission.checkAndRequestPermissions(this);
    }

    /**
     * Fills identifier, falling back to ANDROID_ID when the device id is null, empty or refused.
     * On M and later without READ_PHONE_STATE, it only requests the permission, and identifier
     * stays "" until this method runs again after the grant.
     */
    public void getDeviceImei() {
        try {
            // Reset on every call, so a call that only requests the permission leaves identifier
            // as "".
            identifier = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSIONS_REQUEST_READ_PHONE_STATE);
                } else {
                    final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        try {
                            identifier = tm.getDeviceId();
                        } catch (SecurityException e) {
                            // Android 10 and later refuse the device id to apps; ANDROID_ID is used.
                        }
                    }
                    if (identifier == null || identifier.length() == 0) {
                        identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                }
            } else {
                // Before M there is no runtime check; getDeviceId relies on READ_PHONE_STATE being
                // granted at install.
                final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    identifier = tm.getDeviceId();
                }
                if (identifier == null || identifier.length() == 0) {
                    identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Json error: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every result passes through here, including code 999 from getDeviceImei. get(0) of
        // getStatus holds the granted and denied lists, and they are only logged.
        permission.checkResult(requestCode, permissions, grantResults);
        //Get permission status in an arraylist .  & store denied  & granted permissions in an another
        ArrayList<String> granted = permission.getStatus().get(0).granted;
        ArrayList<String> denied = permission.getStatus().get(0).denied;
        Log.d(TAG, "denied-" + denied.toString() + ",granted-" + granted);
    }

    /**
     * Posts one check-in or check-out form off the main thread and applies the JSON reply on it.
     * The URL varargs are unused; execute() is called with none. Every value is copied in the
     * constructor, so later changes to the activity's fields don't affect a request already built.
     */
    private class CheckIn extends AsyncTask<URL, String, String> {
        String token, latitude, longitude, datetimeutf, base64encodedimage, msg = "", inorout, Addressforcheckin;
        HttpGet httpGet;
        HttpClient httpClient;
        HttpEntity entity;
        HttpURLConnection conn;
        HttpResponse response;
        JSONObject jsonObject;

        CheckIn(String token,
                String latitude,
                String longitude,
                String datetimeutf,
                String inorout,
                String base64encodedimage,
                String addr) {
            this.token = token;
            this.latitude = latitude;
            this.longitude = longitude;
            this.datetimeutf = datetimeutf;
            this.inorout = inorout;
            this.base64encodedimage = base64encodedimage;
            Addressforcheckin = addr;
        }

        @Override
        protected String doInBackground(URL... urls) {
            String result = "";
            URL url;
            try {
                url = new URL(AppConfig.URL_LOGIN + "checkin");
                // Only the time arrives URL-encoded from the caller; the token, coordinates, type,
                // photo and address are joined into the body as given.
                String postdata_parm = "token=" + token + "&lat=" + latitude + "&lng=" + longitude + "&datetime=" + datetimeutf +
                        "&type=" + inorout + "&photo=" + base64encodedimage + "&addr=" + Addressforcheckin;
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Writing the body sends the POST. Reading the input stream throws IOException for
                // an HTTP error status, and the catch then returns the exception text instead of
                // JSON.
                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(postdata_parm);
                out.close();
                Scanner inStream = new Scanner(conn.getInputStream());
                //read the whole response into one string
                while (inStream.hasNextLine())
                    result += (inStream.nextLine());
                inStream.close();
            } catch (MalformedURLException ex) {
                result = ex.toString();
            } catch (Exception ex) {
                result = ex.toString();
            } finally {
                conn.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A result that isn't JSON, such as returned exception text, throws here, and the
                // catch dismisses the dialog and shows that text.
                JSONObject jObj = new JSONObject(result);
                String type = jObj.getString("type");
                calledtime = 0;
                if (type.equals("S")) {
                    Log.i(TAG + "-  CheckInS", inorout);
                    GetProfile(token);
                    Base64encodedimage = "";
                    // "Out" and "Force" both end tracking. UserSTop is set true here, while
                    // sendcheckinforce sets it false when it stops the service first.
                    if (inorout.equals("Out") || inorout.equals("Force")) {
                        /*******     Stop Tracking  ***/
                        if (isMyServiceRunning(myService.getClass())) {
                            stopService(myServiceIntent);
                            myService.UserSTop = true;
                        }
                        btnstarttracking.setText("CHECK IN");
                        btnpressed = "false";
                        // Stores the datetime field, which is the time set by the click or by the
                        // forced check-out just before this request.
                        db.setpressedornot(btnpressed, datetime);
                    } else {
                        btnstarttracking.setText("CHECK OUT");
                        btnpressed = "true";
                        db.setpressedornot(btnpressed, datetime);
                        if (!isMyServiceRunning(myService.getClass())) {
                            myStartneverendingservice();
                        }
                    }
                    // These times come from the top level of the check-in reply, while GetProfile
                    // above refreshes the same labels again later from "mydata".
                    String cin = jObj.getString("checkin");
                    String cout = jObj.getString("checkout");
                    checkintime.setText("IN Time: " + cin);
                    checkouttime.setText("Out Time: " + cout);
                    Log.e(TAG + "CheckInbtnchanged", btnstarttracking.getText().toString() + "," + btnpressed + "," + datetime);
                    jObj.getString("message");
                    Toast.makeText(MainActivity.this, "Check " + inorout + " Success...", Toast.LENGTH_SHORT).show();
                    dialog.dismissProgressDialog();
                    // Runs only on success, so the photo folder survives failed attempts.
                    deleteTempFolder();
                } else { //for error
                    dialog.dismissProgressDialog();
                    String msg = jObj.getString("message");
                    Log.e(TAG + "-  CheckInTYE", msg);
                    Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();

                }
            } catch (Exception e) { //for catch
                e.printStackTrace();
                dialog.dismissProgressDialog();
                Log.e(TAG + "-  CheckInE", e.toString());
                Toast.makeText(MainActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the direct entries of the photo folder; File.delete fails on a non-empty subfolder,
     * so nested content stays.
     */
    private void deleteTempFolder() {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + this.getApplicationInfo().packageName + "/");
        if (dir.exists() && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }
}
