package com.brilator.Activities;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.brilator.R;
import com.squareup.picasso.Picasso;

/** Shows the picture given in the extra "image" on the whole screen; a tap closes it. */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        ImageView image = (ImageView) findViewById(R.id.fullImage);
        String url = getIntent().getStringExtra("image");
        if (url != null && !"".equals(url)) {
            Picasso.with(this).load(url).error(R.drawable.profile_placeholder).into(image);
        }
        image.setOnClickListener(v -> finish());
    }
}
