/*
 * Exercises the events pages of HomeActivity: drawer page 11, which holds AsiaEventFragment, and
 * EventFragment placed directly with changeFragment. The class config gives a very tall screen so
 * all seven events are laid out at once and can be found by title among the child views; one test
 * overrides it with a short screen to force scrolling. Registration goes through a confirmation
 * alert, then a toast, then a change in the button's text. The filter screen's result is fed back
 * to the home. Row clicks start the event detail or the institution list, and the tests check the
 * extras those screens receive.
 */
package com.brilator.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.EventDetailActivity;
import com.brilator.Activities.EventFilterActivity;
import com.brilator.Activities.student.ViewInstitutionActivity;
import com.brilator.Fragments.asia.AsiaEventFragment;
import com.brilator.HomeActivity;
import com.brilator.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10 / J10b: the events page (drawer page 11), its filter and the event detail. */
@Config(qualifiers = "w400dp-h3000dp")
public class EventsTest extends StudentPageTest {

    /**
     * Waits on both the adapter count and the laid-out children, because row() looks only at
     * children; with the tall qualifier the two agree at seven.
     */
    private static RecyclerView eventsPage(HomeActivity home, int count) {
        AsiaEventFragment events = page(home, 11, AsiaEventFragment.class);
        RecyclerView list = events.getView().findViewById(R.id.event_recycler_view);
        waitFor(count + " events", () -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /**
     * Searches only laid-out children, so an event off screen is not found and the test fails
     * naming the title.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.titleTxt)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no event " + title);
    }

    private static String button(View row) {
        return ((Button) row.findViewById(R.id.registerBtn)).getText().toString();
    }

    /**
     * Presses the positive button of the most recent alert, which is the confirmation raised by a
     * register click.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void eventsPageListsBothPagesSearchesRegistersAndOpensTheEvent() {
        HomeActivity home = home("STU-2");
        RecyclerView list = eventsPage(home, 7);
        row(list, "Dhaka Study Abroad Fair");
        assertEquals("Register", button(row(list, "Study Abroad Fair New Delhi")));

        row(list, "Study Abroad Fair New Delhi").findViewById(R.id.registerBtn).performClick();
        // The toast comes first, and the button text changes on a later rebind, so the text is
        // awaited rather than asserted at once.
        confirm();
        waitForToast("You are registered for Study Abroad Fair New Delhi.");
        waitFor("Registered", () -> "Registered".equals(button(row(list, "Study Abroad Fair New Delhi"))));

        row(list, "Study Abroad Fair New Delhi").findViewById(R.id.base_layout).performClick();
        Intent open = waitForStart(home, EventDetailActivity.class);
        // From this page, the detail gets "eventId" and "cityId"; EventFragment uses the key
        // "eventID" instead, as the last test checks.
        assertEquals("EV-101", open.getStringExtra("eventId"));
        assertEquals("1", open.getStringExtra("cityId"));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        waitFor("event", () -> "Study Abroad Fair New Delhi".equals(((TextView) detail.findViewById(R.id.eventTitle)).getText().toString()));
        assertEquals("Hotel Shangri-La, Ashoka Road, New Delhi", ((TextView) detail.findViewById(R.id.eventVenue)).getText().toString());
        // The detail already shows the registration made a moment ago.
        assertEquals("Registered", ((Button) detail.findViewById(R.id.registerBtn)).getText().toString());

        // The event's institutions are the institutes students see everywhere else.
        row(list, "Study Abroad Fair New Delhi").findViewById(R.id.viewInstitution).performClick();
        ViewInstitutionActivity institutions = Robolectric.buildActivity(ViewInstitutionActivity.class,
                waitForStart(home, ViewInstitutionActivity.class)).setup().get();
        RecyclerView rows = institutions.findViewById(R.id.institution_recycler_view);
        // This event has three institutions; the first row gives the institute name and its
        // country.
        waitFor("institutions", () -> rows.getChildCount() == 3);
        assertEquals("Lakeside University", ((TextView) rows.getChildAt(0).findViewById(R.id.instituteName)).getText().toString());
        assertEquals("Canada", ((TextView) rows.getChildAt(0).findViewById(R.id.countryName)).getText().toString());

        Toolbar bar = home.findViewById(R.id.toolbar);
        bar.getMenu().findItem(R.id.search).expandActionView();
        // A search sent before the answer to the one before shows its own result alone.
        ((SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery("dhaka", true);
        ((SearchView) bar.getMenu().findItem(R.id.search).getActionView()).setQuery("kathmandu", true);
        waitFor("search", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        settle(300);
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, "Kathmandu Education Fair");
    }

    @Test
    public void filterReturnsCityAndCountriesAndTheListFollows() {
        HomeActivity home = home("STU-2");
        RecyclerView list = eventsPage(home, 7);
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.filter, 0);
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(EventFilterActivity.class.getName(), sent.intent.getComponent().getClassName());

        EventFilterActivity filter = Robolectric.buildActivity(EventFilterActivity.class, sent.intent).setup().get();
        RecyclerView cities = filter.findViewById(R.id.cityRecyclerView);
        ((CheckBox) cities.getChildAt(1).findViewById(R.id.checkbox)).performClick();
        ((Spinner) filter.findViewById(R.id.countrySpinner)).setSelection(3);
        settle(100);
        filter.findViewById(R.id.applyBtn).performClick();
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals("2", result.getStringExtra("cityFilter"));
        assertEquals(Arrays.asList("3"), result.getStringArrayListExtra("countryFilter"));

        shadowOf(home).receiveResult(sent.intent, Activity.RESULT_OK, result);
        // The home reloads with both filters, leaving one event, which is found by title.
        waitFor("Mumbai events with Canada", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        row(list, "Canada Admissions Day");

        // Unticking the chosen city leaves no city.
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.filter, 0);
        EventFilterActivity again = Robolectric.buildActivity(EventFilterActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        ((CheckBox) ((RecyclerView) again.findViewById(R.id.cityRecyclerView)).getChildAt(1).findViewById(R.id.checkbox)).performClick();
        again.findViewById(R.id.applyBtn).performClick();
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("cityFilter"));
    }

    @Test
    @Config(qualifiers = "w400dp-h320dp")
    public void anEventWithNoTimeShowsNoneInARowScrolledIn() {
        HomeActivity home = home("STU-2");
        home.changeFragment(EventFragment.newInstance("Events"), "Events");
        waitFor("events", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventFragment);
        RecyclerView list = home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.event_recycler_view);
        waitFor("events", () -> list.getChildCount() > 0);
        // The student scrolls down to the sixth event, which has no time yet.
        waitFor("Pokhara Road Show", () -> {
            // Scrolls 50 pixels per poll until position 5 is bound, within waitFor's ten-second
            // limit.
            list.scrollBy(0, 50);
            return list.findViewHolderForAdapterPosition(5) != null;
        });
        View pokhara = list.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Pokhara Road Show", ((TextView) pokhara.findViewById(R.id.titleTxt)).getText().toString());
        // An event with no time gets an empty time text, even in a row bound while scrolling,
        // where a recycled view could otherwise keep an earlier row's text.
        assertEquals("", ((TextView) pokhara.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void registeringAnAlreadyRegisteredEventIsRefused() {
        HomeActivity home = home("STU-1");
        RecyclerView list = eventsPage(home, 7);
        View expo = row(list, "Global Education Expo Mumbai");
        assertEquals("Registered", button(expo));
        // The alert seen before the click lets assertSame show that the click raised no new
        // confirmation.
        android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
        expo.findViewById(R.id.registerBtn).performClick();
        waitForToast("Already Registered.");
        assertSame("no confirmation asked", before, ShadowAlertDialog.getLatestAlertDialog());

        // The other event screen opens the detail with the whole event.
        home.changeFragment(EventFragment.newInstance("Events"), "Events");
        waitFor("events", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof EventFragment);
        RecyclerView other = home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.event_recycler_view);
        // EventFragment's list is also awaited until all seven rows are laid out.
        waitFor("events", () -> other.getChildCount() == 7);
        row(other, "Global Education Expo Mumbai").findViewById(R.id.base_layout).performClick();
        Intent open = waitForStart(home, EventDetailActivity.class);
        assertEquals("EV-201", open.getStringExtra("eventID"));
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        assertEquals("Global Education Expo Mumbai", ((TextView) detail.findViewById(R.id.eventTitle)).getText().toString());
        assertEquals("Registered", ((Button) detail.findViewById(R.id.registerBtn)).getText().toString());

        // A detail handed a list loaded before the registration: the server refuses.
        open.putExtra("isRegister", false);
        EventDetailActivity stale = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        stale.findViewById(R.id.registerBtn).performClick();
        confirm();
        waitForToast("Already Registered.");
        settle(200);
        assertEquals("Register", ((Button) stale.findViewById(R.id.registerBtn)).getText().toString());
    }
}
