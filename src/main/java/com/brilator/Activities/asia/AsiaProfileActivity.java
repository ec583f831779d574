/*
 * Fills a read-only profile screen from values held in AppPreferences rather than from a server
 * request, so it shows whatever the last log-in or registration stored. The picture loads through
 * Picasso and becomes tappable only when a picture URL is stored.
 */
package com.brilator.Activities.asia;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Activities.FullScreenActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The student's account, opened from the drawer header: picture, name, email and unique code as
 * stored at log-in. A tap on the picture shows it full screen.
 */
public class AsiaProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asia_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profile_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        CircleImageView image = (CircleImageView) findViewById(R.id.profile_image);
        final String imageUrl = AppPreferences.getImage(this);
        // An empty stored URL leaves the layout's default picture and sets no tap handler, so
        // there is nothing to enlarge.
        if (!"".equals(imageUrl)) {
            // NO_CACHE makes Picasso skip its cache lookup and fetch from the network, so a new
            // picture at the same URL still shows; a failed load draws the placeholder.
            Picasso.with(this).load(imageUrl).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.profile_placeholder).into(image);
            image.setOnClickListener(v -> {
                Intent intent = new Intent(this, FullScreenActivity.class);
                // FullScreenActivity reads the picture URL under the "image" key.
                intent.putExtra("image", imageUrl);
                startActivity(intent);
            });
        }
        ((TextView) findViewById(R.id.name)).setText(AppPreferences.getName(this));
        ((TextView) findViewById(R.id.email)).setText(AppPreferences.getEmail(this));
        ((TextView) findViewById(R.id.uniqueCode)).setText(AppPreferences.getUniqueCode(this));
    }
}
