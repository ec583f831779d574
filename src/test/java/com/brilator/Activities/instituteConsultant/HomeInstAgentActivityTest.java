/*
 * Robolectric tests for the organisation home screen against the stub server's data. openHome
 * writes a session through OrgHome.logIn before building the activity, and other test classes
 * reuse it. The tests poll for banners, events, the unread badge and menu cards, change the
 * attending event through the spinner or the add-event dialog, and open fragments from a menu card
 * and a toolbar action. The last test scans the same web log-in code twice: the first scan logs in
 * and the second is refused.
 */
package com.brilator.Activities.instituteConsultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.AppTestBase;
import com.brilator.Fragments.organizationRelatedFragments.MyScheduleFragment;
import com.brilator.Fragments.organizationRelatedFragments.OrgHome;
import com.brilator.Fragments.organizationRelatedFragments.NotificationAgentFragment;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeInstAgentActivityTest extends AppTestBase {

    /** The home of a user logged in as the log-in screen leaves the session. */
    public static HomeInstAgentActivity openHome(String id, String userType) {
        // The session is written before the activity is built, so the home screen reads it during
        // setup; the third argument is left empty here.
        OrgHome.logIn(id, userType, "");
        return Robolectric.buildActivity(HomeInstAgentActivity.class).setup().get();
    }

    /**
     * Assumes the RecyclerView already has an adapter, which the callers ensure by polling only
     * after loading starts.
     */
    private static int count(HomeInstAgentActivity home, int recycler) {
        return ((RecyclerView) home.findViewById(recycler)).getAdapter().getItemCount();
    }

    @Test
    public void dashboardShowsBannersEventsMenusAndChangesTheAttendingEvent() {
        HomeInstAgentActivity home = openHome("INS-1", "I");
        ViewPager pager = home.findViewById(R.id.pager);
        // The stub data gives 2 banners and 5 spinner entries; the first entry is "Select Event"
        // and the last is "Other".
        waitFor("banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        Spinner events = home.findViewById(R.id.spnr_upcoming_events);
        waitFor("events", () -> events.getAdapter() != null && events.getAdapter().getCount() == 5);
        assertEquals("Select Event", events.getAdapter().getItem(0).toString());
        assertEquals("Other", events.getAdapter().getItem(4).toString());
        Toolbar bar = home.findViewById(R.id.toolbar);
        waitFor("unread badge", () -> {
            TextView badge = bar.getMenu().findItem(R.id.action_notification).getActionView().findViewById(R.id.tv_notification_count);
            // The badge counts only once it is visible and shows a positive whole number with no
            // leading zero.
            return badge.getVisibility() == View.VISIBLE && badge.getText().toString().matches("[1-9][0-9]*");
        });
        waitFor("menus", () -> count(home, R.id.rvEvents) == 4);
        // The student fair heading stays hidden until an event with student fair menus is chosen.
        assertEquals(View.GONE, home.findViewById(R.id.tv_SF_event).getVisibility());

        // Entry 3 is "London Institutes Roadshow", whose id "EV-3" becomes the mandatory event id
        // in the session.
        events.setSelection(3);
        waitFor("attending event", () -> "London Institutes Roadshow".equals(AppPreferences.getAttendingEvent(home)));
        assertEquals("EV-3", AppPreferences.getMandatoryEventId(home));
        assertEquals("London Institutes Roadshow", ((TextView) home.findViewById(R.id.tv_attendingEvent)).getText().toString());
        assertEquals("London Institutes Roadshow", ((TextView) home.findViewById(R.id.tv_eventName)).getText().toString());
        assertEquals("Attending event", ((TextView) home.findViewById(R.id.tv_attendingEventLabel)).getText().toString());
        waitFor("student fair menu", () -> count(home, R.id.rvSFEvents) == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_SF_event).getVisibility());
        assertEquals("EV-3", home.menuPayload.getEvent_id());

        RecyclerView menus = home.findViewById(R.id.rvEvents);
        // A RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without these two calls.
        menus.measure(0, 0);
        menus.layout(0, 0, 1000, 2000);
        // The participants card of the second menu opens MyScheduleFragment in the container.
        menus.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cv_viewParticipants).performClick();
        settle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyScheduleFragment);
    }

    @Test
    public void addedEventBecomesTheAttendingEventAndToolbarActionsOpenTheirScreens() {
        HomeInstAgentActivity home = openHome("ORG-1", "O");
        // The add-event dialog refuses an empty event name before it accepts one.
        home.findViewById(R.id.tv_isAttendingEvent).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        waitForToast("Please enter event name");
        ((EditText) dialog.findViewById(R.id.et_eventName)).setText("Jakarta Partner Day");
        dialog.findViewById(R.id.tv_endDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The date picker's positive button accepts its preset date as the end date.
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        dialog.findViewById(R.id.btn_ok).performClick();
        waitFor("added event", () -> "Jakarta Partner Day".equals(AppPreferences.getAttendingEvent(home)));

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The notification item uses a custom action view, so its click is performed on that view.
        toolbar.getMenu().findItem(R.id.action_notification).getActionView().performClick();
        settle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationAgentFragment);
    }

    @Test
    public void webPageCodeScannedOnceLogsIntoTheWebPortal() {
        HomeInstAgentActivity home = openHome("AGT-1", "A");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The same code is scanned twice: the first scan answers with a log-in, and the second is
        // refused as not valid.
        for (String answer : new String[]{"You are logged in to the web portal as Kiran Rao",
                "This code is not a valid web log-in code. Scan the code the web page shows now."}) {
            toolbar.getMenu().performIdentifierAction(R.id.action_web_login, 0);
            Intent scan = waitForStart(home, BarCodeScannerActivity.class);
            BarCodeScannerActivity scanner = Robolectric.buildActivity(BarCodeScannerActivity.class, scan).setup().get();
            // The scanner's own launched activity returns a bitmap of the QR code in the "data"
            // extra, which the scanner then reads.
            shadowOf(scanner).receiveResult(shadowOf(scanner).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putExtra("data", AppUtils.generateQRCode("WEB-LOGIN-7", 240)));
            // The scanner's result intent reaches the home screen with result code 1042.
            shadowOf(home).receiveResult(scan, 1042, shadowOf(scanner).getResultIntent());
            waitForToast(answer);
        }
    }
}
