/*
 * Shows the signed-in student's profile as four title/value rows read from AppPreferences, plus an
 * optional Edit button that opens MiniProfileActivity. onCreate only sets up the toolbar and the
 * button. The rows are rebuilt in onResume, so values changed in the mini profile appear as soon
 * as the user comes back here.
 */
package com.brilator.Activities.asia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.MiniProfileActivity;
import com.brilator.Adapters.EnglishLanguageAdapter;
import com.brilator.Models.EnglishLanguageData;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import java.util.ArrayList;

/**
 * Page 2 of the student home: the student's profile as rows of title and value. With "isEdit",
 * "Edit" opens the mini profile in edit mode.
 */
public class YourProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        // Without the extra this is false, the button is GONE and can't be clicked. So when
        // MiniProfileActivity is started from here, it receives true.
        final boolean isEdit = getIntent().getBooleanExtra("isEdit", false);
        View edit = findViewById(R.id.editBtn);
        edit.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        edit.setOnClickListener(v -> {
            Intent intent = new Intent(this, MiniProfileActivity.class);
            intent.putExtra("isEdit", isEdit);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rows and the adapter are built anew on every resume rather than updated in place.
        // This keeps the values current without tracking which preference changed.
        ArrayList<EnglishLanguageData> rows = new ArrayList<>();
        rows.add(new EnglishLanguageData(getString(R.string.profile_name), AppPreferences.getName(this)));
        rows.add(new EnglishLanguageData(getString(R.string.profile_email), AppPreferences.getEmail(this)));
        rows.add(new EnglishLanguageData(getString(R.string.profile_unique_code), AppPreferences.getUniqueCode(this)));
        // The fourth row shows one of two fixed strings, chosen by the mini-profile-complete flag,
        // instead of a stored value.
        rows.add(new EnglishLanguageData(getString(R.string.profile_preferences), getString(AppPreferences.getIsMiniProfileComplete(this)
                ? R.string.profile_complete : R.string.profile_incomplete)));
        RecyclerView list = (RecyclerView) findViewById(R.id.profileList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new EnglishLanguageAdapter(this, rows));
    }
}
