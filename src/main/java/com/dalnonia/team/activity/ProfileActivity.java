/*
 * Shows one person's profile from a JSON string passed in the "PROFILE_DATA" intent extra.
 * onCreate fills labelled text fields from its keys, then Glide loads the "photo" URL into a round
 * image and hides the spinner whether the load works or fails. A missing key stops filling at that
 * field and hides the spinner. The back button returns to the previous screen.
 */
package com.dalnonia.team.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalnonia.team.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    CircleImageView profile_image;
    TextView  username, dob, contactno, gender;
    TextView jobtitle,place,address;

    JSONObject profiledata;
    ImageButton topback;
    ProgressBar progressBar;

    /*
    *   ProfileActivity shows the detailed profile passed in the intent
    *
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content transitions must be requested before super.onCreate and setContentView,
        // otherwise requestFeature fails once content exists; Explode is used both for entering
        // and leaving.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // set enter and exit transitions
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setEnterTransition(new Explode());

            getWindow().setExitTransition(new Explode());
            getWindow().setAllowEnterTransitionOverlap(true);

        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        topback = findViewById(R.id.topback);
        username = findViewById(R.id.username);
        dob = findViewById(R.id.dob);
        contactno = findViewById(R.id.contactno);
        gender = findViewById(R.id.gender);
        jobtitle = findViewById(R.id.jobtitle);
        place = findViewById(R.id.place);
        address = findViewById(R.id.address);
        profile_image = findViewById(R.id.profile_image);
        progressBar = findViewById(R.id.progress);
        try {
        Intent intent = getIntent();    // fetching the intent variable
        // The extra must be a JSON object string with name, dob, contactno, gender, catname,
        // place, address and photo keys.
        String profile_data = intent.getStringExtra("PROFILE_DATA");
        profiledata = new JSONObject(profile_data);  //  json object from the intent

            // getString throws on the first missing key, so the fields set before it keep their
            // values and the later ones, including the photo, are skipped.
            username.setText(StringUtils.capitalize("Name : " + profiledata.getString("name")));
            dob.setText(StringUtils.capitalize("DOB : " + profiledata.getString("dob")));
            contactno.setText(StringUtils.capitalize("Contact No : " + profiledata.getString("contactno")));
            gender.setText(StringUtils.capitalize("Gender : " + profiledata.getString("gender")));
            jobtitle.setText(StringUtils.capitalize("Job Title : " + profiledata.getString("catname")));
            place.setText(StringUtils.capitalize("Place : " + profiledata.getString("place")));
            address.setText(StringUtils.capitalize("Address : " + profiledata.getString("address")));


//            set the image to the layout using glide library
            Glide
                    .with(ProfileActivity.this)
                    .load(profiledata.getString("photo"))
                    .listener(new RequestListener<Drawable>() {
                        // Returning false lets Glide continue with its default handling, setting
                        // the image or error drawable into the view; this listener only hides the
                        // spinner.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            try{
                                progressBar.setVisibility(View.GONE);
                            }catch(Exception e2){
                                e2.printStackTrace();
                                Log.e(TAG + "-  profileE", e2.toString());
                            }

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try{
                            progressBar.setVisibility(View.GONE);
                        }catch(Exception e){
                            e.printStackTrace();
                            Log.e(TAG + "-  profileE", e.toString());
                        }
                            return false;
                        }
                    })
                    .into(profile_image);
        } catch (JSONException e) {
            e.printStackTrace();
            // Without this, the spinner would keep turning when the data cannot be parsed, because
            // Glide is never started.
            progressBar.setVisibility(View.GONE);
        }

        topback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same path as the system Back key, including the Explode exit
                // transition.
                onBackPressed();
            }
        });
    }

    private void animatelayout() {
    }


}
