/*
 * Routes a tapped push notification's JSON payload to a screen, choosing by the stored login type
 * and the payload's sender_type code. notificationOpened resets and fills the instance fields from
 * the payload and reports the notification as read. It then builds the launch Intent from those
 * same fields, so they act as per-call state that is reset at the start of every call. Student
 * logins open HomeActivity with a numeric activityToBeOpened code, and 'other' logins open
 * HomeInstAgentActivity with a string code. Most unmatched codes, and a logged-out user, fall back
 * to SplashActivity. Read reports go through ServerConnector to AppUtils.ReadNotification.
 */
package com.brilator.notificationhandler;

import android.content.Intent;
import android.net.Uri;

import com.brilator.Activities.LoginActivity;
import com.brilator.Activities.SplashActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.instituteConsultant.LoginInstOrConsActivity;
import com.brilator.HomeActivity;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.application.MySingleton;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MyNotificationOpenedHandler {

    private final String TAG = "MyNotificationOpenedHandler";

    /**
     * Codes are compared case-insensitively against the payload's sender_type; U, RQ and EX also
     * cause event_id to be read.
     */
    private final String TYPE_AGENT = "A";
    private final String TYPE_INSTITUTE = "I";
    private final String TYPE_UNICA = "U";
    private final String TYPE_COURSE = "C";
    private final String TYPE_SCANNED_USER = "SSQ";
    private final String TYPE_REQUEST_ACCEPT_RECEIVED_CANCEL_REJECT = "RQ";
    private final String EXPRESSION_RECORD_REQUEST = "EX";
    /**
     * Per-call values copied from the payload; an empty string means the key was never read.
     */
    private String notification_id = "";
    private String notifications_type = "";
    private String sender_id = "";
    private String redirection_url = "";
    private String eventId = "";
    private String city_id = "";

    public MyNotificationOpenedHandler() {

    }

    public void notificationOpened(JSONObject data) {
        // Resetting first stops a previous notification's values from steering this call's routing
        // when keys are missing.
        notification_id = notifications_type = sender_id = redirection_url = eventId = city_id = "";
        try {
            L.e("Additional Data");

            // A null payload skips parsing and the read report; routing still runs with empty
            // strings, which sends a logged-in user of either login type to SplashActivity.
            if (data != null) {
                // getString throws on a missing key, so later keys stay empty and readNotification
                // is skipped once one required key is absent.
                notification_id = data.getString("notification_id");
                notifications_type = data.getString("sender_type");
                sender_id = data.getString("sender_id");
                // Only U payloads carry redirection_url; U, RQ and EX all carry event_id.
                if (notifications_type.equalsIgnoreCase(TYPE_UNICA)) {
                    redirection_url = data.getString("redirection_url");
                    eventId = data.getString("event_id");
                } else if (notifications_type.equalsIgnoreCase(TYPE_REQUEST_ACCEPT_RECEIVED_CANCEL_REJECT)
                        || notifications_type.equalsIgnoreCase(EXPRESSION_RECORD_REQUEST)) {
                    eventId = data.getString("event_id");
                }
                // city_id is optional, so has() is checked instead of letting getString throw and
                // abort the rest.
                if (data.has("city_id")) {
                    city_id = data.getString("city_id");
                }
                // The read report is sent only after every required key parsed, and before any
                // routing.
                readNotification(notification_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Routing runs even when parsing failed part-way, using whatever fields were set before
        // the exception.
        if (AppPreferences.isUserLoggedIn(MySingleton.getContext())) {
            // Login types other than 'student' and 'other' open no screen.
            if (AppPreferences.getLoginType(MySingleton.getContext()).equals("student")) {
                try {
                    if (notifications_type.equalsIgnoreCase(TYPE_AGENT)) {
                        Intent intent = new Intent(MySingleton.getContext(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("activityToBeOpened", 16);
                        MySingleton.getContext().startActivity(intent);
                    } else if (notifications_type.equalsIgnoreCase(TYPE_INSTITUTE)) {
                        Intent intent = new Intent(MySingleton.getContext(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("activityToBeOpened", 1);
                        MySingleton.getContext().startActivity(intent);
                    } else if (notifications_type.equalsIgnoreCase(TYPE_COURSE)) {
                        Intent intent = new Intent(MySingleton.getContext(), HomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("activityToBeOpened", 4);
                        MySingleton.getContext().startActivity(intent);
                    } else if (notifications_type.equalsIgnoreCase(TYPE_UNICA)) {
                        // A non-blank link opens in whichever app handles ACTION_VIEW;
                        // resolveActivity returning null means no handler exists, and then nothing
                        // opens.
                        if (redirection_url != null && !redirection_url.trim().isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirection_url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (intent.resolveActivity(MySingleton.getContext().getPackageManager()) != null) {
                                MySingleton.getContext().startActivity(intent);
                            }
                        } else {
                            // Without a link, screen code 11 opens with the event and city ids;
                            // cityId is empty when the payload had none.
                            Intent intent = new Intent(MySingleton.getContext(), HomeActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("activityToBeOpened", 11);
                            intent.putExtra("eventId", eventId);
                            intent.putExtra("cityId", city_id);
                            MySingleton.getContext().startActivity(intent);
                        }
                    } else {
                        // Any other code, including RQ, EX and SSQ, sends a student to the splash
                        // screen.
                        startSplashActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (AppPreferences.getLoginType(MySingleton.getContext()).equals("other")) {
                // RQ opens the participant detail for the event, passing sender_id unchanged as a
                // string participantId.
                if (notifications_type.equalsIgnoreCase(TYPE_REQUEST_ACCEPT_RECEIVED_CANCEL_REJECT)) {
                    Intent intent = new Intent(MySingleton.getContext(), HomeInstAgentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("activityToBeOpened", "ParticipantDetail");
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("participantId", sender_id);
                    MySingleton.getContext().startActivity(intent);

                } else if (notifications_type.equalsIgnoreCase(EXPRESSION_RECORD_REQUEST)) {


                    Intent intent = new Intent(MySingleton.getContext(), HomeInstAgentActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("activityToBeOpened", "EXPRESSION_RECORD_REQUEST");


                    // EX uses different extra keys and passes participant_id as an int; a
                    // non-numeric sender_id drops that extra but the screen still launches.
                    intent.putExtra("mandatory_event_id", eventId);
                    try {
                        intent.putExtra("participant_id", Integer.parseInt(sender_id));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MySingleton.getContext().startActivity(intent);


                } else if (notifications_type.equalsIgnoreCase(TYPE_UNICA)) {
                    // Unlike the student branch, a U payload without a link opens nothing here.
                    if (redirection_url != null && !redirection_url.trim().isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirection_url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (intent.resolveActivity(MySingleton.getContext().getPackageManager()) != null) {
                            MySingleton.getContext().startActivity(intent);
                        }
                    }
                } else if (!notifications_type.equalsIgnoreCase(TYPE_SCANNED_USER)) {
                    startSplashActivity();
                }
                // This second read report is sent for every code on this branch, after routing, in
                // addition to readNotification.
                readAgentOrgNotification(notification_id, eventId);
            }
        } else {
            startSplashActivity();
        }
    }

    /**
     * Clears the task and restarts at SplashActivity; the shared fallback route.
     */
    private void startSplashActivity() {
        Intent intent = new Intent(MySingleton.getContext(), SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MySingleton.getContext().startActivity(intent);
    }

    private void startLoginActivityForInstituteAgent() {
        Intent intent = new Intent(MySingleton.getContext(), LoginInstOrConsActivity.class);
        MySingleton.getContext().startActivity(intent);
    }

    private void startStudentLoginActivity() {
        Intent intent = new Intent(MySingleton.getContext(), LoginActivity.class);
        MySingleton.getContext().startActivity(intent);
    }

    /**
     * Builds a form-encoded body from the stored user id and the notification id; if encoding
     * throws, for example on a null id, params stays empty and the request is still sent.
     */
    private void readNotification(String notificationId) {
        String params = "";
        try {
            params = "userid=" + URLEncoder.encode(AppPreferences.getID(MySingleton.getContext()), "UTF-8") +
                    "&notificationId=" + URLEncoder.encode(notificationId, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener parses the reply's Code but does not use it; any parse error is only
        // printed.
        ServerConnector connector = new ServerConnector(params);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String jsonString) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    jsonObject.getInt("Code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.ReadNotification);
    }

    /**
     * Same pattern as readNotification, with snake_case keys plus user_type and event_id; event_id
     * is empty for codes that carry none.
     */
    private void readAgentOrgNotification(String notification_id, String event_id) {
        String params = "";
        try {
            params = "user_id=" + URLEncoder.encode(AppPreferences.getID(MySingleton.getContext()), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(MySingleton.getContext()), "UTF-8")
                    + "&event_id=" + URLEncoder.encode(event_id, "UTF-8") +
                    "&notification_id=" + URLEncoder.encode(notification_id, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(params);
        connector.setDataDowmloadListner(jsonString -> {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                jsonObject.getInt("Code");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Sent to the same AppUtils.ReadNotification endpoint as readNotification, with
        // differently named parameters.
        connector.execute(AppUtils.ReadNotification);
    }

}
