/*
 * Tests the My Schedule page that institute, agent and organisation users reach from the events
 * menu. Each row is either a meeting or a time slot and has its own action buttons; button() finds
 * one of them by its label. The first test, as agent AGT-1, searches the schedule and checks that
 * a search closed early is ignored. It then opens a participant, lists participants free for slot
 * S1, parks that slot, records an expression and marks a meeting as not held. The second test
 * parks a slot from a separate server connection first, so the page's own attempt is refused while
 * its row still reads Free.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.confirm;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.text;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.instituteConsultant.ParticipantDetailsActivity;
import com.brilator.Activities.instituteConsultant.RecordExpressionActivity;
import com.brilator.Activities.instituteConsultant.SearchAvailableParticipantActivity;
import com.brilator.AppTestBase;
import com.brilator.R;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyScheduleFragmentTest extends AppTestBase {

    /**
     * The schedule is opened from the rvEvents menu, not from the drawer, and the RecyclerView of
     * the fragment shown is returned.
     */
    private static RecyclerView openSchedule(HomeInstAgentActivity home) {
        OrgHome.tapMenu(home, R.id.rvEvents, "My Schedule");
        return OrgHome.shown(home, MyScheduleFragment.class).getView().findViewById(R.id.recyclerView);
    }

    /** The action button of the row whose text view (id) reads text, laid out afresh. */
    private static Button button(RecyclerView rv, int id, String text, String name) {
        // The row is found anew on each call, since actions can rebind it, and its action buttons
        // are searched by label.
        ViewGroup actions = waitRow(rv, id, text).findViewById(R.id.ll_actions);
        for (int i = 0; i < actions.getChildCount(); i++) {
            // getText returns a CharSequence, so contentEquals compares it with the label string.
            if (name.contentEquals(((Button) actions.getChildAt(i)).getText())) {
                return (Button) actions.getChildAt(i);
            }
        }
        // Returning null rather than failing lets callers assert that a button is or is not
        // offered.
        return null;
    }

    @Test
    public void scheduleIsSearchedAndItsSlotsParkedAndMeetingsMarked() {
        HomeInstAgentActivity home = OrgHome.open("AGT-1", "A", "");
        RecyclerView rv = openSchedule(home);
        assertEquals("Meeting confirmed", text(waitRow(rv, R.id.tv_name, "Sam Lee"), R.id.tv_status));
        // The agent's whole schedule has 8 rows, the count the searches below must restore.
        assertEquals(8, rv.getAdapter().getItemCount());

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        OrgHome.search(toolbar, R.id.search, "sam");
        waitFor("search result", () -> rv.getAdapter().getItemCount() == 1);
        // Collapsing the search view brings back the whole schedule.
        toolbar.getMenu().findItem(R.id.search).collapseActionView();
        waitFor("whole schedule", () -> rv.getAdapter().getItemCount() == 8);
        // A search closed before its answer comes leaves the whole schedule alone.
        OrgHome.search(toolbar, R.id.search, "sam");
        toolbar.getMenu().findItem(R.id.search).collapseActionView();
        // The wait accepts 8 or more so it can pass before a late search answer arrives;
        // settle(300) then gives that answer time, and the exact check fails if it shrank the list
        // to 1 or added rows.
        waitFor("whole schedule", () -> rv.getAdapter().getItemCount() >= 8);
        settle(300);
        assertEquals(8, rv.getAdapter().getItemCount());

        waitRow(rv, R.id.tv_name, "Sam Lee").performClick();
        // The participant id is passed here as the string 103, while RecordExpressionActivity
        // below receives the int 103.
        assertEquals("103", waitForStart(home, ParticipantDetailsActivity.class).getStringExtra("participant id"));

        button(rv, R.id.tv_time, "10:00 - 10:30", "Find Participant").performClick();
        Intent find = waitForStart(home, SearchAvailableParticipantActivity.class);
        // The 10:00 - 10:30 slot is S1, and the search screen receives that slot id.
        assertEquals("S1", find.getStringExtra("slot id"));
        SearchAvailableParticipantActivity available = Robolectric.buildActivity(SearchAvailableParticipantActivity.class, find).setup().get();
        RecyclerView people = available.findViewById(R.id.recyclerView);
        waitRow(people, R.id.tv_name, "Mark Evans");
        // row() gives null for a missing name, so a participant with a confirmed meeting is not
        // offered for this slot.
        assertNull("a confirmed meeting is not free", OrgHome.row(people, R.id.tv_name, "Sam Lee"));

        button(rv, R.id.tv_time, "10:00 - 10:30", "Park Free").performClick();
        confirm(home.getString(R.string.msg_alert_park_free_slot_confirmation));
        waitForToast("The slot 10:00 - 10:30 is parked as free");
        // After parking, the row is looked up again by its time and shows the new status.
        assertEquals("Parked as free", text(waitRow(rv, R.id.tv_time, "10:00 - 10:30"), R.id.tv_status));

        button(rv, R.id.tv_name, "Sam Lee", "Record Expression").performClick();
        confirm(home.getString(R.string.msg_alert_record_expression));
        assertEquals(103, waitForStart(home, RecordExpressionActivity.class).getIntExtra("participant id", 0));

        button(rv, R.id.tv_name, "Sam Lee", "No Meeting").performClick();
        // The confirmation text names both the participant and their organisation.
        confirm("Confirm that no meeting took place with Sam Lee of Global Education Fairs?");
        waitForToast("Recorded that no meeting took place");
        assertEquals("No meeting took place", text(waitRow(rv, R.id.tv_name, "Sam Lee"), R.id.tv_status));
    }

    @Test
    public void parkingASlotTakenMeanwhileIsRefusedAndTheRowStays() {
        HomeInstAgentActivity home = OrgHome.open("ORG-1", "O", "");
        RecyclerView rv = openSchedule(home);
        assertEquals("Free", text(waitRow(rv, R.id.tv_time, "10:00 - 10:30"), R.id.tv_status));

        // The same user parks the slot from another device first.
        String[] other = new String[1];
        // A separate ServerConnector sends the same park request for S1 with the user's own id and
        // event, as another device would, before the page acts.
        ServerConnector elsewhere = new ServerConnector("user_id=ORG-1&user_type=O&slotId=S1&event_id="
                + home.menuPayload.getEvent_id());
        elsewhere.setDataDowmloadListner(response -> other[0] = response);
        elsewhere.execute(AppUtils.ParkFreeSlotAPI);
        waitFor("the other device", () -> other[0] != null);

        // The page has not reloaded, so it still shows 8 rows and offers Park Free on a slot that
        // is no longer free.
        assertEquals(8, rv.getAdapter().getItemCount());
        button(rv, R.id.tv_time, "10:00 - 10:30", "Park Free").performClick();
        confirm(null);
        waitForToast("Only a free slot can be parked; this one is taken");
        assertEquals("Free", text(waitRow(rv, R.id.tv_time, "10:00 - 10:30"), R.id.tv_status));
        // After the refusal the row keeps its Free status and its Park Free button.
        assertNotNull(button(rv, R.id.tv_time, "10:00 - 10:30", "Park Free"));
    }
}
