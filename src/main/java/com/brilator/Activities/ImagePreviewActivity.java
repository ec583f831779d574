/*
 * Opens a picture viewer through start, which puts the URL and name into extras under the same
 * private keys that onCreate reads back.
 */
package com.brilator.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;
import com.squareup.picasso.Picasso;

/** Shows one picture full size, with the name of whom it shows as the title. */
public class ImagePreviewActivity extends AppCompatActivity {

    /**
     * These keys are private, so start is the way other classes fill them.
     */
    private static final String EXTRA_IMAGE_URL = "image url";
    private static final String EXTRA_NAME = "name";

    public static void start(Context context, String imageUrl, String name) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_IMAGE_URL, imageUrl);
        intent.putExtra(EXTRA_NAME, name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is whatever name start received, with no fallback text.
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_NAME));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView iv_preview = (ImageView) findViewById(R.id.iv_preview);
        String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);
        // An empty or missing URL skips loading and leaves the ImageView as the layout draws it;
        // otherwise the placeholder shows until the picture arrives.
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(this).load(imageUrl).placeholder(R.drawable.profile_placeholder).into(iv_preview);
        }
    }
}
