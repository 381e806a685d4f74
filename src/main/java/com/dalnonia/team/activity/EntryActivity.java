/*
 * Shows an entry form for a logged-in user, attaches an optional camera photo, and on submit posts
 * the entry with the device's location and street address to a server. The cid stored in DBAccess
 * decides which of three forms is visible: news/camera, marketing visit or collection round. The
 * same cid picks which form is read and which Update method sends it. A click on update shows the
 * progress dialog, takes one location fix, reverse-geocodes it, checks the required fields and
 * hands them to one Update method. That method queues a Volley POST whose JSON reply either clears
 * the form and photo or shows the server's message. Base64encodedimage, latitude, longitude,
 * addressElements and dialog are shared between the click handler, onActivityResult and the Volley
 * callbacks.
 */
package com.dalnonia.team.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.transition.Explode;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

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
import com.dalnonia.team.R;
import com.dalnonia.team.app.AppConfig;
import com.dalnonia.team.app.AppController;
import com.dalnonia.team.helper.DBAccess;
import com.dalnonia.team.helper.ProgressBuilder;
import com.dalnonia.team.helper.Util;

import customfonts.MyEditText;

import io.github.armcha.coloredshadow.ShadowImageView;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * LocationListener is implemented so the activity itself can be passed to requestLocationUpdates
 * in fn_getlocation. All four listener callbacks below have empty bodies, so updates delivered
 * that way change no field.
 */
public class EntryActivity extends AppCompatActivity implements LocationListener {
    /**
     * SneakerToast is called with "S" after a successful upload, "W" when required fields are
     * empty and "E" on failures.
     */
    Util Toasts;
    private int mYear, mMonth, mDay, mHour, mMinute;
    ImageButton topback;
    private static final String TAG = EntryActivity.class.getSimpleName();

    SimpleDateFormat currentdate;

    //====Report Or Cam====
    LinearLayout reportorcamlayout;
    /**
     * News/camera form. cameraman is shown only when cid is "1", and only nameofnews and
     * assignedby are required at submit time.
     */
    MyEditText nameofnews, assignedby, incidenttimeedit, finishtimeedit, cameraman;

    //====Marketing====
    LinearLayout marketinglayout;
    /**
     * Marketing form, used for cid "3" and for every cid other than "1", "2" and "9". clientname
     * is hidden for "3" but still read and sent.
     */
    MyEditText title,purpose,ftimeedit,totimeedit,clientname;

    //====Collection====
    LinearLayout collectionlayout;
    /**
     * Collection-round form for cid "9". All seven fields must be non-empty before
     * UpdateCollections is called.
     */
    MyEditText WorkStartedPlace, WorkStartedTime, NameofStreet, NoofCollectionsMade, NoofCollectionsNotMade, WorkEndedStreet, WorkEndedTime;

    //====All====
    private ShadowImageView btncamera;
    /**
     * Optional note shared by all three forms. It is sent as an empty string when blank and
     * cleared after each successful upload.
     */
    MyEditText note;
    Button update;
    ProgressDialog progressDialog;
    JSONObject jsonObject;

    private DBAccess db;
    /**
     * Progress overlay shown when update is clicked. Its text is changed at each stage of
     * location, address and upload, and every outcome of the request or its checks dismisses it.
     */
    ProgressBuilder dialog;

    /**
     * Request code passed to startActivityForResult by the camera button. onActivityResult handles
     * a result only when the code matches it.
     */
    private static final int REQUEST_TAKE_PHOTO = 2222;
    /**
     * Base64 text of the last captured photo after downscaling and PNG compression. An empty
     * string means no photo and is still sent as the "photo" parameter. A successful upload resets
     * it to empty.
     */
    String Base64encodedimage = "";

    /**
     * Both are filled from DBAccess in onCreate. They stay "" when no user row exists, and then
     * the marketing layout with client name is chosen.
     */
    String token = "", cid = "";
    /**
     * Set from the fix in the update click before any check reads them, so they are non-null when
     * the forms are validated.
     */
    String latitude, longitude;

    //====Check For Permision====
    private static final int MY_PERMISSION_STORAGE = 1111;
    /**
     * Fixed target for every capture. Each new photo overwrites the same photo.jpg in the app's
     * folder on external storage.
     */
    File file;

    //====Check For location====
    LocationManager locationManager;
    Location location;
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    /**
     * Address lines of the first reverse-geocoding result. They are sent as String.valueOf(list),
     * so two lines A and B become the text "[A, B]".
     */
    List<String> addressElements = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is added. That is why this block
        // runs before super.onCreate and setContentView.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);

            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
            getWindow().setAllowEnterTransitionOverlap(true);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);

        // Util instance whose SneakerToast shows every status message on this screen.
        Toasts = new Util();

        // Keeps the soft keyboard closed on entry even though the first form field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        topback = findViewById(R.id.topback);
        jsonObject = new JSONObject();

        //=====Report Or Cam=====
        reportorcamlayout = findViewById(R.id.reportorcamlayout);
        nameofnews = findViewById(R.id.nameofnews);
        // Required fields get a hint made of a semi-transparent grey label and a red asterisk.
        // Fields without the asterisk are optional at submit time.
        nameofnews.setHint(Html.fromHtml("<font color='#80000000'>Name Of The News </font><font color='#FF0000'>*</font>"));
        assignedby = findViewById(R.id.assignedby);
        assignedby.setHint(Html.fromHtml("<font color='#80000000'>Assigned By </font><font color='#FF0000'>*</font>"));
        incidenttimeedit = findViewById(R.id.incidenttimeedit);
        finishtimeedit = findViewById(R.id.finishtimeedit);
        cameraman = findViewById(R.id.cameraman);
        //=====Marketing=====
        marketinglayout = findViewById(R.id.marketinglayout);
        title = findViewById(R.id.titleent);
        title.setHint(Html.fromHtml("<font color='#80000000'>Title </font><font color='#FF0000'>*</font>"));
        purpose = findViewById(R.id.purpose);
        purpose.setHint(Html.fromHtml("<font color='#80000000'>Purpose of Visit </font><font color='#FF0000'>*</font>"));
        clientname = findViewById(R.id.clientname);
        ftimeedit = findViewById(R.id.ftimeedit);
        totimeedit = findViewById(R.id.totimeedit);
        //=====Collection=====
        collectionlayout = findViewById(R.id.collectionlayout);
        WorkStartedPlace = findViewById(R.id.wsplace);
        WorkStartedTime = findViewById(R.id.wstime);
        NameofStreet = findViewById(R.id.nameofstreet);
        NoofCollectionsMade = findViewById(R.id.nocmade);
        NoofCollectionsNotMade = findViewById(R.id.nocnotmade);
        WorkEndedStreet = findViewById(R.id.westreet);
        WorkEndedTime = findViewById(R.id.wetime);

        //=====All=====
        btncamera = findViewById(R.id.viewa);
        note = findViewById(R.id.note);
        update = findViewById(R.id.update);

        //=======progressDialog=======
        dialog = new ProgressBuilder(this);
        // The dialog is built once here and reused by every submission. Only its text changes
        // between stages.
        dialog.createProgressDialog();
        dialog.getTextView().setText("Please Wait...");
        int numbColor = Color.rgb(76, 76, 76);
        dialog.getProgressView().setStrokeColors(new int[]{numbColor});

        //=====Database=====
        db = new DBAccess(getApplicationContext());
        // An empty map leaves token and cid at their "" defaults.
        HashMap<String, String> user = db.getUserDetails();
        if(user.size()>0) {
            token = user.get("token");
            cid = user.get("cid");
        }

        // Trace by cid: "1" shows the news form with cameraman, "2" shows it without cameraman,
        // and "3" shows marketing without client name. "9" shows the collection form, and any
        // other value, including "", shows marketing with client name. A null cid changes nothing,
        // so the XML visibilities stay.
        if(cid!=null){
            if(cid.equals("1") || cid.equals("2")){
                if(cid.equals("1")){
                    reportorcamlayout.setVisibility(View.VISIBLE);
                    marketinglayout.setVisibility(View.GONE);
                    cameraman.setVisibility(View.VISIBLE);
                    collectionlayout.setVisibility(View.GONE);
                }else{
                    reportorcamlayout.setVisibility(View.VISIBLE);
                    marketinglayout.setVisibility(View.GONE);
                    cameraman.setVisibility(View.GONE);
                    collectionlayout.setVisibility(View.GONE);
                }
            }else if(cid.equals("3")){
                reportorcamlayout.setVisibility(View.GONE);
                marketinglayout.setVisibility(View.VISIBLE);
                clientname.setVisibility(View.GONE);
                collectionlayout.setVisibility(View.GONE);
            }else if(cid.equals("9")){
                reportorcamlayout.setVisibility(View.GONE);
                marketinglayout.setVisibility(View.GONE);
                clientname.setVisibility(View.GONE);
                collectionlayout.setVisibility(View.VISIBLE);
            }else{
                reportorcamlayout.setVisibility(View.GONE);
                marketinglayout.setVisibility(View.VISIBLE);
                clientname.setVisibility(View.VISIBLE);
                collectionlayout.setVisibility(View.GONE);
            }
        }

        // Closes a showing progress dialog before leaving, so it is not left attached to a
        // finishing activity.
        topback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(dialog.getDialog().isShowing()){
                    dialog.dismissProgressDialog();
                }
                onBackPressed();
            }
        });

        // Builds the path of the package-named folder under the external storage root and creates
        // it if missing, so the camera has a folder to write photo.jpg into.
        String test = Environment.getExternalStorageDirectory()
                + "/" + getApplicationInfo().packageName
                +  "/Entry/";

        File saveLogFile = new File(test);
        if( !saveLogFile.exists())
        {
            saveLogFile.mkdirs();
        }
        file = new File(test, "photo.jpg");

        btncamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The full-size image is written by the camera app through a content Uri from
                // FileProvider. The authority string must match the provider declared for this
                // app, otherwise getUriForFile throws.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), "com.dalnonia.team.myfileprovider", file));

                takePictureIntent.putExtra("android.intent.extra.screenOrientation", 0);
                // The captured image is not returned in the Intent. onActivityResult reads it back
                // from file.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        });

        update.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View v) {
                // The dialog is shown before the asynchronous location request starts, so the user
                // sees activity until one of the callbacks dismisses it.
                dialog.showProgressDialog();
                dialog.getTextView().setText("Getting Data...");

                // Submission runs only inside the reverse-geocoding callback, after one location
                // fix. If the geocoder returns an empty list, no form is validated, nothing is
                // sent for that click, and an error is shown.
                SmartLocation.with(EntryActivity.this).location().oneFix().start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        // Latitude and longitude come from String.valueOf on the fix's doubles, so
                        // they are never empty. The latitude and longitude checks below always
                        // pass, and only the typed fields decide.
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());

                        dialog.getTextView().setText("Getting Current Location...");
                        // Cleared so address lines from an earlier click are not sent again with
                        // this entry.
                        addressElements.clear();
                        SmartLocation.with(getApplicationContext()).geocoding()
                                .reverse(location, (geoLocation, list) -> {
                                    if(list.size() > 0){
                                        dialog.getTextView().setText("Getting Exact Location...");
                                        Address addr =  list.get(0);
                                        for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++){
                                            addressElements.add(addr.getAddressLine(i));
                                        }

                                        try {
                                            // The cid rule here differs from onCreate: "1" and "2"
                                            // share the news path, "9" takes the collection path,
                                            // and "3" and every other value, including "", fall to
                                            // the marketing path.
                                            if(cid.equals("1") || cid.equals("2")){
                                                String nameofnewsval = nameofnews.getText().toString().trim();
                                                String assignedbyval = assignedby.getText().toString().trim();
                                                String incidenttimeval = incidenttimeedit.getText().toString().trim();
                                                String finishtimeval = finishtimeedit.getText().toString().trim();
                                                String cameramanval = cameraman.getText().toString().trim();
                                                String noteval = note.getText().toString().trim();
                                                if (!nameofnewsval.isEmpty() && !assignedbyval.isEmpty() && !latitude.equals("") && !longitude.equals("")) {
                                                    // addressElements is passed as the same list object.
                                                    // Volley only turns it into text when it calls
                                                    // getParams, so it must not be cleared before the
                                                    // request is sent.
                                                    UpdateReporterOrcameraman(token,nameofnewsval,assignedbyval,incidenttimeval,finishtimeval,cameramanval,noteval,latitude,longitude,Base64encodedimage,addressElements);
                                                } else {
                                                    // A missing required field shows the warning toast
                                                    // and closes the dialog. Nothing is sent, and the
                                                    // entered text stays for correction.
                                                    Toasts.SneakerToast(EntryActivity.this, getApplicationContext().getResources().getString(R.string.pleasefill), "W");
                                                    dialog.dismissProgressDialog();
                                                }
                                            }else if(cid.equals("9")){
                                                String WorkStartedPlaceval = WorkStartedPlace.getText().toString().trim();
                                                String WorkStartedTimeval = WorkStartedTime.getText().toString().trim();
                                                String NameofStreetval = NameofStreet.getText().toString().trim();
                                                String NoofCollectionsMadeval = NoofCollectionsMade.getText().toString().trim();
                                                String NoofCollectionsNotMadeval = NoofCollectionsNotMade.getText().toString().trim();
                                                String WorkEndedStreetval = WorkEndedStreet.getText().toString().trim();
                                                String WorkEndedTimeval = WorkEndedTime.getText().toString().trim();
                                                String noteval = note.getText().toString().trim();
                                                // The collection form requires all seven typed
                                                // fields. Only the note may be blank.
                                                if (!WorkStartedPlaceval.isEmpty() && !WorkStartedTimeval.isEmpty() && !NameofStreetval.isEmpty() && !NoofCollectionsMadeval.isEmpty() && !NoofCollectionsNotMadeval.isEmpty() && !WorkEndedStreetval.isEmpty() && !WorkEndedTimeval.isEmpty() && !latitude.equals("") && !longitude.equals("")) {
                                                    UpdateCollections(token,WorkStartedPlaceval,WorkStartedTimeval,NameofStreetval,NoofCollectionsMadeval,NoofCollectionsNotMadeval,WorkEndedStreetval,WorkEndedTimeval,noteval,latitude,longitude,Base64encodedimage,addressElements);
                                                } else {
                                                    Toasts.SneakerToast(EntryActivity.this, getApplicationContext().getResources().getString(R.string.pleasefill), "W");
                                                    dialog.dismissProgressDialog();
                                                }
                                            }else{
                                                // For cid "3" the client name field is hidden but
                                                // still read, so whatever text it holds, normally
                                                // empty, goes out as "clientname".
                                                String titleval = title.getText().toString().trim();
                                                String purposeval = purpose.getText().toString().trim();
                                                String ftimeeditval = ftimeedit.getText().toString().trim();
                                                String totimeeditval = totimeedit.getText().toString().trim();
                                                String clientnameval = clientname.getText().toString().trim();
                                                String noteval = note.getText().toString().trim();
                                                if (!titleval.isEmpty() && !purposeval.isEmpty() && !latitude.equals("") && !longitude.equals("")) {
                                                    UpdateMarketing(token,titleval,purposeval,ftimeeditval,totimeeditval,clientnameval,noteval,latitude,longitude,Base64encodedimage,addressElements);
                                                } else {
                                                    Toasts.SneakerToast(EntryActivity.this, getApplicationContext().getResources().getString(R.string.pleasefill), "W");
                                                    dialog.dismissProgressDialog();
                                                }
                                            }

                                        }catch (Exception ex){
                                            // Any exception while reading fields or starting the
                                            // upload, such as equals on a null cid, closes the
                                            // dialog. It is only printed, and no toast is shown.
                                            dialog.dismissProgressDialog();
                                            ex.printStackTrace();
                                        }
                                        Log.e(TAG+",Address", "Location="+location+",Address"+addressElements);
                                    } else {
                                        dialog.dismissProgressDialog();
                                        Toasts.SneakerToast(EntryActivity.this, "Address not found, please try again", "E");
                                    }
                                });
                    }
                });
            }

        });

    }

    /**
     * Posts a collection entry to AppConfig.URL_LOGIN plus "updatecollection". It sends 14 form
     * parameters: collectid as "0", the token, the seven typed values, the note, lat, lng, the
     * photo and the address text. The reply must be JSON with "type" and "message". "S" clears the
     * collection fields and the photo, and any other type shows the message as an error with the
     * fields kept.
     */
    private void UpdateCollections(final String token, final String workStartedPlaceval, final String workStartedTimeval, final String nameofStreetval, final String noofCollectionsMadeval, final String noofCollectionsNotMadeval, final String workEndedStreetval, final String workEndedTimeval, final String noteval, final String latitude, final String longitude, final String base64encodedimage, final List<String> addressElements) {

        dialog.getTextView().setText("Uploading Data...");
        String tag_string_req = "req_UpdateCollections";
        String URL_UpdateCollections = AppConfig.URL_LOGIN + "updatecollection";
        StringRequest strReq = new StringRequest(Request.Method.POST,URL_UpdateCollections, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "UpdateCollections Response: " + response.toString());
                try {

                    // A reply that is not JSON, or that lacks "type" or "message", throws here or
                    // below and is handled by the catch, which shows the exception text.
                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    if(type.equals("S")){
                        Base64encodedimage = "";
                        // Restores the placeholder icon in the camera button, matching the cleared
                        // Base64encodedimage.
                        btncamera.setImageDrawable(getResources().getDrawable(R.drawable.iconocations));
                        WorkStartedPlace.setText("");
                        WorkStartedTime.setText("");
                        WorkEndedStreet.setText("");
                        WorkEndedTime.setText("");
                        NameofStreet.setText("");
                        NoofCollectionsMade.setText("");
                        NoofCollectionsNotMade.setText("");
                        note.setText("");
                        String message = jObj.getString("message");
                        Log.i(TAG+"-  UpdateCollectionsS", type);
                        Toasts.SneakerToast(EntryActivity.this, message, "S");
                        dialog.dismissProgressDialog();
                    }else {

                        // A non-"S" type keeps all entered text and the photo so the user can
                        // resubmit without retyping.
                        dialog.dismissProgressDialog();
                        String message = jObj.getString("message");
                        Log.e(TAG+"-  UpdateCollectionsTYE", message);
                        Toasts.SneakerToast(EntryActivity.this, message, "E");
                    }
                }catch (Exception ex){
                    dialog.dismissProgressDialog();
                    ex.printStackTrace();
                    Log.e(TAG+"-  UpdateCollectionsE", ex.toString());
                    Toasts.SneakerToast(EntryActivity.this, "Json error: " + ex.toString(), "E");
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "UpdateCollections Error: " + error.getMessage());
                dialog.dismissProgressDialog();
                // Stays null for any VolleyError outside the five listed kinds. The toast then
                // reads "Json error: null".
                String errorMessage = null;
                if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                }else if (error instanceof ServerError) {
                    errorMessage = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    // An authentication failure is reported with the same text as a network
                    // failure.
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMessage = "Parsing error! Please try again after some time!!";

                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }
                error.printStackTrace();
                Toasts.SneakerToast(EntryActivity.this, "Json error: " + errorMessage, "E");
            }
        }) {

            // Volley calls getParams when it builds the form body. Values are read from the final
            // parameters, and addressElements is read through addr's String.valueOf at that
            // moment.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("collectid", "0");
                params.put("token", token);
                params.put("start_place", workStartedPlaceval);
                params.put("start_time", workStartedTimeval);
                params.put("Street_name", nameofStreetval);
                params.put("collection_made", noofCollectionsMadeval);
                params.put("collection_not_made", noofCollectionsNotMadeval);
                params.put("end_place", workEndedStreetval);
                params.put("end_time", workEndedTimeval);
                params.put("note", noteval);
                params.put("lat", latitude);
                params.put("lng", longitude);
                params.put("photo", base64encodedimage);
                // The address list is sent as its toString text, "[line A, line B]", or "[]" if no
                // lines were added.
                params.put("addr", String.valueOf(addressElements));
                return params;
            }

        };

        // 225000 ms is the timeout. A timed-out POST is not sent again, since the server may have
        // stored the entry already, so the error listener fires at most 225 seconds after the click.
        int socketTimeout = 225000;//225 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        // Keeps this POST's reply out of Volley's response cache, so each submission gets a fresh
        // answer from the server.
        strReq.setShouldCache(false);

        // Adds the request to the app-wide Volley queue under this tag and returns at once. The
        // listeners above run later on the main thread.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Posts a marketing entry to AppConfig.URL_LOGIN plus "updateenquiry". It sends 12 parameters:
     * enquiryid as "0", title, token, purpose, from, to, clientname, note, lat, lng, photo and
     * addr. Reply handling matches UpdateCollections, except that success clears the marketing
     * fields.
     */
    private void UpdateMarketing(final String token, final String titleval, final String purposeval, final String ftimeeditval, final String totimeeditval, final String clientnameval, final String noteval, final String latitude, final String longitude, final String base64encodedimg, final List<String> addr) {
        dialog.getTextView().setText("Uploading Data...");
        String tag_string_req = "req_login";
        String URL_LOGIN = AppConfig.URL_LOGIN + "updateenquiry" ;
        StringRequest strReq = new StringRequest(Request.Method.POST,URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "updatenews Response: " + response.toString());
                try {

                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    // Success clears all five marketing fields, the note and the photo, including
                    // clientname even when it is hidden.
                    if(type.equals("S")){
                        Base64encodedimage = "";
                        btncamera.setImageDrawable(getResources().getDrawable(R.drawable.iconocations));
                        title.setText("");
                        purpose.setText("");
                        ftimeedit.setText("");
                        totimeedit.setText("");
                        clientname.setText("");
                        note.setText("");
                        String message = jObj.getString("message");
                        Log.i(TAG+"-  updatenewsS", type);
                        Toasts.SneakerToast(EntryActivity.this, message, "S");
                        dialog.dismissProgressDialog();
                    }else {

                        dialog.dismissProgressDialog();
                        String message = jObj.getString("message");
                        Log.e(TAG+"-  updatenewsTYE", message);
                        Toasts.SneakerToast(EntryActivity.this, message, "E");
                    }
                }catch (Exception ex){
                    dialog.dismissProgressDialog();
                    ex.printStackTrace();
                    Log.e(TAG+"-  updatenewsE", ex.toString());
                    Toasts.SneakerToast(EntryActivity.this, "Json error: " + ex.toString(), "E");
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                dialog.dismissProgressDialog();
                String errorMessage = null;
                if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                }else if (error instanceof ServerError) {
                    errorMessage = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMessage = "Parsing error! Please try again after some time!!";

                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }
                error.printStackTrace();
                Toasts.SneakerToast(EntryActivity.this, "Json error: " + errorMessage, "E");
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // The field names differ from the news request: the start and end times go out as
                // "from" and "to", and purpose and clientname replace assigned and cameraman.
                params.put("enquiryid", "0");
                params.put("title", titleval);
                params.put("token", token);
                params.put("purpose", purposeval);
                params.put("from", ftimeeditval);
                params.put("to", totimeeditval);
                params.put("clientname", clientnameval);
                params.put("note", noteval);
                params.put("lat", latitude);
                params.put("lng", longitude);
                params.put("photo", base64encodedimg);
                params.put("addr", String.valueOf(addr));
                return params;
            }

        };

        // Same policy as the collection request: a 225 second timeout, no retry and no caching.
        int socketTimeout = 225000;//225 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        strReq.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * Posts a news/camera entry to AppConfig.URL_LOGIN plus "updatenews". It sends 12 parameters:
     * newsid as "0", title from nameofnews, token, assigned, from, to, cameraman, note, lat, lng,
     * photo and addr. For cid "2" the hidden cameraman field usually makes that value empty.
     */
    private void UpdateReporterOrcameraman(final String token, final String nameofnewsval, final String assignedbyval, final String incidenttimeval, final String finishtimeval, final String cameramanval, final String noteval, final String latitude, final String longitude,final String Base64encodedimg,final List<String> addr) {
        dialog.getTextView().setText("Uploading Data...");
        String tag_string_req = "req_login";
        String URL_LOGIN = AppConfig.URL_LOGIN + "updatenews" ;
        StringRequest strReq = new StringRequest(Request.Method.POST,URL_LOGIN, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.i(TAG, "updatenews Response: " + response.toString());
                try {

                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    if(type.equals("S")){
                        Base64encodedimage = "";
                        btncamera.setImageDrawable(getResources().getDrawable(R.drawable.iconocations));
                        // translationZ exists only from API 21. The placeholder icon gets the same
                        // raised shadow that onActivityResult gives a new photo.
                        if(Build.VERSION.SDK_INT >= 21){
                            btncamera.setTranslationZ(10);
                        }
                        nameofnews.setText("");
                        assignedby.setText("");
                        incidenttimeedit.setText("");
                        finishtimeedit.setText("");
                        cameraman.setText("");
                        note.setText("");
                        // On success this path closes the dialog before reading "message". If that
                        // key is missing, the catch then shows the exception instead of the server
                        // text.
                        dialog.dismissProgressDialog();
                        String message = jObj.getString("message");
                        Log.i(TAG+"-  updatenewsS", type);
                        Toasts.SneakerToast(EntryActivity.this, message, "S");
                    }else {

                        dialog.dismissProgressDialog();
                        String message = jObj.getString("message");
                        Log.e(TAG+"-  updatenewsTYE", message);
                        Toasts.SneakerToast(EntryActivity.this, message, "E");
                    }
                }catch (Exception ex){
                    dialog.dismissProgressDialog();
                    ex.printStackTrace();
                    Log.e(TAG+"-  updatenewsE", ex.toString());
                    Toasts.SneakerToast(EntryActivity.this, "Json error: " + ex.toString(), "E");
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                dialog.dismissProgressDialog();
                String errorMessage = null;
                if (error instanceof NetworkError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                }else if (error instanceof ServerError) {
                    errorMessage = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    errorMessage = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    errorMessage = "Parsing error! Please try again after some time!!";

                } else if (error instanceof TimeoutError) {
                    errorMessage = "Connection TimeOut! Please check your internet connection.";
                }
                error.printStackTrace();
                Toasts.SneakerToast(EntryActivity.this, "Json error: " + errorMessage, "E");
            }
        }) {

            // The news fields reuse the "title", "from" and "to" names of the marketing request,
            // with "assigned" and "cameraman" added.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("newsid", "0");
                params.put("title", nameofnewsval);
                params.put("token", token);
                params.put("assigned", assignedbyval);
                params.put("from", incidenttimeval);
                params.put("to", finishtimeval);
                params.put("cameraman", cameramanval);
                params.put("note", noteval);
                params.put("lat", latitude);
                params.put("lng", longitude);
                params.put("photo", Base64encodedimg);
                params.put("addr", String.valueOf(addr));
                return params;
            }

        };

        // Same 225 second, no-retry policy as the other two uploads.
        int socketTimeout = 225000;//225 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        strReq.setRetryPolicy(policy);

        strReq.setShouldCache(false);

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }
    //================================================================Location==============================================================================================================================
    private void fn_getlocation() {

        // Reads which providers are on each time it runs. With both off, nothing below happens and
        // latitude, longitude and addressElements keep their previous values.
        locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSEnable && !isNetworkEnable) {


        } else {

            if (isNetworkEnable) {
                location = null;
                // Returns only when both location permissions are denied. The return also skips
                // the GPS block below, even if GPS is enabled.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // Registers this activity for updates every 1000 ms with no minimum distance, then
                // reads the provider's last known fix at once instead of waiting for an update.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                    if (location != null) {
                        Log.e(TAG + " latitude", location.getLatitude() + "");
                        Log.e(TAG + " longitude", location.getLongitude() + "");

                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());


                        //--------Get Address------------
                        addressElements.clear();
                        // Geocoding runs asynchronously, so addressElements is filled some time
                        // after this method returns.
                        SmartLocation.with(getApplicationContext()).geocoding()
                                .reverse(location, (location, list) -> {
                                    if(list.size() > 0){
                                        Address addr =  list.get(0);
                                        for (int i = 0;i <= addr.getMaxAddressLineIndex();i++){
                                            addressElements.add(addr.getAddressLine(i));
                                        }

                                        // Inside the lambda the parameter named location hides the
                                        // field, so this.location is used to log the activity's
                                        // field.
                                        Log.e(TAG+",Address", "Location="+this.location+",Address"+addressElements);
                                    }
                                });

                    }
                }

            }

            //get the location by gps
            if (isGPSEnable) {
                // Runs after the network block, so with both providers on, a GPS last-known fix
                // overwrites latitude and longitude. This path does not geocode, so
                // addressElements can still describe the network fix.
                location = null;

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                if (locationManager != null) {
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {
                        Log.e(TAG + " latitude", location.getLatitude() + "");
                        Log.e(TAG + " longitude", location.getLongitude() + "");

                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());


                    }
                }

            }
        }


    }

    /**
     * Updates requested in fn_getlocation arrive here and are dropped. latitude and longitude
     * change only in the click handler and in fn_getlocation.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Status and enable/disable events are ignored. fn_getlocation checks provider state itself
     * each time it runs.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }



    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a completed capture replaces the image. A cancelled capture keeps any earlier
        // Base64encodedimage, which is then sent with the next entry.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // Decodes at one eighth of each side, so a 4000 by 3000 capture becomes 500 by 375,
            // about 1/64 of the pixels. This keeps the Base64 upload and the preview small.
            bmOptions.inSampleSize = 8;
            // Reads back the JPEG the camera app wrote into file through the FileProvider Uri.
            Bitmap bitmapIconDataimage = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);

            // The downscaled bitmap is re-encoded as PNG Base64 and held for the next upload.
            Base64encodedimage = getBase64String(bitmapIconDataimage).replace("\n","");
            byte[] b = Base64.decode(Base64encodedimage, Base64.NO_WRAP);
            // The preview is decoded from the same Base64 text that will be uploaded, so the
            // button shows exactly the image that will be sent.
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            btncamera.setImageBitmap(bitmap);
            if(Build.VERSION.SDK_INT >= 21){
                // Raises the button's shadow once a photo is shown. translationZ is only available
                // from API 21.
                btncamera.setTranslationZ(10);
            }
            if(!Base64encodedimage.isEmpty() && !Base64encodedimage.equals("")){
                String file =  Base64encodedimage;
            }

        }

        // Every result, whatever its request code, is passed to the superclass after the photo
        // handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Compresses the bitmap to PNG in memory and returns its Base64 text. PNG is lossless, so the
     * quality value 100 has no effect. The text is about 4/3 of the byte count: 30,000 PNG bytes
     * give 40,000 characters.
     */
    private String getBase64String(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        /* Base64.NO_WRAP keeps line breaks out of the encoded string */
        String imageBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        return imageBase64;
    }

    /**
     * Does nothing when write permission is already granted. If the system says a rationale should
     * be shown, it opens a dialog that cannot be cancelled. Otherwise it asks for both read and
     * write storage permission with MY_PERMISSION_STORAGE.
     */
    private void checkPermission() {
        if ((ContextCompat.checkSelfPermission(EntryActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)){

            if (ActivityCompat.shouldShowRequestPermissionRationale(EntryActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(EntryActivity.this)
                        .setTitle("Notice")
                        .setMessage("Depot permission denied. If you want to use it, you need to allow it in the settings directly.")
                        .setNeutralButton("Set", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The "package:" scheme with this app's own name makes the
                                // settings screen show this app's details.
                                Uri uri = Uri.parse("package:" + getPackageName());
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "Confirm" closes the activity, since the storage folder for
                                // photos cannot be written without the permission.
                                EntryActivity.this.finish();

                            }
                        }).setCancelable(false);
                dialog.create().show();

            }else{
                ActivityCompat.requestPermissions(EntryActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSION_STORAGE);
            }
        }
    }

    private void enteranimationreport(){
        if(cid.equals("1")){

        }else if(cid.equals("2")){

        }
    }

    private void enteranimationmarket(){
        if(cid.equals("4")){

        }else if(cid.equals("5")){

        }
    }


    /**
     * Closes the DBAccess opened by the last onResume. It also closes a still-showing progress
     * dialog, such as when the screen is left during an upload.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // db is never null here, because onCreate assigns it before any other lifecycle callback
        // runs.
        db.closeDB();

        if(dialog.getDialog().isShowing()){
            dialog.dismissProgressDialog();
        }
    }

    /**
     * onResume follows onCreate on the first start, so the DBAccess opened in onCreate for
     * getUserDetails is closed and replaced straight away. token and cid were already copied out
     * of it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A new DBAccess is created on every resume; the one it replaces is closed first.
        db.closeDB();
        // Built on the application context, so the helper does not hold a reference to this
        // activity between resumes.
        db = new DBAccess(getApplicationContext());
    }



}
