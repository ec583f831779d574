/*
 * Drives the organisation home's notification list from start to finish. It opens the home for an
 * organisation user, taps the toolbar's notification action and waits until the list has grown
 * past its first page. It then taps three rows and checks what each tap starts: participant
 * details, the record-expression screen, or a view of a web link. The event id that the first two
 * screens receive is read from the home's menu payload, and a default is used when that payload
 * holds none.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.laidOut;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.waitRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.instituteConsultant.ParticipantDetailsActivity;
import com.brilator.Activities.instituteConsultant.RecordExpressionActivity;
import com.brilator.AppTestBase;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class NotificationAgentFragmentTest extends AppTestBase {

    @Test
    public void notificationsPageAndOpenWhatTheirSenderTypeNames() throws Exception {
        HomeInstAgentActivity home = OrgHome.open("ORG-1", "O", "");
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The notification item exists only once the toolbar menu is built, so the test waits for
        // it before clicking its action view.
        waitFor("toolbar menu", () -> toolbar.getMenu().findItem(R.id.action_notification) != null);
        toolbar.getMenu().findItem(R.id.action_notification).getActionView().performClick();
        RecyclerView rv = OrgHome.shown(home, NotificationAgentFragment.class).getView().findViewById(R.id.rv_notifications);
        // More than ten items means a second page was added after the first, so the later rows can
        // be found.
        waitFor("second page", () -> laidOut(rv).getAdapter().getItemCount() > 10);
        // The expected event id is whatever the menu payload carries, or EV-1 when it is empty.
        String event = home.menuPayload.getEvent_id().isEmpty() ? "EV-1" : home.menuPayload.getEvent_id();

        waitRow(rv, R.id.tv_message, "Grace Tan of Thames Valley Institute sent you a meeting request.").performClick();
        Intent detail = waitForStart(home, ParticipantDetailsActivity.class);
        assertEquals("106", detail.getStringExtra("participantId"));
        assertEquals(event, detail.getStringExtra("eventId"));

        waitRow(rv, R.id.tv_message, "Record your expression about Anita Desai of Horizon Overseas Education after the meeting.").performClick();
        Intent record = waitForStart(home, RecordExpressionActivity.class);
        // The record screen takes the participant as an int under a different key than the details
        // screen, which takes a string.
        assertEquals(104, record.getIntExtra("participant id", 0));
        assertEquals(event, record.getStringExtra("mandatory event id"));

        String floorPlan = StubServer.start().address() + "/meeting-pages/floor-plan.html";
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(floorPlan));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser.example";
        browser.activityInfo.name = "Browser";
        // Registering a resolver for this exact intent gives the device an activity that can view
        // the floor-plan link, so tapping the row has somewhere to go.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(browse, browser);
        waitRow(rv, R.id.tv_message, "The floor plan of the fair is ready.").performClick();
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(floorPlan, page.getDataString());
    }
}
