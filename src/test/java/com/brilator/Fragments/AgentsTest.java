/*
 * Covers the search-agents page (side-menu 10) and the my-agents page (17) of HomeActivity, end to
 * end against the StubServer started by AppTestBase. The home helper writes the logged-in student
 * into AppPreferences before building the activity, then switches to the page. Lists are awaited
 * by adapter count because pages and searches are answered on other threads. Rows are reached by
 * scrolling to an adapter position first, because a RecyclerView binds holders only for positions
 * it lays out. Dialogs come from Robolectric's latest-dialog records, so each check follows the
 * click that opens the dialog it expects. The message count and liked flags are also checked where
 * they are stored: in AppPreferences and in the local database through DbManager.
 */
package com.brilator.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.AgentDetailActivity;
import com.brilator.Activities.AgentFilterActivity;
import com.brilator.AppTestBase;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.db.DbManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J14 (search agents) and J15 (my agents and referral codes), from their pages of the home. */
public class AgentsTest extends AppTestBase {

    /** A logged-in student's home showing the page of this side-menu id. */
    public static HomeActivity home(String student, int page) {
        // The id, the logged-in flag and the login type are set before buildActivity, so they are
        // in place when the home is created and reads them.
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setID(app, student);
        AppPreferences.setUserLoggedIn(app, true);
        AppPreferences.setLoginType(app, "student");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Takes a side-menu id. The idle runs pending main-looper work, such as the fragment
        // change, so the page's views exist when the caller looks them up.
        home.displayFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static RecyclerView agents(HomeActivity home, int count) {
        RecyclerView list = home.findViewById(R.id.agent_recycler_view);
        // The adapter count includes rows not on screen. With five agents a page, a count of 8
        // means the second page of three has also arrived.
        waitFor(count + " agents", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        // Scrolls and settles so the holder for this position is bound and its name is set; for
        // position 7 of 8 this moves the list past its first screenful.
        list.scrollToPosition(position);
        settle(100);
        return ((TextView) row(list, position).findViewById(R.id.nameTxt)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // findViewHolderForAdapterPosition gives null for positions that are not laid out, which
        // is why the scroll and idle come first; a position past the end throws here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AlertDialog latestAlert() {
        // Gives the most recent alert recorded in this test, so a check made before the expected
        // alert opens reads the previous one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void searchAgentsPagesSearchesAndFilters() {
        HomeActivity home = home("STU-1", 10);
        // No location is known here: every agent is listed, five a page, the second page on scroll.
        RecyclerView list = agents(home, 8);
        assertEquals("Search Agents", home.getSupportActionBar().getTitle());
        assertEquals("Meera Joshi", name(list, 0));
        assertEquals("Kabir Singh", name(list, 7));

        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // The action view is expanded first, as a tap on the search icon would do. Submitting the
        // query (true) then narrows the list from 8 agents to 2.
        toolbar.getMenu().findItem(R.id.search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("mumbai", true);
        agents(home, 2);
        assertEquals("Arjun Mehta", name(list, 0));

        // The filter screen gets the current filters and hands back the chosen ones.
        shadowOf(home).clickMenuItem(R.id.filter);
        // The filter screen starts with the page's current filters as extras; no location has been
        // chosen, so that extra is an empty string, not null.
        Intent filter = waitForStart(home, AgentFilterActivity.class);
        assertEquals("", filter.getStringExtra("locationFilter"));
        Activity screen = Robolectric.buildActivity(AgentFilterActivity.class, filter).setup().get();
        ViewGroup services = screen.findViewById(R.id.serviceLay);
        // Ticks only the checkbox tagged "4" and clears all the others, so exactly one service is
        // chosen whatever the screen ticked at start.
        for (int i = 0; i < services.getChildCount(); i++) {
            ((CheckBox) services.getChildAt(i)).setChecked("4".equals(services.getChildAt(i).getTag()));
        }
        screen.findViewById(R.id.applyBtn).performClick();
        // The rating was left alone and comes back as the string "0.0". The same result intent is
        // then delivered to the home, as if the filter activity had finished.
        assertEquals("0.0", shadowOf(screen).getResultIntent().getStringExtra("ratingFilter"));
        shadowOf(home).receiveResult(filter, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // Accommodation in Mumbai: the keyword stays with the filter.
        waitFor("filtered list", () -> list.getAdapter().getItemCount() == 1 && "Arjun Mehta".equals(name(list, 0)));

        // A known locality lists the agents there.
        home.CURRENT_ADDRESS_LOCALITY = "Pune";
        // With the public locality field set, reopening page 10 makes the page ask for agents near
        // that place instead of listing all of them.
        home.displayFragment(10);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pune = agents(home, 2);
        assertEquals("Neha Patil", name(pune, 1));
    }

    @Test
    public void agentRowCallsFavouritesMessagesAndOpensDetail() {
        HomeActivity home = home("STU-1", 10);
        RecyclerView list = agents(home, 8);

        // The call button asks first. Its positive button starts an ACTION_DIAL intent whose data
        // is a tel: Uri of the number shown in the message.
        row(list, 0).findViewById(R.id.calllay).performClick();
        assertEquals("Do you want to call this number 9822000001", shadowOf(latestAlert()).getMessage().toString());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9822000001", dial.getDataString());
        // Arjun Mehta has no mobile: his office number is offered.
        row(list, 1).findViewById(R.id.calllay).performClick();
        // Only the offered number is checked; this alert is left open.
        assertEquals("Do you want to call this number 02226110002", shadowOf(latestAlert()).getMessage().toString());

        // The like is checked twice: once by the toast, and once in the local AgentInfo table,
        // where islike holds the string "true".
        row(list, 0).findViewById(R.id.likeimg).performClick();
        waitForToast("Added to your favourites");
        assertEquals("true", storedLike("AGT-1"));

        row(list, 0).findViewById(R.id.mail_lay).performClick();
        // The message box is a plain Dialog with its own views, so it comes from ShadowDialog, not
        // ShadowAlertDialog.
        Dialog message = ShadowDialog.getLatestDialog();
        ((EditText) message.findViewById(R.id.msgEdt)).setText("Which universities do you represent?");
        message.findViewById(R.id.sendBtn).performClick();
        // The box closes as soon as send is pressed. The outcome shows up later as an alert naming
        // the agent, hence the wait.
        assertFalse(message.isShowing());
        waitFor("sent", () -> latestAlert() != null && latestAlert().isShowing()
                && "Your message has been sent to Meera Joshi".equals(shadowOf(latestAlert()).getMessage().toString()));

        // The detail screen gets the agent id and the rating, both as string extras.
        row(list, 0).findViewById(R.id.detail_layout).performClick();
        Intent detail = waitForStart(home, AgentDetailActivity.class);
        assertEquals("AGT-1", detail.getStringExtra("agentID"));
        assertEquals("4.5", detail.getStringExtra("rating"));
    }

    @Test
    public void messagePastTheRemainingCountIsRefused() {
        // Ravi may send one message.
        HomeActivity home = home("STU-2", 10);
        RecyclerView list = agents(home, 8);
        // The allowed count is read from AppPreferences after the list has loaded; 1 means one
        // message may go out.
        assertEquals(1, AppPreferences.getRemainingMessageCount(home));
        // Each pass first sends empty text, which is refused by a toast while the box stays open,
        // then sends "Hello". The first pass succeeds; the second is refused by the server
        // although the box still opened.
        for (String expected : new String[]{"sent", "refused"}) {
            row(list, 2).findViewById(R.id.mail_lay).performClick();
            Dialog message = ShadowDialog.getLatestDialog();
            message.findViewById(R.id.sendBtn).performClick();
            waitForToast("Please enter your message.");
            assertTrue(message.isShowing());
            ((EditText) message.findViewById(R.id.msgEdt)).setText("Hello");
            message.findViewById(R.id.sendBtn).performClick();
            if (expected.equals("sent")) {
                waitFor("sent", () -> latestAlert() != null
                        && "Your message has been sent to Sara Khan".equals(shadowOf(latestAlert()).getMessage().toString()));
            } else {
                // The count shown is that of the last list: the server refuses the second one.
                waitForToast("You have used all your messages.");
            }
        }
        // The next list brings the count of 0: the message dialog no longer opens.
        home.displayFragment(10);
        // Reopening page 10 reloads the list, and the stored count then drops to 0.
        waitFor("count", () -> AppPreferences.getRemainingMessageCount(home) == 0);
        RecyclerView again = agents(home, 8);
        row(again, 2).findViewById(R.id.mail_lay).performClick();
        assertEquals("Message limit", shadowOf(latestAlert()).getTitle().toString());
        // The latest dialog of any kind is this alert, so the message box was not shown at all.
        assertTrue(ShadowDialog.getLatestDialog() == latestAlert());
    }

    @Test
    public void myAgentsAddReferralCodesUpToThree() {
        // Page 17 lists the student's own agents; STU-2 starts with none.
        HomeActivity home = home("STU-2", 17);
        RecyclerView list = home.findViewById(R.id.agent_recycler_view);
        TextView addMore = home.findViewById(R.id.addMoreText);
        // Only the adapter's presence is awaited. settle then gives any late answer time to
        // arrive, so the zero below means the answer held no agents, not that it had not come yet.
        waitFor("no agents yet", () -> list.getAdapter() != null);
        settle(300);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("ADD REFERRAL", addMore.getText().toString());

        // NOPE1 is refused and adds nothing, and each of the other three codes adds one agent, so
        // the loop ends with three. Submit stays disabled until the code field has text.
        for (String code : new String[]{"NOPE1", "SKY300", "GCA350", "PATH38"}) {
            home.findViewById(R.id.addNewReferral).performClick();
            AlertDialog dialog = latestAlert();
            View submit = dialog.findViewById(R.id.submitBtn);
            assertFalse(submit.isEnabled());
            ((EditText) dialog.findViewById(R.id.referralEt)).setText(code);
            assertTrue(submit.isEnabled());
            submit.performClick();
            if (code.equals("NOPE1")) {
                waitForToast("Invalid referral code");
            } else {
                waitForToast("Referral code added");
            }
            if (code.equals("SKY300")) {
                // After the first valid code, the list has one agent and the label turns from ADD
                // REFERRAL to ADD MORE.
                waitFor("one agent", () -> list.getAdapter().getItemCount() == 1);
                assertEquals("Neha Patil", name(list, 0));
                assertEquals("ADD MORE", addMore.getText().toString());
            }
        }
        // With three agents the card to add one more goes.
        waitFor("three agents", () -> list.getAdapter().getItemCount() == 3);
        // The third agent hides the add card as GONE, so no further code can be entered.
        assertEquals(View.GONE, home.findViewById(R.id.addNewReferral).getVisibility());
    }

    @Test
    public void pagesLeftOrReopenedReloadOnceOnALikeUpdate() {
        // The student opens their agents from the search, goes back, then a review updates the agents.
        HomeActivity home = home("STU-1", 10);
        // The search page's first load finishes before the switch, so it has its list when the
        // student comes back.
        agents(home, 8);
        home.displayFragment(17);
        // Waits on the container holding MyAgentFragment, since the page change is applied on the
        // main looper.
        waitFor("my agents", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyAgentFragment);
        settle(300);
        // Back returns to the search page, which loads again; the settles give both pages time to
        // finish their requests.
        home.onBackPressed();
        settle(500);
        RecyclerView list = agents(home, 8);
        // A likeUpdate broadcast makes listening pages reload. After settling, the search list
        // still has exactly 8 items, so the reload replaced the rows rather than adding to them.
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("likeUpdate"));
        settle(500);
        assertEquals(8, list.getAdapter().getItemCount());
    }

    /**
     * Opens the database through DbManager before querying; gives null when the agent has no row.
     */
    private static String storedLike(String agentId) {
        DbManager.getInstance().openDatabase();
        // try-with-resources closes the cursor once the first column is read.
        try (Cursor c = DbManager.getInstance().getDetails("SELECT islike FROM AgentInfo WHERE agent_id = '" + agentId + "'")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
