/*
 * Shows radio choices for meeting slots and tables, and returns the ids the user picks. onCreate
 * uses the lists from the intent when they are handed in; otherwise it asks GetTimeSlotApi for
 * them, sending the user, the event and the participant. Both paths end in showOptions, which
 * rebuilds the two radio groups and stores the lists they were built from. Each radio button's tag
 * is its index in those lists, and returnSelection uses that index to map the checked button back
 * to an id.
 */
package com.brilator.Activities.instituteConsultant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.GsonBuilder;
import com.brilator.Models.timeSlot.TimeSlotResponse;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Picks the time slot and the table of a meeting being accepted. It offers the free slots and the
 * tables of GetTimeSlotApi for the event and participant it is handed (or the lists handed in
 * "time slot list" and "table list"), and returns the choice as "time slot id" and "table id".
 */
public class TimeSlotAndTableOptionActivity extends AppCompatActivity {
    private static final String TAG = "TimeSlotAndTableOptionActivity";

    private RadioGroup rg_timeSlots, rg_tables;
    private TextView tv_noSlots, tv_tableTitle;
    private ProgressBar progress_bar;
    /**
     * Replaced on each showOptions call; button tags index into these lists, so they must stay the
     * lists the buttons were built from.
     */
    private ArrayList<TimeSlotResponse.TimeSlot> timeSlots = new ArrayList<>();
    private ArrayList<TimeSlotResponse.TableOption> tables = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_slot_and_table_option);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Choose Time Slot");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rg_timeSlots = (RadioGroup) findViewById(R.id.rg_timeSlots);
        rg_tables = (RadioGroup) findViewById(R.id.rg_tables);
        tv_noSlots = (TextView) findViewById(R.id.tv_noSlots);
        tv_tableTitle = (TextView) findViewById(R.id.tv_tableTitle);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        Button btn_done = (Button) findViewById(R.id.btn_done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        Intent intent = getIntent();
        // Handed-in lists skip the network, and the empty message leaves the no-slots text blank
        // if the slot list is empty.
        if (intent.hasExtra("time slot list")) {
            ArrayList<TimeSlotResponse.TimeSlot> slotList = intent.getParcelableArrayListExtra("time slot list");
            ArrayList<TimeSlotResponse.TableOption> tableList = intent.getParcelableArrayListExtra("table list");
            showOptions(slotList, tableList, "");
        } else if (AppUtils.isConnectingToInternet(this)) {
            // The event and participant ids go into the request as the intent hands them in.
            getTimeSlotTask(intent.getStringExtra("mandatory event id"),
                    intent.getStringExtra(ParticipantDetailsActivity.EXTRA_PARTICIPANT_ID));
        } else {
            AppUtils.toast(this, "No internet connection");
        }
    }

    private void getTimeSlotTask(String eventId, String participantId) {
        progress_bar.setVisibility(View.VISIBLE);
        String parameters = "";
        try {
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(eventId, "UTF-8") +
                    "&participantId=" + URLEncoder.encode(participantId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(parameters);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                progress_bar.setVisibility(View.GONE);
                // A null response only hides the progress bar and leaves both groups as they were.
                if (response == null) {
                    return;
                }
                try {
                    AppLogger.logD(TAG, response);
                    // Gson maps the JSON onto TimeSlotResponse; a parse error ends in the catch
                    // and changes nothing on screen.
                    TimeSlotResponse timeSlotResponse = new GsonBuilder().create().fromJson(response, TimeSlotResponse.class);
                    if (timeSlotResponse.getCode() == 200) {
                        showOptions(timeSlotResponse.getPayload().getTimeSlots(),
                                timeSlotResponse.getPayload().getTable_option(), timeSlotResponse.getMessage());
                    } else {
                        // On any other Code both groups are cleared, and the server's message
                        // appears in the no-slots text.
                        showOptions(null, null, timeSlotResponse.getMessage());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.GetTimeSlotApi);
    }

    private void showOptions(ArrayList<TimeSlotResponse.TimeSlot> slotList,
                             ArrayList<TimeSlotResponse.TableOption> tableList, String message) {
        // Null lists become empty ones, so the loops below and returnSelection can call size()
        // without null checks.
        timeSlots = slotList != null ? slotList : new ArrayList<TimeSlotResponse.TimeSlot>();
        tables = tableList != null ? tableList : new ArrayList<TimeSlotResponse.TableOption>();
        rg_timeSlots.removeAllViews();
        for (int i = 0; i < timeSlots.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            // Generated ids keep each button unique, which the RadioGroup needs to keep one button
            // checked at a time; the option itself is found through the tag, not the id.
            radioButton.setId(View.generateViewId());
            radioButton.setTag(i);
            radioButton.setText(timeSlots.get(i).getTime());
            rg_timeSlots.addView(radioButton);
        }
        rg_tables.removeAllViews();
        for (int i = 0; i < tables.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setId(View.generateViewId());
            radioButton.setTag(i);
            radioButton.setText(tables.get(i).getName());
            rg_tables.addView(radioButton);
        }
        // The table heading shows only when there are tables; a reply with three slots and no
        // tables shows just the slot group.
        tv_tableTitle.setVisibility(tables.size() > 0 ? View.VISIBLE : View.GONE);
        // With no slots, the given message is shown; for a 200 reply, that is also the server's
        // Message.
        if (timeSlots.size() == 0) {
            tv_noSlots.setText(message);
            tv_noSlots.setVisibility(View.VISIBLE);
        } else {
            tv_noSlots.setVisibility(View.GONE);
        }
    }

    /** A slot is required; a table only when the event has tables. */
    private void returnSelection() {
        // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById returns
        // null for it, which leads to the prompt.
        View slotView = rg_timeSlots.findViewById(rg_timeSlots.getCheckedRadioButtonId());
        if (slotView == null) {
            AppUtils.showToastShort(this, "Please select a time slot");
            return;
        }
        String tableId = "";
        // With no tables, the result carries an empty table id.
        if (tables.size() > 0) {
            View tableView = rg_tables.findViewById(rg_tables.getCheckedRadioButtonId());
            if (tableView == null) {
                AppUtils.showToastShort(this, "Please select a table");
                return;
            }
            // The tag holds the list index, so the second table's button has tag 1 and returns the
            // id of tables.get(1).
            tableId = tables.get((Integer) tableView.getTag()).getId();
        }
        Intent data = new Intent();
        data.putExtra("time slot id", timeSlots.get((Integer) slotView.getTag()).getId());
        data.putExtra("table id", tableId);
        setResult(RESULT_OK, data);
        finish();
    }
}
