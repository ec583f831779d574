/*
 * Robolectric tests for a participant's detail screen as seen from both sides of a meeting
 * request. The main test switches the session between two users with OrgHome.logIn and reuses the
 * event id taken from the first detail intent. That lets each user open the other's detail and see
 * the request move from sent, to accepted into a slot and table, to confirmed. The helpers poll
 * button labels and enabled states, because these change only after server replies. The second
 * test cancels a sent request and checks that a reason is required.
 */
package com.brilator.Activities.instituteConsultant;

import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.confirm;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.text;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Activities.ImagePreviewActivity;
import com.brilator.AppTestBase;
import com.brilator.Fragments.organizationRelatedFragments.OrgHome;
import com.brilator.Fragments.organizationRelatedFragments.ViewParticipantsAllReceivedSentFragment;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ParticipantDetailsActivityTest extends AppTestBase {

    /**
     * The action buttons turn visible only after the details load, so every detail screen is
     * returned only once that has happened.
     */
    private static ParticipantDetailsActivity open(Intent intent) {
        ParticipantDetailsActivity detail = Robolectric.buildActivity(ParticipantDetailsActivity.class, intent).setup().get();
        waitFor("buttons", () -> detail.findViewById(R.id.btnOne).getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Builds the same two extras the list puts into the detail intent.
     */
    private static Intent detailOf(String eventId, String participantId) {
        return new Intent().putExtra("mandatory event id", eventId).putExtra("participant id", participantId);
    }

    /**
     * Waits until both the label and the enabled state match; contentEquals compares against the
     * button's CharSequence text.
     */
    private static void waitButton(Activity a, int id, String text, boolean enabled) {
        Button b = a.findViewById(id);
        waitFor(text, () -> text.contentEquals(b.getText()) && b.isEnabled() == enabled);
    }

    /**
     * Clicks every radio button whose label matches, not only the first one.
     */
    private static void tapChecked(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (text.contentEquals(((RadioButton) group.getChildAt(i)).getText())) {
                group.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void requestSentByOneUserIsAcceptedByTheOtherIntoASlotAndTable() {
        // Kiran Rao (AGT-1) finds Helen Moore (INS-1) among all participants and sends a request.
        HomeInstAgentActivity home = OrgHome.open("AGT-1", "A", "");
        OrgHome.tapMenu(home, R.id.rvEvents, "View Participants");
        ViewPager lists = OrgHome.shown(home, ViewParticipantsAllReceivedSentFragment.class).getView().findViewById(R.id.viewPager);
        // Page 0 of the pager is the list of all participants, and page 2 below holds the sent
        // requests.
        RecyclerView all = OrgHome.page(lists, 0).findViewById(R.id.recyclerView);
        waitRow(all, R.id.tv_name, "Helen Moore").performClick();
        Intent intent = waitForStart(home, ParticipantDetailsActivity.class);
        // Kept so the other user's detail can be opened for the same event later on.
        String eventId = intent.getStringExtra("mandatory event id");

        ParticipantDetailsActivity detail = open(intent);
        assertEquals("Lakeside University", text(detail.getWindow().getDecorView(), R.id.oragnizationNameTxt));
        ViewPager tabs = detail.findViewById(R.id.viewpager);
        assertTrue(text(OrgHome.page(tabs, 0), R.id.tv_about).startsWith("A public research university in Toronto"));
        assertEquals("helen@lakeside.example", text(OrgHome.page(tabs, 1), R.id.tv_email));
        waitButton(detail, R.id.btnOne, "Send Request", true);
        detail.findViewById(R.id.btnOne).performClick();
        confirm(detail.getString(R.string.msg_alert_send_request));
        // After confirming, the first button is disabled as "Request Sent" and the second button
        // offers cancelling.
        waitButton(detail, R.id.btnOne, "Request Sent", false);
        waitButton(detail, R.id.btnTwo, "Cancel Request", true);
        // The participants list refreshes the row's status too.
        waitFor("the list refreshed", () -> "Request sent".equals(text(waitRow(all, R.id.tv_name, "Helen Moore"), R.id.tv_status)));
        waitRow(OrgHome.page(lists, 2).findViewById(R.id.recyclerView), R.id.tv_name, "Helen Moore");

        detail.findViewById(R.id.logo).performClick();
        Intent preview = waitForStart(detail, ImagePreviewActivity.class);
        ImagePreviewActivity picture = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // The image preview is titled with the participant's name.
        assertEquals("Helen Moore", picture.getSupportActionBar().getTitle());

        // Helen Moore sees the same request as received, and accepts it into a slot and table.
        OrgHome.logIn("INS-1", "I", "");
        ParticipantDetailsActivity theirs = open(detailOf(eventId, "102"));
        waitButton(theirs, R.id.btnOne, "Accept", true);
        theirs.findViewById(R.id.btnOne).performClick();
        confirm(theirs.getString(R.string.msg_alert_accept_request));
        // Accepting needs a time slot and a table, so it opens the picker screen for a result.
        Intent pick = waitForStart(theirs, TimeSlotAndTableOptionActivity.class);
        TimeSlotAndTableOptionActivity picker = Robolectric.buildActivity(TimeSlotAndTableOptionActivity.class, pick).setup().get();
        RadioGroup slots = picker.findViewById(R.id.rg_timeSlots);
        waitFor("free slots", () -> slots.getChildCount() > 0);
        // Done with no slot chosen is refused with a toast.
        picker.findViewById(R.id.btn_done).performClick();
        waitForToast("Please select a time slot");
        tapChecked(slots, "15:00 - 15:30");
        tapChecked(picker.findViewById(R.id.rg_tables), "Table 4");
        picker.findViewById(R.id.btn_done).performClick();
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        // The slot "15:00 - 15:30" and "Table 4" come back as the ids "S8" and "T4".
        assertEquals("S8", chosen.getStringExtra("time slot id"));
        assertEquals("T4", chosen.getStringExtra("table id"));
        // The picker's result is handed back to the detail screen, which then shows the meeting as
        // confirmed.
        shadowOf(theirs).receiveResult(pick, Activity.RESULT_OK, chosen);
        waitButton(theirs, R.id.btnOne, "Confirmed", false);

        // Kiran Rao's detail of Helen Moore shows the meeting too.
        OrgHome.logIn("AGT-1", "A", "");
        // The agent's detail, opened with the same event id, shows the meeting as confirmed.
        waitButton(open(detailOf(eventId, "101")), R.id.btnOne, "Confirmed", false);
    }

    @Test
    public void cancellingASentRequestNeedsAReason() {
        // This time the session carries "EV-3" as its third argument, and the detail is opened for
        // that event.
        OrgHome.logIn("AGT-1", "A", "EV-3");
        // In the stub data participant "104" already has a request sent to it, so the cancel
        // button is offered at once.
        ParticipantDetailsActivity detail = open(detailOf("EV-3", "104"));
        waitButton(detail, R.id.btnTwo, "Cancel Request", true);
        detail.findViewById(R.id.btnTwo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty reason is refused and the dialog stays open.
        dialog.findViewById(R.id.btn_ok).performClick();
        waitForToast("Please provide reason for cancel");
        assertTrue(dialog.isShowing());
        settle(300);
        // After settling, the request is still shown as sent, so nothing was cancelled.
        assertEquals("Request Sent", String.valueOf(((Button) detail.findViewById(R.id.btnOne)).getText()));

        ((EditText) dialog.findViewById(R.id.txt_cancelReason)).setText("Our agent is away that day");
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
        waitButton(detail, R.id.btnOne, "Send Request", true);
        TextView rejected = detail.findViewById(R.id.txt_reject_request);
        assertEquals(View.VISIBLE, rejected.getVisibility());
        // The reason is shown with the prefix "Request cancelled: ".
        assertEquals("Request cancelled: Our agent is away that day", String.valueOf(rejected.getText()));
    }
}
