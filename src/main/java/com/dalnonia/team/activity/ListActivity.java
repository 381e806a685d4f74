/*
 * Shows one of two server lists for the logged-in user, chosen by the stored cid: news items for
 * cid 1 or 2, and enquiries for cid 3, 4 or 5. onCreate reads token and cid from DBAccess, shows a
 * progress dialog, builds both RecyclerViews with their adapters over empty lists, and hides the
 * one not used. GetNewsList or GetEnquiryList then sends a GET carrying the token, refills the
 * matching list from the JSON "mydata" array and notifies its adapter. Every response and error
 * path dismisses the dialog, and back or stop also dismisses it if it is still showing.
 */
package com.dalnonia.team.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.dalnonia.team.helper.ProgressBuilder;
import com.dalnonia.team.list.Enquiry;
import com.dalnonia.team.list.EnquiryListAdapter;
import com.dalnonia.team.list.News;
import com.dalnonia.team.list.NewsListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListActivity extends AppCompatActivity {
    private static final String TAG = ListActivity.class.getSimpleName();
    private RecyclerView recyclerViewnews, recyclerViewenquiry;
    private NewsListAdapter adapternews;
    /**
     * token and cid start empty and are filled from the stored user details; cid selects which
     * list is loaded.
     */
    public String token = "",cid="";
    /**
     * newslist and enquirylist are the same ArrayList instances handed to the adapters. They are
     * cleared and refilled in place rather than replaced, and the adapters see the change once
     * notified.
     */
    private ArrayList<News> newslist;
    private ArrayList<Enquiry> enquirylist;
    /**
     * Created in onCreate and read again by onBackPressed and onStop to dismiss a dialog that is
     * still showing.
     */
    ProgressBuilder dialog;
    private DBAccess db;
    ImageButton topback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Explode());
            getWindow().setExitTransition(new Explode());
            getWindow().setAllowEnterTransitionOverlap(true);
        }
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_list);
            topback = findViewById(R.id.topback);
            recyclerViewnews = findViewById(R.id.newsrecycler_view);
            recyclerViewenquiry = findViewById(R.id.enquiryrecycler_view);
            db = new DBAccess(this);
            HashMap<String, String> userDetails = db.getUserDetails();
            // With no stored user, LoginActivity is started but onCreate carries on. token and cid
            // stay empty, so neither list branch below runs and no request is sent.
            if (userDetails.size() > 0) {
                token = userDetails.get("token");
                cid = userDetails.get("cid");
            } else {
                Intent login = new Intent(this, LoginActivity.class);
                startActivity(login);
            }
            topback.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(final View v) {
                                               onBackPressed();
                                           }
                                       }
            );
            // The dialog is shown before the lists are set up. It stays up until a request
            // callback, a back press or a stop dismisses it.
            dialog = new ProgressBuilder(ListActivity.this);
            dialog.createProgressDialog();
            dialog.getTextView().setText("Please Wait...");
            // Color.rgb(76, 76, 76) packs an opaque dark grey, used as the only stroke colour of
            // the progress view.
            int colorRes = Color.rgb(76, 76, 76);
            dialog.getProgressView().setStrokeColors(new int[]{colorRes});
            dialog.showProgressDialog();
            newslist = new ArrayList<>();
            adapternews = new NewsListAdapter(ListActivity.this, newslist, ListActivity.this);
            // A GridLayoutManager with span count 1 lays the items out as a single column.
            GridLayoutManager gridnews = new GridLayoutManager(getApplicationContext(), 1);
            recyclerViewnews.setLayoutManager(gridnews);
            // dpToPx(0) is 0, so this decoration adds no spacing. GridSpacingItemDecoration shows
            // how a non-zero spacing would be split.
            recyclerViewnews.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
            recyclerViewnews.setItemAnimator(new DefaultItemAnimator());
            recyclerViewnews.setAdapter(adapternews);
            enquirylist = new ArrayList<>();
            adapterenquiry = new EnquiryListAdapter(ListActivity.this, enquirylist, ListActivity.this);
            GridLayoutManager gridenquiry = new GridLayoutManager(getApplicationContext(), 1);
            recyclerViewenquiry.setLayoutManager(gridenquiry);
            recyclerViewenquiry.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
            recyclerViewenquiry.setItemAnimator(new DefaultItemAnimator());
            recyclerViewenquiry.setAdapter(adapterenquiry);
            // cid decides which view is visible and which request is made. A null cid, or any
            // value other than 1 to 5, leaves the visibility set by the layout, sends no request
            // and keeps the dialog showing.
            if (cid != null && (cid.equals("1") || cid.equals("2"))) {
                recyclerViewnews.setVisibility(View.VISIBLE);
                recyclerViewenquiry.setVisibility(View.GONE);
                GetNewsList(token);
                // Volley delivers responses on the main thread, which is busy running onCreate, so
                // this text is set before any callback can dismiss the dialog.
                dialog.getTextView().setText("Getting Data...");
            }else if(cid != null && (cid.equals("3") || cid.equals("4") || cid.equals("5"))){
                recyclerViewnews.setVisibility(View.GONE);
                recyclerViewenquiry.setVisibility(View.VISIBLE);
                GetEnquiryList(token);
                dialog.getTextView().setText("Getting Data...");
            }
        } catch (Exception e) {
            dialog.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Set up in onCreate alongside adapternews and notified by GetEnquiryList after each refill.
     */
    private EnquiryListAdapter adapterenquiry;

    /**
     * Fetches the enquiry list for the given token. The token travels in the query string because
     * the request is a GET.
     */
    private void GetEnquiryList(String token) {
        String enquirylist_url = AppConfig.URL_LOGIN + "enquirylist?token=" + token;
        // The logged URL leaves out the query, so the token itself is not written to the log.
        Log.e("URL", AppConfig.URL_LOGIN + "enquirylist");
        StringRequest strReq = new StringRequest(Request.Method.GET, enquirylist_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "enquirylist Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    // Only type "S" replaces the list. Otherwise the server's message is toasted
                    // and the list keeps its previous contents.
                    if (type.equals("S")) {
                        Log.i(TAG + "-  enquirylistS", type);
                        // Clearing before the loop makes the list hold exactly the server's items,
                        // with nothing left over from an earlier load.
                        enquirylist.clear();
                        JSONArray jsonarray = jObj.getJSONArray("mydata");
                        for (int i = 0; i < jsonarray.length(); ++i) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            // Every field is read with getString, which throws JSONException when
                            // a key is absent. One incomplete item ends the loop early: the items
                            // already added stay in the list, the adapter is not notified, and the
                            // catch shows the exception text.
                            String enid = jsonobject.getString("enid");
                            String title = jsonobject.getString("title");
                            String purpose = jsonobject.getString("purpose");
                            String clientname = jsonobject.getString("clientname");
                            String from = jsonobject.getString("from");
                            String to = jsonobject.getString("to");
                            String note = jsonobject.getString("note");
                            Enquiry item = new Enquiry(enid, title, purpose, clientname, from, to, note);
                            enquirylist.add(item);
                            Log.d(TAG, "array Response: " + jsonarray.getJSONObject(i).toString());
                        }
                        // The whole list was rebuilt, so notifyDataSetChanged asks the adapter to
                        // rebind every row.
                        adapterenquiry.notifyDataSetChanged();
                        dialog.dismissProgressDialog();
                    } else {
                        String message = jObj.getString("message");
                        Log.e(TAG + "-  enquirylistTYE", message);
                        Toast.makeText(ListActivity.this, message, Toast.LENGTH_SHORT).show();
                        dialog.dismissProgressDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG + "-  enquirylistE", e.toString());
                    Toast.makeText(ListActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    dialog.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "enquirylist Error: " + error.getMessage());
                // Unmapped VolleyError subtypes leave msg null, and String.valueOf turns that into
                // the text "null" for the toast.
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
                Log.e(TAG + "-  nenquirylistE", error.toString());
                Toast.makeText(ListActivity.this, String.valueOf(msg), Toast.LENGTH_SHORT).show();
                dialog.dismissProgressDialog();
            }
        }) {
            // Volley only sends getParams as a body for POST or PUT style requests, so this empty
            // map has no effect on the GET.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        // Uses the same retry policy as the change-password request: 75000 ms, one retry and
        // multiplier 1.0, so the retry may wait up to 150000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(75000, 1, 1.0f));
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_enquirylist");
    }

    /**
     * Works like GetEnquiryList but for news, with the same URL pattern, the same "S" check and
     * the same clear-and-refill of its list. Each item supplies nid, nameofnews, assignedby,
     * incidenttime, finishtime, cameraman and note.
     */
    private void GetNewsList(String token) {
        String newslist_url = AppConfig.URL_LOGIN + "newslist?token=" + token;
        Log.e("URL", AppConfig.URL_LOGIN + "newslist");
        StringRequest strReq = new StringRequest(Request.Method.GET, newslist_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "newslist Response: " + response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String type = jObj.getString("type");
                    // As with enquiries, a type other than "S" leaves newslist unchanged and shows
                    // only the server's message.
                    if (type.equals("S")) {
                        Log.i(TAG + "-  newslistS", type);
                        newslist.clear();
                        JSONArray jsonarray = jObj.getJSONArray("mydata");
                        for (int i = 0; i < jsonarray.length(); ++i) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            String nid = jsonobject.getString("nid");
                            String nameofnews = jsonobject.getString("nameofnews");
                            String assignedby = jsonobject.getString("assignedby");
                            String incidenttime = jsonobject.getString("incidenttime");
                            String finishtime = jsonobject.getString("finishtime");
                            String cameraman = jsonobject.getString("cameraman");
                            String note = jsonobject.getString("note");
                            News item = new News(nid, nameofnews, assignedby, incidenttime, finishtime, cameraman, note);
                            newslist.add(item);
                            Log.d(TAG, "array Response: " + jsonarray.getJSONObject(i).toString());
                        }
                        // The adapter is notified before the dialog goes away, so the refreshed
                        // rows are bound by the time the list becomes visible.
                        adapternews.notifyDataSetChanged();
                        dialog.dismissProgressDialog();
                    } else {
                        String message = jObj.getString("message");
                        Log.e(TAG + "-  newslistTYE", message);
                        dialog.dismissProgressDialog();
                        Toast.makeText(ListActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG + "-  newslistE", e.toString());
                    dialog.dismissProgressDialog();
                    Toast.makeText(ListActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "newslist Error: " + error.getMessage());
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
                Log.e(TAG + "-  newslistE", error.toString());
                dialog.dismissProgressDialog();
                Toast.makeText(ListActivity.this, String.valueOf(msg), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(75000, 1, 1.0f));
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq, "req_newslist");
    }

    /**
     * Dismisses a dialog that is still showing before leaving, then plays the push-down animation
     * instead of the default exit transition.
     */
    @Override
    public void onBackPressed() {
        if (dialog.getDialog().isShowing()) {
            dialog.dismissProgressDialog();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.push_down_in,
                R.anim.push_down_out);
    }

    /**
     * Stopping, for example when another activity covers this one, also dismisses the dialog. A
     * request that finishes later still calls dismissProgressDialog from its callback.
     */
    @Override
    protected void onStop() {
        if (dialog.getDialog().isShowing()) {
            dialog.dismissProgressDialog();
        }
        super.onStop();
    }

    /**
     * Spreads a fixed spacing across the columns of a grid so that the gaps between neighbouring
     * items all have the same width.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The item's column is its adapter position modulo spanCount. With spanCount 1, as
            // used here, the column is always 0.
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;

            // With edges, the inner sides of neighbouring columns add up to spacing and the outer
            // sides also get spacing. Example with spanCount 3 and spacing 30: column 0 gets left
            // 30 and right 10, column 1 gets left 20 and right 20, column 2 gets left 10 and right
            // 30, so each inner gap is 10+20 or 20+10 = 30.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // Only the first row gets top spacing while every row gets bottom spacing, so the
                // gaps between rows also equal spacing.
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Every row except the first gets top spacing, so space appears only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * Multiplies dp by the screen density and rounds to whole pixels. At density 2.0, 8 dp becomes
     * 16 px, and 0 dp always gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the DBAccess that onCreate opened or that onResume last created.
        db.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new DBAccess replaces db on every resume; the one it replaces is closed first.
        if (db != null)
            db.closeDB();
        db = new DBAccess(getApplicationContext());
    }
}
