/*
 * Drives a step-by-step form from one pager. The adapter gets the listner callback, and steps call
 * it with the position to show; a position at or past the page count triggers sendForm instead.
 * sendForm gathers work-experience rows from any step-three fragment the fragment manager holds,
 * posts them with the user and agent IDs, and handles the reply itself. Back walks the pager one
 * step back before it leaves the screen.
 */
package com.brilator.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Adapters.GlobalProfileAdapter;
import com.brilator.Fragments.GlobalProfileStepthree;
import com.brilator.Models.WorkExperience;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The global application form, a pager of four steps. A step moves the pager on through onChange;
 * moving past the last step sends what the form collected (the work experience of step three).
 * The server's answer marks the global profile as complete and closes the form with RESULT_OK,
 * so the course screen that started it can go on with the application.
 */
public class GlobalApplicationActivity extends AppCompatActivity {

    private ViewPager viewpager;
    private GlobalProfileAdapter adapter;

    /**
     * Shared with every step through the adapter. If the adapter reports four pages, pos 2 shows
     * the third step and pos 4 sends the form.
     */
    onChange listner = new onChange() {
        @Override
        public void onChange(int pos) {
            if (pos >= adapter.getCount()) {
                sendForm();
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
        // With a limit of 3, a four-page pager keeps all steps alive, so step three's fragment is
        // still among the manager's fragments when the form is sent.
        viewpager.setOffscreenPageLimit(3);
        viewpager.setAdapter(adapter);
    }

    private void sendForm() {
        String authString = "";
        try {
            // Starts empty, so without a step-three fragment an empty JSON array is sent as
            // work_experience.
            JSONArray work = new JSONArray();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof GlobalProfileStepthree) {
                    for (WorkExperience entry : ((GlobalProfileStepthree) fragment).getWorkExpList()) {
                        JSONObject o = new JSONObject();
                        // Each entry becomes one object with these four keys, in list order.
                        o.put("name_of_employer", entry.getNameOfEmployer());
                        o.put("designation", entry.getDesignation());
                        o.put("period", entry.getPeriod());
                        o.put("responsibility", entry.getResponsibility());
                        work.put(o);
                    }
                }
            }
            // The array is serialised and URL-encoded as one form field. If anything in the try
            // throws, authString stays empty and the request goes out with no parameters.
            authString = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8") +
                    "&work_experience=" + URLEncoder.encode(work.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(authString);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    L.e("Global form : " + response);
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("Code") == 200) {
                        // Stores the server's completion flag, not a fixed true, before returning
                        // RESULT_OK to the caller.
                        AppPreferences.setGlobalProfileExists(GlobalApplicationActivity.this,
                                object.getJSONObject("Payload").getBoolean("isGlobalFormCompleted"));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AppUtils.toast(GlobalApplicationActivity.this, object.getString("Message"));
                    }
                } catch (Exception e) {
                    // A reply that fails to parse leaves the user on the last step with no
                    // message.
                    e.printStackTrace();
                }
            }
        });
        serverConnector.execute(AppUtils.SaveGlobalForm);
    }

    @Override
    public void onBackPressed() {
        // From any later step, back shows the previous one; only on the first step does it leave
        // the screen.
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
