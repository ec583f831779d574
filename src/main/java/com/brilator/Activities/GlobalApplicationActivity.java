package com.brilator.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Adapters.GlobalProfileAdapter;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

/**
 * The global application form, a pager of four steps. A step moves the pager on through onChange;
 * moving past the last step marks the global profile as complete and closes the form with
 * RESULT_OK, so the course screen that started it can go on with the application.
 */
public class GlobalApplicationActivity extends AppCompatActivity {

    private ViewPager viewpager;
    private GlobalProfileAdapter adapter;

    onChange listner = new onChange() {
        @Override
        public void onChange(int pos) {
            if (pos >= adapter.getCount()) {
                AppPreferences.setGlobalProfileExists(GlobalApplicationActivity.this, true);
                setResult(RESULT_OK);
                finish();
            } else {
                viewpager.setCurrentItem(pos);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_application);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Global Application");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new GlobalProfileAdapter(getSupportFragmentManager(), listner);
        viewpager.setOffscreenPageLimit(3);
        viewpager.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        if (viewpager.getCurrentItem() > 0) {
            viewpager.setCurrentItem(viewpager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    /** Moves the form to the step at pos; a pos past the last step completes the form. */
    public interface onChange {
        void onChange(int pos);
    }
}
