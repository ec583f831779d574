package com.brilator.Fragments;

import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.laidOut;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.waitRow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

public class UnscheduledMeetingsFragmentTest extends AppTestBase {

    @Test
    public void unscheduledMeetingsPageSearchAndOpenTheirDetails() throws Exception {
        HomeInstAgentActivity home = OrgHome.open("INS-1", "I", "");
        OrgHome.tapDrawer(home, "Unscheduled Meetings");
        RecyclerView rv = OrgHome.shown(home, UnscheduledMeetingsFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor("second page", () -> laidOut(rv).getAdapter().getItemCount() == 13);

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        OrgHome.search(toolbar, R.id.action_search, "pakistan");
        waitFor("search result", () -> laidOut(rv).getAdapter().getItemCount() == 1);
        waitRow(rv, R.id.tv_name, "Farah Khan").performClick();
        Intent intent = waitForStart(home, UnscheduledDetailsActivity.class);
        assertEquals("AGT-12", new JSONObject(intent.getStringExtra("agent details")).getString("scaned_user_id"));
        UnscheduledDetailsActivity detail = Robolectric.buildActivity(UnscheduledDetailsActivity.class, intent).setup().get();
        assertEquals("Farah Khan", OrgHome.text(detail.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void remarkOnAnUnscheduledContactIsSavedAndCounted() {
        HomeInstAgentActivity home = OrgHome.open("ORG-1", "O", "");
        OrgHome.tapDrawer(home, "Unscheduled Meetings");
        RecyclerView rv = OrgHome.shown(home, UnscheduledMeetingsFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor("the user's own contacts", () -> laidOut(rv).getAdapter().getItemCount() == 3);
        assertEquals("Remarks: 0", OrgHome.text(waitRow(rv, R.id.tv_name, "Vikram Shah"), R.id.tv_remarks));
        waitRow(rv, R.id.tv_name, "Vikram Shah").performClick();
        UnscheduledDetailsActivity detail = Robolectric.buildActivity(UnscheduledDetailsActivity.class,
                waitForStart(home, UnscheduledDetailsActivity.class)).setup().get();
        ScannedAgentDetailTest.pick(detail, R.id.spnr_action, "Send brochure");
        ((EditText) detail.findViewById(R.id.et_remarksMeetingNote)).setText("Wants our brochure for MBA courses");
        detail.findViewById(R.id.btn_save).performClick();
        waitForToast("Saved successfully");

        home.getSupportFragmentManager().popBackStackImmediate();
        OrgHome.tapDrawer(home, "Unscheduled Meetings");
        RecyclerView again = OrgHome.shown(home, UnscheduledMeetingsFragment.class).getView().findViewById(R.id.recyclerView);
        waitFor("the new count", () -> "Remarks: 1".equals(OrgHome.text(waitRow(again, R.id.tv_name, "Vikram Shah"), R.id.tv_remarks)));
        waitRow(again, R.id.tv_name, "Vikram Shah").performClick();
        UnscheduledDetailsActivity reopened = Robolectric.buildActivity(UnscheduledDetailsActivity.class,
                waitForStart(home, UnscheduledDetailsActivity.class)).setup().get();
        ListView remarks = reopened.findViewById(R.id.listView);
        waitFor("the saved remark", () -> remarks.getCount() == 1);
        assertEquals("Wants our brochure for MBA courses", ((RemarkListData) remarks.getItemAtPosition(0)).getRemark());
    }
}
