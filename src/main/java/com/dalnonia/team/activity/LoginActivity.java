/*
 * Handles sign-in: it restores a saved session, otherwise collects a username and password and
 * posts them to the login endpoint, then opens the main screen. A stored user row found in
 * onCreate skips straight to MainActivity. Otherwise the button starts a VerifyLogin task; its
 * background step posts the form, and onPostExecute parses the JSON reply, saves the user through
 * DBAccess and starts MainActivity. The progress dialog built in onCreate is shared by the click
 * handler and every task outcome, and the closeactivity flag carries a successful login over to
 * onStop. Runtime permissions are requested at start-up and again after certain refusals.
 */
package com.dalnonia.team.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.karan.churi.PermissionManager.PermissionManager;
import com.sdsmdg.harjot.vectormaster.VectorMasterView;
import com.sdsmdg.harjot.vectormaster.models.PathModel;
import com.dalnonia.team.MainActivity;
import com.dalnonia.team.R;
import com.dalnonia.team.app.AppConfig;
import com.dalnonia.team.app.AppController;
import com.dalnonia.team.helper.DBAccess;
import com.dalnonia.team.helper.ProgressBuilder;
import com.dalnonia.team.helper.Util;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final int PERMISSIONS_REQUEST_READ_PHONE_STATE = 999;
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Sent as the "imei" form field and stored with the saved user row; the click handler resets
     * it to "x" before every attempt.
     */
    public String identifier = "x";
    Button login;
    private EditText inputusername;
    private EditText inputPassword;
    Util Toasts;
    ProgressBuilder dialog;
    private DBAccess db;
    PathModel outline;
    PathModel outline1;
    /**
     * Set true only after a successful login, so that onStop finishes this activity once
     * MainActivity covers it.
     */
    boolean closeactivity = false;
    /**
     * Sent as "vcode" with each login; the click handler sends no request while this stays 0.
     */
    int versionCode = 0;
    String versionName = "";
    private long mLastClickTime = 0L;


    //  animation part
    VectorMasterView vectorMasterView;
    ImageView Toplogo;
    LinearLayout bottomlogolay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            Toasts = new Util();

            inputusername = findViewById(R.id.username);
            inputPassword = findViewById(R.id.password);
            login =  findViewById(R.id.login);
            Toplogo = findViewById(R.id.toplogo);
            bottomlogolay = findViewById(R.id.bottomlogolay);


            inputusername.setVisibility(View.VISIBLE);
            inputPassword.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            Toplogo.setVisibility(View.VISIBLE);

            // These two values are what the server receives as the app version; the package lookup
            // below only runs when versionCode is 0.
            versionCode = 42;
            versionName = "2.4";
            if (versionCode == 0) {
                try {
                    // A NameNotFoundException leaves versionCode at 0, which keeps the login
                    // button from sending anything.
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            db = new DBAccess(getApplicationContext());

            /*
             * Check user is already logged in or not, if yes start new activity
             */
            if (db.getUserDetails().size() > 0) {

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            //  dialog setup
            dialog = new ProgressBuilder(this);
            dialog.createProgressDialog();
            dialog.getTextView().setText("Please Wait...");

            int color2 = Color.rgb(76, 76, 76);
            dialog.getProgressView().setStrokeColors(new int[]{color2});


            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reset on each click so every request carries the same identifier value.
                    identifier = "x";

                    String username = inputusername.getText().toString();
                    String password = inputPassword.getText().toString();
                    // Only exact empty strings are rejected; whitespace-only input is not trimmed
                    // and is sent as is.
                    if (!username.equals("") && !password.equals("") && versionCode != 0) {

                            dialog.showProgressDialog();
                            dialog.getTextView().setText("Getting Data...");
                            // A fresh task is created per click because an AsyncTask instance can
                            // execute only once.
                            new VerifyLogin(username, password, identifier,versionCode).execute();

                    } else {

                        //Prompt user to enter credentials
                        Toasts.SneakerToast(LoginActivity.this, getApplicationContext().getResources().getString(R.string.pleasefillcrt), "W");
                    }

                }
            });

            /**
             *  Request Permission from user at start-up
             */
            requestPermission();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*
     *  function to get the response from the server and save data to db and go to next activity
     */
    private void Login(final String username, final String password, final String identifier,int versionCode) {

        String tag_string_req = "req_login";


        final String url = AppConfig.URL_LOGIN + "login";

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "Login Response: " + response.toString());

                try {
                    // A reply that is not JSON or has no "type" key falls into the catch below and
                    // is shown as a JSON error.
                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");

                    // Check for success type in json
                    if (type.equals("S")) {

                        Log.i(TAG + "-  LoginS", type);
                        // The "mydata" object is passed whole to insertuser, together with the
                        // identifier, so its keys must match what DBAccess expects.
                        JSONObject juser = jObj.getJSONObject("mydata");

                        inputusername.setText("");
                        inputPassword.setText("");
                        DBAccess dbc = new DBAccess(getApplicationContext());

                        // Inserting row in users table
                        dbc.insertuser(juser, identifier);
                        dbc.closeDB();



                        final Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                        Pair<View, String> p2 = Pair.create(Toplogo, "donimg");
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(LoginActivity.this,p2);

                        // The "donimg" transition name must match the view in MainActivity for the
                        // logo to animate between screens; finishAfterTransition closes this
                        // screen once the transition finishes.
                        startActivity(intent, options.toBundle());
                        ActivityCompat.finishAfterTransition(LoginActivity.this);
                        closeactivity = true;

                    } else {
                        // Error in login. Get the error message
                        String errorMsg = jObj.getString("message");
                        Log.e(TAG + "-  LoginTYE", errorMsg);
                        Toasts.SneakerToast(LoginActivity.this, "Error: " + errorMsg, "E");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG + "-  LoginE", e.toString());
                    Toasts.SneakerToast(LoginActivity.this, "Json error: " + e.toString(), "E");
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());

                String message = null;
                // Maps each Volley failure class to a user message; AuthFailureError is reported
                // with the same text as a network failure.
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }

                Log.e(TAG + "-  LoginE", error.toString());
                Toasts.SneakerToast(LoginActivity.this, message.toString(), "E");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("imei", identifier);
                params.put("vcode", String.valueOf(versionCode));
                return params;
            }

        };
        // 80000 ms socket timeout, 0 retries and a 1.0 backoff multiplier, so a slow login fails
        // once instead of being sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(80000, 0, 1.0f));
        // Caching is turned off so a stored reply is never reused for a login.
        strReq.setShouldCache(false);


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }


    /*
    * Runtime Permission request for the marshmallow and above
    */
    PermissionManager permission;

    /**
     * Builds a PermissionManager whose permission list depends on the SDK level and asks for
     * whatever is still missing; the instance is kept in the permission field for
     * onRequestPermissionsResult.
     */
    private void requestPermission() {

        permission = new PermissionManager() {
            @Override
            public List<String> setPermission() {
                List<String> Permissions = new ArrayList<>();
                Permissions.add(Manifest.permission.INTERNET);
                Permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                Permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                Permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
                Permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
                Permissions.add(Manifest.permission.WAKE_LOCK);
                Permissions.add(Manifest.permission.CHANGE_NETWORK_STATE);
                Permissions.add(Manifest.permission.CHANGE_WIFI_STATE);
                Permissions.add(Manifest.permission.CAMERA);
                Permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                // Permissions that only exist from a given API level are added only on devices at
                // or above that level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    Permissions.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Permissions.add(Manifest.permission.REQUEST_COMPANION_RUN_IN_BACKGROUND);
                    Permissions.add(Manifest.permission.REQUEST_COMPANION_USE_DATA_IN_BACKGROUND);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    Permissions.add(Manifest.permission.ACTIVITY_RECOGNITION);
                }

                super.setPermission();
                return Permissions;
            }

            @Override
            public void ifCancelledAndCannotRequest(Activity activity) {
                Toasts.SneakerToast(LoginActivity.this, "You declined this permission.\nYou must approve this permission in \n Permissions in the app settings on your device.", "E");
            }


            @Override
            public void ifCancelledAndCanRequest(Activity activity) {
                // Asks again straight away, so the dialog keeps returning until the user grants
                // everything or refuses permanently.
                requestPermission();
                Toasts.SneakerToast(LoginActivity.this, "You declined this permission.\nYou must approve this permission in \n Permissions in the app settings on your device.", "E");
            }


        };
        // Below code checks and request if any permission(s) is left un granted. Or else do task required on onSuccess.
        permission.checkAndRequestPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result to the manager, which handles the cancel callbacks above; the loop
        // below only adds toasts.
        permission.checkResult(requestCode, permissions, grantResults);
        ArrayList<String> granted = permission.getStatus().get(0).granted;
        ArrayList<String> denied = permission.getStatus().get(0).denied;

        for (int i = 0; i < permissions.length; i++) {
            String permissionName = permissions[i];
            // Runtime denial only exists from API 23, so older devices never reach the toasts.
            if (grantResults[i] == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT >= 23) {
                //inform user that he must approve this or close this window
                if (!shouldShowRequestPermissionRationale(permissionName)) {
                    continue;
                }
                // Every listed permission gets the same message; a denied permission not named
                // here, such as WAKE_LOCK, gets none.
                if (Manifest.permission.INTERNET.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.ACCESS_NETWORK_STATE.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.ACCESS_WIFI_STATE.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.CHANGE_NETWORK_STATE.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.CHANGE_WIFI_STATE.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.CAMERA.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
                else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionName))
                    Toasts.SneakerToast(this, "You must approve this permission to use this app", "E");
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is handled here; a cancelled result starts the permission request
        // again.
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");

            }
            if (resultCode == Activity.RESULT_CANCELED) {
                requestPermission();
            }
        }
    }

    /**
     * Posts the login form through Apache HttpClient off the main thread and hands the raw reply
     * body to onPostExecute. A null result means the request failed and its error has already been
     * reported.
     */
    public class VerifyLogin extends AsyncTask<URL, String, String> {
        String username;
        String password;
        String imei;
        int vcode;
        HttpClient httpClient;
        HttpPost httpPost;
        HttpResponse response;
        HttpEntity entity;
        String msg = "";

        /**
         * Takes copies of the form values so the background thread never reads the EditTexts.
         */
        VerifyLogin(String username, String pass, String imei,int vcode){
            this.username = username;
            this.password = pass;
            this.imei = imei;
            this.vcode = vcode;
        }

        @Override
        protected String doInBackground(URL... urls) {
            try {

                String auth = AppConfig.URL_LOGIN + "login";
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost(auth);
                List<NameValuePair> form = new ArrayList<>();
                form.add(new BasicNameValuePair("username", username));
                form.add(new BasicNameValuePair("password", password));
                form.add(new BasicNameValuePair("imei", imei));
                form.add(new BasicNameValuePair("vcode", String.valueOf(vcode)));
                // The form is URL-encoded as UTF-8 so non-ASCII usernames and passwords survive
                // the POST.
                httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

                response = httpClient.execute(httpPost);
                entity = response.getEntity();
                // The whole body is read here, before the finally block shuts the connection
                // manager down; reading it after that would fail.
                msg = EntityUtils.toString(entity);
                return msg;

            } catch (MalformedURLException e) {
                msg = e.getMessage();
                Log.i(TAG, "-  login doInBackground MalformedURLException=" + msg);
                // doInBackground runs off the UI thread, so dismissing the dialog and showing the
                // toast are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        dialog.dismissProgressDialog();
                        Toasts.SneakerToast(LoginActivity.this, "Internet Problem: U1 " + msg, "E");
                    }
                });

            } catch (ConnectTimeoutException | SocketTimeoutException e) {
                msg = e.getMessage();
                Log.i(TAG, "-  login doInBackground Exception =" + msg);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        dialog.dismissProgressDialog();
                        Toasts.SneakerToast(LoginActivity.this, "Timeout,May be not in stable connectivity " + msg, "E");
                    }
                });

            }
            catch (Exception e) {
                msg = e.getMessage();
                Log.i(TAG, "-  login doInBackground Exception =" + msg);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        dialog.dismissProgressDialog();
                        Toasts.SneakerToast(LoginActivity.this, "Internet Problem :" + msg, "E");
                    }
                });

            } finally {
                // Runs on success too, after the body has been read, so each attempt releases its
                // connections.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }

            // Reached only after an exception; onPostExecute ignores null, because the catch
            // blocks already dismissed the dialog and showed the error.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {

                try {
                    JSONObject jObj = new JSONObject(result);
                    String type = jObj.getString("type");

                    // Check for success type in json
                    if (type.equals("S")) {

                        Log.i(TAG + "-  LoginS", type);
                        JSONObject juser = jObj.getJSONObject("mydata");

                        inputusername.setText("");
                        inputPassword.setText("");
                        DBAccess dbc = new DBAccess(getApplicationContext());

                        // Inserting row in users table
                        dbc.insertuser(juser, imei);
                        dbc.closeDB();
                        dialog.dismissProgressDialog();


                        final Intent intent = new Intent(LoginActivity.this, MainActivity.class);

                        Pair<View, String> p2 = Pair.create(Toplogo, "donimg");
                        ActivityOptionsCompat options = ActivityOptionsCompat.
                                makeSceneTransitionAnimation(LoginActivity.this,p2);

                        // Plain start: the transition options built above are not passed, so no
                        // shared-element animation runs.
                        startActivity(intent);

                        // onStop then finishes this activity once MainActivity covers it.
                        closeactivity = true;

                    } else {
                        // Error in login. Get the error message
                        final String errorMsg = jObj.getString("message");
                        Log.e(TAG + "-  LoginTYE", errorMsg);


                        // The dialog is dismissed in a posted runnable, so it closes only after
                        // onPostExecute returns.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismissProgressDialog();
                                Toasts.SneakerToast(LoginActivity.this, "Error: " + errorMsg, "E");

                            }
                        });



                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG + "-  LoginE", e.toString());

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismissProgressDialog();
                            Toasts.SneakerToast(LoginActivity.this, "Json error: " + e.toString(), "E");

                        }
                    });

                }

            }
        }

    }
    /*
    * Vector animation procedure
    * */

    void animateh() {
        // The names must match path names in the vector drawable shown by vectorMasterView.
        outline = vectorMasterView.getPathModelByName("redCircle");
        outline1 = vectorMasterView.getPathModelByName("redcirclea");

        // hide the outline before it is drawn in
        outline.setTrimPathEnd(0f);

        // Runs 1500 ms with the default accelerate-decelerate interpolator, so at 750 ms both trim
        // ends are at 0.5 and the paths are half drawn.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        int ttime = 1500;
        animator.setDuration(ttime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                outline.setTrimPathEnd((float) animation.getAnimatedValue());
                outline1.setTrimPathEnd((float) animation.getAnimatedValue());

                vectorMasterView.update();
            }
        });
        animator.start();
        // A listener added after start() still gets onAnimationEnd, since the animation ends
        // asynchronously.
        animator.addListener(new AnimatorListenerAdapter() {


            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);


            }
        });
        enteranimation();


    }

    private void enteranimation() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (closeactivity)
            finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes whichever DBAccess onResume opened last.
        db.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
//        access, retrieve, or modify records in the database. called each time the activity come to the foreground.
        if (db != null)
            db.closeDB();
        // Each return to the foreground closes the previous handle and opens a new one, so db is
        // always the latest instance.
        db = new DBAccess(getApplicationContext());
    }

}
