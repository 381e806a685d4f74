/*
 * Lets a signed-in user change their password. onCreate reads the stored session token from
 * DBAccess, labels the three fields with a red required-field star, and wires the back and update
 * buttons. The update handler checks the three entries locally and only then calls Changepassword,
 * which POSTs the token, the current password and the new password through the shared Volley
 * queue. The server's JSON reply decides whether the fields are cleared and which message is
 * shown, and transport failures are mapped to fixed messages. The db handle is reopened on every
 * resume and closed on destroy.
 */
package com.dalnonia.team.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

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
import com.dalnonia.team.R;
import com.dalnonia.team.app.AppConfig;
import com.dalnonia.team.app.AppController;
import com.dalnonia.team.helper.DBAccess;
import com.dalnonia.team.helper.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangepasswordActivity extends AppCompatActivity {
    /**
     * Log tag used by onCreate's helpers and by both request callbacks.
     */
    private static final String TAG = ChangepasswordActivity.class.getSimpleName();
    EditText currentpassword, newpassword, retypepassword;
    String URL;
    /**
     * Stays empty when no user row is stored, and the empty value is then still sent with the
     * request.
     */
    String token= "";
    Button update;
    ImageButton topback;
    private DBAccess db;
    Util Toasts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and setContentView add content,
        // so the Explode transitions are set up first. They are skipped on releases below
        // Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
            getWindow().setAllowEnterTransitionOverlap(true);
        }
        super.onCreate(savedInstanceState);
        Toasts = new Util();
        setContentView(R.layout.activity_changepassword);
        currentpassword = findViewById(R.id.currentpass);
        // The hint is HTML: a semi-transparent black label followed by a red asterisk that marks
        // the field as required.
        currentpassword.setHint(Html.fromHtml("<font color='#80000000'>Current Password </font><font color='#FF0000'>*</font>"));
        newpassword = findViewById(R.id.newpass);
        newpassword.setHint(Html.fromHtml("<font color='#80000000'>New Password </font><font color='#FF0000'>*</font>"));
        retypepassword = findViewById(R.id.renewpass);
        retypepassword.setHint(Html.fromHtml("<font color='#80000000'>Retype Password </font><font color='#FF0000'>*</font>"));
        update = findViewById(R.id.updatepass);
        topback = findViewById(R.id.topback);
        db = new DBAccess(getApplicationContext());
        // Only a non-empty map supplies the token; an empty one leaves token as the empty string.
        HashMap<String, String> userDetails = db.getUserDetails();
        if (userDetails.size() > 0) {
            token = userDetails.get("token");
        }
        topback.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(final View v) {
                                           onBackPressed();
                                       }
                                   }
        );
        update.setOnClickListener(new View.OnClickListener() {
                                      @Override
                                      public void onClick(final View v) {
                                          String currentpass = currentpassword.getText().toString();
                                          String newpass = newpassword.getText().toString();
                                          String retypepass = retypepassword.getText().toString();
                                          // Checks run in a fixed order and stop at the first
                                          // failure: all fields filled, new equals retype, new
                                          // differs from current. Example: current "abc", new
                                          // "xyz", retype "xyz" passes all three and is sent;
                                          // current "abc", new "abc", retype "abc" fails only the
                                          // last check and shows the passwordssame warning.
                                          if ((!currentpass.isEmpty()) && (!newpass.isEmpty()) && (!retypepass.isEmpty())) {
                                              if (newpass.equals(retypepass)) {
                                                  if (!currentpass.equals(newpass)) {
                                                      Changepassword(currentpass, newpass, token);
                                                  } else {
                                                      Toasts.SneakerToast(ChangepasswordActivity.this, getApplicationContext().getResources().getString(R.string.passwordssame), "W");
                                                  }
                                              } else {
                                                  Toasts.SneakerToast(ChangepasswordActivity.this, getApplicationContext().getResources().getString(R.string.passwordnotmatch), "W");
                                              }
                                          } else {
                                              Toasts.SneakerToast(ChangepasswordActivity.this, getApplicationContext().getResources().getString(R.string.pleasefillcrt), "W");
                                          }
                                      }
                                  }
        );
    }
    /**
     * Builds and queues the change request and returns before the server answers, because the
     * result arrives later on the listeners. The token parameter shadows the field of the same
     * name.
     */
    private void Changepassword(final String currentpass, final String newpass, final String token) {
        // The endpoint is the base URL_LOGIN with the changepassword path appended.
        URL = AppConfig.URL_LOGIN + "changepassword";
        StringRequest strReq = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    // Only type "S" counts as success; any other value is shown with its message
                    // as an error. A missing type or message key throws JSONException, which the
                    // catch turns into an error toast with the exception text.
                    if (type.equals("S")) {
                        // On success all three fields are emptied, so a further tap of update
                        // fails the filled-fields check until new values are typed.
                        currentpassword.setText("");
                        newpassword.setText("");
                        retypepassword.setText("");
                        String message1 = jObj.getString("message");
                        Toasts.SneakerToast(ChangepasswordActivity.this, message1, "S");
                    } else {
                        String message = jObj.getString("message");
                        Log.e(TAG + "-  ChangepasswordTYE", message);
                        Toasts.SneakerToast(ChangepasswordActivity.this, message, "E");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasts.SneakerToast(ChangepasswordActivity.this, "Error: " + e.toString(), "E");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                // NetworkError and AuthFailureError share the same connection message. For any
                // VolleyError subtype not listed here, msg stays null and the toast reads "Error:
                // null".
                String msg = null;
                if (error instanceof NetworkError) {
                    msg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    msg = "The server could not be found. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    msg = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    msg = "Parsing error! Please try again after some time!!";
                } else if (error instanceof TimeoutError) {
                    msg = "Connection TimeOut! Please check your internet connection.";
                }
                Toasts.SneakerToast(ChangepasswordActivity.this, "Error: " + msg, "E");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", token);
                params.put("currentpassword", currentpass);
                params.put("newpassword", newpass);
                return params;
            }
        };
        // Sets a 75000 ms initial timeout, one retry and a backoff multiplier of 1.0. Volley adds
        // timeout times multiplier on each retry, so the second attempt waits up to 150000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(75000, 1, 1.0f));
        // Caching is turned off, so every change request goes to the server.
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
        Log.d(TAG, "Login strReq queued");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBAccess opened in onCreate or last replaced in onResume.
        db.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume replaces db with a new DBAccess, after closing the one it replaces.
        db.closeDB();
        db = new DBAccess(getApplicationContext());
    }
}
