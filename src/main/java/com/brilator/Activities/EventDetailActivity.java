/*
 * Two entry paths fill one screen. With "eventID", the extras go straight to showEvent; otherwise
 * findEvent pages through the city's event list until the id matches, then calls showEvent with
 * the server's fields. eventId and cityId are kept in fields because findEvent, registerEvent and
 * the broadcast all use them. isRegister drives both the button text and whether a tap opens the
 * confirmation dialog. After the student confirms in showAlert, registerEvent posts the ids and,
 * on Code 200, sets isRegister and redraws the button.
 */
package com.brilator.Activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one fair event and lets the student register for it. It is handed either the whole event
 * ("eventID", "eventDate", "eventTime", "eventVenue", "eventDescription", "eventTitle",
 * "eventBanners", "isRegister") or only "eventId" and "cityId", in which case it finds the event
 * in the event list of that city. A registration is broadcast as "event_registered" with the
 * event's "id", so the event list marks it too.
 */
public class EventDetailActivity extends AppCompatActivity {

    private TextView eventTitle, eventDate, eventTime, eventVenue, eventDescription, nodata;
    private LinearLayout bannerLayout, detailLayout;
    private Button registerBtn;
    private ProgressBar progress;
    /**
     * Never null: every assignment goes through value(), so the equals check and the URL encoding
     * below cannot meet null.
     */
    private String eventId = "";
    /**
     * Empty until it is set from the extra or taken from the matched event; sent as city_id when
     * registering.
     */
    private String cityId = "";
    /**
     * Set by showEvent and by a successful registration. When true, the button only shows a toast
     * instead of opening the dialog.
     */
    private boolean isRegister = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Event Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> finish());

        eventTitle = (TextView) findViewById(R.id.eventTitle);
        eventDate = (TextView) findViewById(R.id.eventDate);
        eventTime = (TextView) findViewById(R.id.eventTime);
        eventVenue = (TextView) findViewById(R.id.eventVenue);
        eventDescription = (TextView) findViewById(R.id.eventDescription);
        nodata = (TextView) findViewById(R.id.nodata);
        bannerLayout = (LinearLayout) findViewById(R.id.bannerLayout);
        detailLayout = (LinearLayout) findViewById(R.id.detailLayout);
        registerBtn = (Button) findViewById(R.id.registerBtn);
        progress = (ProgressBar) findViewById(R.id.progress);
        registerBtn.setOnClickListener(v -> {
            if (isRegister) {
                AppUtils.toast(this, "Already Registered.");
            } else {
                showAlert();
            }
        });

        Intent intent = getIntent();
        if (intent.hasExtra("eventID")) {
            eventId = value(intent.getStringExtra("eventID"));
            showEvent(intent.getStringExtra("eventTitle"), intent.getStringExtra("eventDate"),
                    intent.getStringExtra("eventTime"), intent.getStringExtra("eventVenue"),
                    intent.getStringExtra("eventDescription"), intent.getStringExtra("eventBanners"),
                    intent.getBooleanExtra("isRegister", false));
        } else {
            eventId = value(intent.getStringExtra("eventId"));
            cityId = value(intent.getStringExtra("cityId"));
            // The details stay hidden until findEvent finds a match. Without internet they stay
            // hidden and nothing is fetched.
            detailLayout.setVisibility(View.GONE);
            if (AppUtils.isConnectingToInternet(this)) {
                findEvent(1);
            } else {
                AppUtils.toast(this, "No internet connection");
            }
        }
    }

    /**
     * Maps null to "" so that missing extras or fields show as blank text.
     */
    private String value(String s) {
        return s == null ? "" : s;
    }

    private void showEvent(String title, String date, String time, String venue, String description,
                           String banners, boolean registered) {
        detailLayout.setVisibility(View.VISIBLE);
        nodata.setText("");
        eventTitle.setText(value(title));
        eventDate.setText(value(date));
        eventTime.setText(value(time));
        eventVenue.setText(value(venue));
        eventDescription.setText(value(description));
        isRegister = registered;
        showRegistered();
        // Old banners are removed first, so a second call to showEvent does not duplicate images.
        bannerLayout.removeAllViews();
        try {
            // Banners arrive as JSON text, and null or empty means none. A malformed string throws
            // and is caught, which leaves the banner row empty.
            JSONArray array = new JSONArray(banners == null || banners.isEmpty() ? "[]" : banners);
            for (int i = 0; i < array.length(); i++) {
                JSONObject banner = array.getJSONObject(i);
                // Entries without an image URL are skipped. An entry whose link_url is missing or
                // blank still gets an image, but no click handler.
                if (!banner.has("banner_url")) {
                    continue;
                }
                final String link = banner.has("link_url") ? banner.getString("link_url") : "";
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setAdjustViewBounds(true);
                Picasso.with(this).load(banner.getString("banner_url")).into(imageView);
                if (!link.trim().isEmpty()) {
                    imageView.setOnClickListener(v -> AppUtils.openLinkInWeb(link));
                }
                bannerLayout.addView(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the button from isRegister. It is called from showEvent and after a successful
     * registration.
     */
    private void showRegistered() {
        if (isRegister) {
            registerBtn.setText("Registered");
            registerBtn.setBackgroundResource(R.drawable.done_bg_round_rect);
        } else {
            registerBtn.setText("Register");
        }
    }

    /**
     * Looks for the event in the event list of its city, page by page, until it is found or a page
     * comes back empty.
     */
    private void findEvent(final int page) {
        progress.setVisibility(View.VISIBLE);
        String param = "";
        try {
            // The city is sent as a one-element JSON array, e.g. cityId 12 becomes ["12"] before
            // URL encoding; with no city an empty value is sent. participate_country_id and search
            // are empty, so the list is narrowed only by city.
            param = "userid=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8")
                    + "&page_number=" + URLEncoder.encode(page + "", "UTF-8")
                    + "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8")
                    + "&participate_country_id="
                    + "&city=" + URLEncoder.encode(cityId.isEmpty() ? "" : "[\"" + cityId + "\"]", "UTF-8")
                    + "&search=";
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(param);
        connector.setDataDowmloadListner(json -> {
            try {
                progress.setVisibility(View.GONE);
                JSONObject response = new JSONObject(json);
                if (response.getInt("Code") == 200) {
                    JSONArray events = response.getJSONObject("Payload").getJSONArray("events");
                    for (int i = 0; i < events.length(); i++) {
                        JSONObject event = events.getJSONObject(i);
                        if (eventId.equals(event.optString("event_id"))) {
                            // When the caller gave no city, the matched event's city_id is kept so
                            // that registerEvent can send it.
                            if (cityId.isEmpty()) {
                                cityId = event.optString("city_id");
                            }
                            showEvent(event.optString("event_name").trim(), event.optString("event_date"),
                                    event.optString("time"), event.optString("event_location"),
                                    event.optString("description"),
                                    event.has("event_banners") ? event.getJSONArray("event_banners").toString() : "[]",
                                    event.optBoolean("isRegistered"));
                            // Stops paging once the event is shown.
                            return;
                        }
                    }
                    // A non-empty page without the id starts a request for the next page. The
                    // search therefore ends only at a match, an empty page or a reply whose Code
                    // is not 200.
                    if (events.length() > 0) {
                        findEvent(page + 1);
                    } else {
                        nodata.setText("Event not found");
                    }
                } else {
                    // The server's message is shown only for the first page; a failure on a later
                    // page is reported as "Event not found".
                    nodata.setText(page == 1 ? response.getString("Message") : "Event not found");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.AsiaEventList);
    }

    private void showAlert() {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to register for this event ?")
                .setPositiveButton("Yes", (dialog, id) -> {
                    // Connectivity is checked when the student confirms, not when the dialog
                    // opens.
                    if (AppUtils.isConnectingToInternet(this)) {
                        registerEvent();
                    } else {
                        AppUtils.toast(this, "No internet connection");
                    }
                })
                .setNegativeButton("Cancel", (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    private void registerEvent() {
        progress.setVisibility(View.VISIBLE);
        String param = "";
        try {
            param = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8")
                    + "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8")
                    + "&event_id=" + URLEncoder.encode(eventId, "UTF-8")
                    + "&city_id=" + URLEncoder.encode(cityId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(param);
        connector.setDataDowmloadListner(json -> {
            try {
                progress.setVisibility(View.GONE);
                L.e("Registered : " + json);
                JSONObject response = new JSONObject(json);
                // The server's message is shown whether or not the registration succeeded.
                AppUtils.toast(this, response.getString("Message"));
                if (response.getInt("Code") == 200) {
                    isRegister = true;
                    showRegistered();
                    // Sent only on Code 200, after the button already shows the registered state.
                    LocalBroadcastManager.getInstance(this)
                            .sendBroadcast(new Intent("event_registered").putExtra("id", eventId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.AsiaregisterEvent);
    }
}
