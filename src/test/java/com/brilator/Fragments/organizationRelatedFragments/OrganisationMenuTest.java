/*
 * Walks an agent through the organisation home after a real log-in through the login form. The
 * toolbar's chat action must start the chat list. Three menu-grid entries are then tapped in turn,
 * and each fragment shown in the container is checked for a known row. The back stack is popped
 * after each check, so the next tap starts again from the home grid.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.page;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.text;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.waitRow;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.instituteConsultant.LoginInstOrConsActivity;
import com.brilator.Activities.qbChat.DialogsActivity;
import com.brilator.AppTestBase;
import com.brilator.Fragments.student.AllStudentParticipantsFragment;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrganisationMenuTest extends AppTestBase {

    @Test
    public void menuOpensParticipantsReportStudentsAndChat() {
        // The log-in stores the user's chat id, so the chat opens.
        LoginInstOrConsActivity login = Robolectric.buildActivity(LoginInstOrConsActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("agent@fair.example");
        ((EditText) login.findViewById(R.id.et_password)).setText("agent123");
        // Waiting for the home to be started shows the log-in went through. The home is then built
        // separately, because Robolectric records a started activity without launching it.
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(login, HomeInstAgentActivity.class);
        HomeInstAgentActivity home = Robolectric.buildActivity(HomeInstAgentActivity.class).setup().get();
        waitFor("menu", () -> !home.menuPayload.getMenus().isEmpty());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        waitFor("toolbar menu", () -> toolbar.getMenu().findItem(R.id.action_chat) != null);
        toolbar.getMenu().findItem(R.id.action_chat).getActionView().performClick();
        waitForStart(home, DialogsActivity.class);

        OrgHome.tapMenu(home, R.id.rvEvents, "View Participants");
        ViewPager tabs = OrgHome.shown(home, ViewParticipantsAllReceivedSentFragment.class).getView().findViewById(R.id.viewPager);
        // Pager page 1 holds received requests and page 2 holds sent ones; each row's status text
        // shows which list it came from.
        assertEquals("Request received", text(waitRow(page(tabs, 1).findViewById(R.id.recyclerView), R.id.tv_name, "Mark Evans"), R.id.tv_status));
        RecyclerView sent = page(tabs, 2).findViewById(R.id.recyclerView);
        assertEquals("Request sent", text(waitRow(sent, R.id.tv_name, "Anita Desai"), R.id.tv_status));
        // Popping synchronously puts the home grid back before the next tapMenu looks for its
        // entry.
        home.getSupportFragmentManager().popBackStackImmediate();

        OrgHome.tapMenu(home, R.id.rvEvents, "Meeting Report");
        RecyclerView report = OrgHome.shown(home, MeetingReportFragment.class).getView().findViewById(R.id.recyclerView);
        waitRow(report, R.id.tv_reportName, "Requests received");
        home.getSupportFragmentManager().popBackStackImmediate();

        // Student participants sit in a separate grid, rvSFEvents, from the organisation entries
        // in rvEvents.
        OrgHome.tapMenu(home, R.id.rvSFEvents, "Student Participants");
        RecyclerView students = OrgHome.shown(home, AllStudentParticipantsFragment.class).getView().findViewById(R.id.recyclerView);
        waitRow(students, R.id.tv_name, "Aarav Mehta");
    }
}
