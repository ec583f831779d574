/*
 * Tests the Unscheduled Meetings page of the organisation home: paging, search, refresh, offline
 * handling and remarks. For institute INS-1 the list loads a first page of 10 rows and then a
 * second page, 13 rows in all. A search narrows the list to one row, and tapping that row opens
 * UnscheduledDetailsActivity with the row's JSON. The second test swaps the active network between
 * a fake disconnected Wi-Fi and the original, and checks the offline message, that a refresh
 * replaces the rows, and that paging resumes once online. The third test, run as organisation
 * ORG-1, saves a remark from the detail screen and sees the count and the remark when the page is
 * opened again.
 */
package com.brilator.Fragments;

import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.laidOut;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.waitRow;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.ScannedAgentDetailTest;
import com.brilator.Activities.UnscheduledDetailsActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.AppTestBase;
import com.brilator.Fragments.organizationRelatedFragments.OrgHome;
import com.brilator.Models.RemarkListData;
import com.brilator.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UnscheduledMeetingsFragmentTest extends AppTestBase {

    @Test
    public void unscheduledMeetingsPageSearchAndOpenTheirDetails() throws Exception {
        HomeInstAgentActivity home = OrgHome.open("INS-1", "I", "");
        OrgHome.tapDrawer(home, "Unscheduled Meetings");
        RecyclerView rv = OrgHome.shown(home, UnscheduledMeetingsFragment.class).getView().findViewById(R.id.recyclerView);
        // 13 rows mean the second page has come in: 10 from the first page plus 3 more.
        waitFor("second page", () -> laidOut(rv).getAdapter().getItemCount() == 13);

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        OrgHome.search(toolbar, R.id.action_search, "pakistan");
        // The search term matches exactly one contact, so the list shrinks to one row.
        waitFor("search result", () -> laidOut(rv).getAdapter().getItemCount() == 1);
        waitRow(rv, R.id.tv_name, "Farah Khan").performClick();
        Intent intent = waitForStart(home, UnscheduledDetailsActivity.class);
        // The row's data travels as a JSON string in the agent details extra; scaned_user_id
        // identifies the contact it belongs to.
        assertEquals("AGT-12", new JSONObject(intent.getStringExtra("agent details")).getString("scaned_user_id"));
        UnscheduledDetailsActivity detail = Robolectric.buildActivity(UnscheduledDetailsActivity.class, intent).setup().get();
        assertEquals("Farah Khan", OrgHome.text(detail.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void refreshDropsTheOldRowsAndOfflinePagingSaysSoAndResumes() throws Exception {
        HomeInstAgentActivity home = OrgHome.open("INS-1", "I", "");
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the test can go back online after the fake disconnected
        // Wi-Fi is installed.
        NetworkInfo online = cm.getActiveNetworkInfo();
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(offline);
        OrgHome.tapDrawer(home, "Unscheduled Meetings");
        UnscheduledMeetingsFragment page = OrgHome.shown(home, UnscheduledMeetingsFragment.class);
        View message = page.getView().findViewById(R.id.messageLayout);
        // With no network the page loads nothing and shows the message layout instead.
        waitFor("offline message", () -> message.getVisibility() == View.VISIBLE
                && "No Network Connection.".equals(OrgHome.text(message, R.id.message)));

        // Online again the user pulls the list down, and taps what it shows before the new list is in.
        shadowOf(cm).setActiveNetworkInfo(online);
        RecyclerView rv = page.getView().findViewById(R.id.recyclerView);
        // Calling onRefresh directly does what a pull-to-refresh gesture would.
        page.onRefresh();
        waitFor("first page", () -> rv.getAdapter().getItemCount() == 10);
        // A second refresh is started and the rows still on screen are tapped while it runs; taps
        // on those rows must not break the page.
        page.onRefresh();
        for (int i = 0; i < laidOut(rv).getChildCount(); i++) {
            rv.getChildAt(i).performClick();
        }
        // The count must settle at 10 again, not 20, so a refresh replaces the old rows rather
        // than adding to them.
        waitFor("first page again", () -> rv.getAdapter().getItemCount() == 10);

        // Scrolling to the end offline asks for nothing; scrolling online then loads the next page.
        shadowOf(cm).setActiveNetworkInfo(offline);
        // The list is given a fixed 1080 by 500 viewport so that it can scroll; the large scrollBy
        // then reaches its end.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 500);
        rv.scrollBy(0, 10000);
        // Reaching the end while offline shows the offline message instead of requesting the next
        // page.
        waitFor("offline message", () -> message.getVisibility() == View.VISIBLE);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Going back online needs a scroll event to ask again; a scroll of one pixel triggers it,
        // and the second page brings the count to 13.
        rv.scrollBy(0, -1);
        waitFor("second page", () -> rv.getAdapter().getItemCount() == 13);
        // A successful load hides the offline message.
        assertEquals(View.GONE, message.getVisibility());
    }

    @Test
    public void remarkOnAnUnscheduledContactIsSavedAndCounted() {
        HomeInstAgentActivity home = OrgHome.open("ORG-1", "O", "");
        OrgHome.tapDrawer(home, "Unscheduled Meetings");
        RecyclerView rv = OrgHome.shown(home, UnscheduledMeetingsFragment.class).getView().findViewById(R.id.recyclerView);
        // As organisation ORG-1 the page lists only this user's own three contacts.
        waitFor("the user's own contacts", () -> laidOut(rv).getAdapter().getItemCount() == 3);
        assertEquals("Remarks: 0", OrgHome.text(waitRow(rv, R.id.tv_name, "Vikram Shah"), R.id.tv_remarks));
        waitRow(rv, R.id.tv_name, "Vikram Shah").performClick();
        UnscheduledDetailsActivity detail = Robolectric.buildActivity(UnscheduledDetailsActivity.class,
                waitForStart(home, UnscheduledDetailsActivity.class)).setup().get();
        // The action spinner needs a choice as well as the note for the remark to be saved.
        ScannedAgentDetailTest.pick(detail, R.id.spnr_action, "Send brochure");
        ((EditText) detail.findViewById(R.id.et_remarksMeetingNote)).setText("Wants our brochure for MBA courses");
        detail.findViewById(R.id.btn_save).performClick();
        waitForToast("Saved successfully");

        // Leaving the page and opening it from the drawer again makes it reload, which is how the
        // new remark count arrives.
        home.getSupportFragmentManager().popBackStackImmediate();
        OrgHome.tapDrawer(home, "Unscheduled Meetings");
        RecyclerView again = OrgHome.shown(home, UnscheduledMeetingsFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor("the new count", () -> "Remarks: 1".equals(OrgHome.text(waitRow(again, R.id.tv_name, "Vikram Shah"), R.id.tv_remarks)));
        waitRow(again, R.id.tv_name, "Vikram Shah").performClick();
        UnscheduledDetailsActivity reopened = Robolectric.buildActivity(UnscheduledDetailsActivity.class,
                waitForStart(home, UnscheduledDetailsActivity.class)).setup().get();
        ListView remarks = reopened.findViewById(R.id.listView);
        waitFor("the saved remark", () -> remarks.getCount() == 1);
        // The remark list's items are RemarkListData, and the saved note comes back unchanged.
        assertEquals("Wants our brochure for MBA courses", ((RemarkListData) remarks.getItemAtPosition(0)).getRemark());
    }
}
