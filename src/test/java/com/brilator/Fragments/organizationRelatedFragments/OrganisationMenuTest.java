package com.brilator.Fragments.organizationRelatedFragments;

import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.page;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.text;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.waitRow;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.qbChat.DialogsActivity;
import com.brilator.AppTestBase;
import com.brilator.Fragments.student.AllStudentParticipantsFragment;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrganisationMenuTest extends AppTestBase {

    @Test
    public void menuOpensParticipantsReportStudentsAndChat() {
        HomeInstAgentActivity home = OrgHome.open("AGT-1", "A", "");

        // The chat opens once the chat sign-in has stored the user's chat id.
        home.getSharedPreferences("BrilatorPrefs", Context.MODE_PRIVATE).edit().putString("QbId", "qb-agt-1").commit();
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        waitFor("toolbar menu", () -> toolbar.getMenu().findItem(R.id.action_chat) != null);
        toolbar.getMenu().findItem(R.id.action_chat).getActionView().performClick();
        Intent chat = waitForStart(home, DialogsActivity.class);
        assertEquals("Chats", String.valueOf(Robolectric.buildActivity(DialogsActivity.class, chat).setup().get()
                .getSupportActionBar().getTitle()));

        OrgHome.tapMenu(home, R.id.rvEvents, "View Participants");
        ViewPager tabs = OrgHome.shown(home, ViewParticipantsAllReceivedSentFragment.class).getView().findViewById(R.id.viewPager);
        assertEquals("Request received", text(waitRow(page(tabs, 1).findViewById(R.id.recyclerView), R.id.tv_name, "Mark Evans"), R.id.tv_status));
        RecyclerView sent = page(tabs, 2).findViewById(R.id.recyclerView);
        assertEquals("Request sent", text(waitRow(sent, R.id.tv_name, "Anita Desai"), R.id.tv_status));
        home.getSupportFragmentManager().popBackStackImmediate();

        OrgHome.tapMenu(home, R.id.rvEvents, "Meeting Report");
        RecyclerView report = OrgHome.shown(home, MeetingReportFragment.class).getView().findViewById(R.id.recyclerView);
        waitRow(report, R.id.tv_reportName, "Requests received");
        home.getSupportFragmentManager().popBackStackImmediate();

        OrgHome.tapMenu(home, R.id.rvSFEvents, "Student Participants");
        RecyclerView students = OrgHome.shown(home, AllStudentParticipantsFragment.class).getView().findViewById(R.id.recyclerView);
        waitRow(students, R.id.tv_name, "Aarav Mehta");
    }
}
