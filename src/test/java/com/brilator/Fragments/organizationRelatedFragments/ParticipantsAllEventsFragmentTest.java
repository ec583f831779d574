/*
 * Exercises the all-events participants screen that an agent reaches from the home's drawer. The
 * first test searches and filters the expressions tab, building the filter screen from its start
 * intent and handing its result back to the home. It then checks that the second tab shows the
 * same filtered rows when selected and opens details from one of them. The second test leaves for
 * another drawer page, comes back with a back press, and checks that the toolbar search still
 * reaches the expressions tab shown after the return. A count of 11 stands for both pages of the
 * list being loaded.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.laidOut;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.page;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.text;
import static com.brilator.Fragments.organizationRelatedFragments.OrgHome.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Activities.FilterCountryEventParticipantTypeActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.instituteConsultant.ParticipantDetailsActivity;
import com.brilator.AppTestBase;
import com.brilator.Fragments.UnscheduledMeetingsFragment;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class ParticipantsAllEventsFragmentTest extends AppTestBase {

    @Test
    public void participantsOfAllEventsAreSearchedAndFiltered() {
        HomeInstAgentActivity home = OrgHome.open("AGT-1", "A", "");
        OrgHome.tapDrawer(home, "Participants (All Events)");
        ViewPager pager = OrgHome.shown(home, ParticipantsAllEventsFragment.class).getView().findViewById(R.id.viewPager);
        assertEquals("Participants (All Events)", String.valueOf(home.getSupportActionBar().getTitle()));
        RecyclerView expressions = page(pager, 0).findViewById(R.id.recyclerView);
        // Finding one known row first makes sure the first page is shown before waiting for the
        // full count.
        assertEquals("No expression yet", text(waitRow(expressions, R.id.tv_name, "Helen Moore"), R.id.tv_status));
        waitFor("both pages", () -> laidOut(expressions).getAdapter().getItemCount() == 11);

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        OrgHome.search(toolbar, R.id.search, "helen");
        // The search narrows the list to the single matching row, and collapsing the search view
        // must bring back all 11.
        waitFor("search result", () -> laidOut(expressions).getAdapter().getItemCount() == 1);
        toolbar.getMenu().findItem(R.id.search).collapseActionView();
        waitFor("all again", () -> laidOut(expressions).getAdapter().getItemCount() == 11);

        // performIdentifierAction runs the filter item as if it were tapped; the filter screen is
        // then built by hand from the intent that was started.
        toolbar.getMenu().performIdentifierAction(R.id.filter, 0);
        Intent open = waitForStart(home, FilterCountryEventParticipantTypeActivity.class);
        FilterCountryEventParticipantTypeActivity filter = Robolectric.buildActivity(FilterCountryEventParticipantTypeActivity.class, open).setup().get();
        ViewPager tabs = filter.findViewById(R.id.viewPager);
        // The filter screen's three tabs list countries, participant types and events as
        // checkboxes; clicking the checkbox view itself ticks the row.
        waitRow(page(tabs, 0).findViewById(R.id.recyclerView_participantType), R.id.cb_title, "India").findViewById(R.id.cb_title).performClick();
        waitRow(page(tabs, 1).findViewById(R.id.recyclerView_participantType), R.id.cb_title, "Agent").findViewById(R.id.cb_title).performClick();
        waitRow(page(tabs, 2).findViewById(R.id.recyclerView_participantType), R.id.cb_title, "Delhi Agents Meet").findViewById(R.id.cb_title).performClick();
        filter.findViewById(R.id.btn_apply).performClick();
        // Apply puts the ticked ids into the result intent: string lists for type and event, and a
        // single string for the country.
        Intent chosen = shadowOf(filter).getResultIntent();
        assertEquals(Arrays.asList("2"), chosen.getStringArrayListExtra("participantTypeFilter"));
        assertEquals(Arrays.asList("EV-4"), chosen.getStringArrayListExtra("participantEventFilter"));
        assertEquals("7", chosen.getStringExtra("countryFilter"));
        // receiveResult delivers the filter's result to the home as if the filter screen had
        // returned, which should narrow the list to 2 rows.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, chosen);
        waitFor("Indian agents of the Delhi meet", () -> laidOut(expressions).getAdapter().getItemCount() == 2);

        // The other tab takes up the filters when it is shown.
        pager.setCurrentItem(1);
        RecyclerView participants = page(pager, 1).findViewById(R.id.recyclerView);
        waitFor("filtered participants", () -> laidOut(participants).getAdapter().getItemCount() == 2);
        // The event text must name the chosen event, which shows that the event filter reached
        // this tab.
        assertTrue(text(waitRow(participants, R.id.tv_name, "Meera Pillai"), R.id.tv_event).contains("Delhi Agents Meet"));
        waitRow(participants, R.id.tv_name, "Meera Pillai").performClick();
        // Details get the event and participant as string extras under keys containing spaces, not
        // the keys used from the notification list.
        Intent detail = waitForStart(home, ParticipantDetailsActivity.class);
        assertEquals("EV-4", detail.getStringExtra("mandatory event id"));
        assertEquals("110", detail.getStringExtra("participant id"));
    }

    @Test
    public void searchReachesTheTabShownAfterComingBack() {
        HomeInstAgentActivity home = OrgHome.open("AGT-1", "A", "");
        OrgHome.tapDrawer(home, "Participants (All Events)");
        OrgHome.shown(home, ParticipantsAllEventsFragment.class);
        OrgHome.tapDrawer(home, "Unscheduled Meetings");
        // Only the type of the container's fragment is checked, because that page's content plays
        // no part here.
        waitFor("unscheduled meetings", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof UnscheduledMeetingsFragment);
        home.getOnBackPressedDispatcher().onBackPressed();
        ParticipantsAllEventsFragment back = OrgHome.shown(home, ParticipantsAllEventsFragment.class);
        // A one-element array lets the lambda hand back the list it finds, since a lambda cannot
        // assign a local variable.
        RecyclerView[] expressions = new RecyclerView[1];
        waitFor("the tab shown", () -> {
            // The tab is found among the child fragments rather than through the pager's adapter,
            // so the search targets whichever expressions tab is attached after the return. If
            // several match, the last one wins.
            for (Fragment tab : back.getChildFragmentManager().getFragments()) {
                if (tab instanceof RecordExpressionListFragment && tab.getView() != null) {
                    expressions[0] = laidOut(tab.getView().findViewById(R.id.recyclerView));
                }
            }
            return expressions[0] != null && expressions[0].getAdapter().getItemCount() == 11;
        });
        // The search must reach this tab's adapter to cut its list to one row.
        OrgHome.search(home.findViewById(R.id.toolbar), R.id.search, "helen");
        waitFor("search result", () -> laidOut(expressions[0]).getAdapter().getItemCount() == 1);
    }
}
