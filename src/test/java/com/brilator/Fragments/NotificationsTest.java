/*
 * Opens the student's notification inbox and checks that it loads, answers a request and routes
 * taps by notification category. The first test waits until both pages of the inbox are in: seven
 * notifications in all. It rejects a meeting request, opens an event notification in
 * UrlRedirectionActivity's WebView, and sends an application update back to HomeActivity on page
 * 4. The tall screen qualifier lets all seven rows be laid out at once, which row() relies on. The
 * second test expects an empty inbox to be reported only as a toast.
 */
package com.brilator.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.UrlRedirectionActivity;
import com.brilator.HomeActivity;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** J12: the notification inbox (drawer page 16). */
@Config(qualifiers = "w400dp-h3000dp")
public class NotificationsTest extends StudentPageTest {

    /**
     * Only rows attached as children are searched, so a notification scrolled out of view fails
     * with the AssertionError and not with a null.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tvTitle)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void inboxPagesAnswersAndOpensByCategory() {
        HomeActivity home = home("STU-1");
        RecyclerView list = page(home, 16, NotificationsFragment.class).getView().findViewById(R.id.rv_notifications);
        // The adapter count shows both pages are loaded; the child count shows all seven rows are
        // laid out and reachable through row().
        waitFor("both pages", () -> list.getAdapter().getItemCount() == 7 && list.getChildCount() == 7);

        View request = row(list, "Meeting request");
        // actionLayout holds the Accept and Reject controls of a request that has not been
        // answered yet.
        assertEquals(View.VISIBLE, request.findViewById(R.id.actionLayout).getVisibility());
        request.findViewById(R.id.tvReject).performClick();
        // The row is looked up again on every check rather than kept, so a rebound view still
        // gives the current state.
        waitFor("answer", () -> row(list, "Meeting request").findViewById(R.id.actionLayout).getVisibility() == View.GONE);
        assertEquals("Rejected", ((TextView) row(list, "Meeting request").findViewById(R.id.tvActionStatus)).getText().toString());

        row(list, "Scholarship open day").findViewById(R.id.cardView_notification).performClick();
        Intent url = waitForStart(home, UrlRedirectionActivity.class);
        // The captured intent is fed to a real activity so the test can check that its WebView
        // loads exactly the URL passed in the extra.
        UrlRedirectionActivity page = Robolectric.buildActivity(UrlRedirectionActivity.class, url).setup().get();
        assertEquals(url.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(url.getStringExtra("url").endsWith("/student-events/pages/scholarships.html"));

        row(list, "Your application was updated").findViewById(R.id.cardView_notification).performClick();
        Intent again = waitForStart(home, HomeActivity.class);
        // The application category reopens HomeActivity with activityToBeOpened set to 4, the same
        // drawer index MyApplicationTest uses for My Applications.
        assertEquals(4, again.getIntExtra("activityToBeOpened", 0));
        HomeActivity applications = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        waitFor("My Applications", () -> applications.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MyApplicationFragment);
    }

    @Test
    public void emptyInboxToastsTheMessage() {
        // STU-2 has no notifications, so the page reports this only as a toast.
        page(home("STU-2"), 16, NotificationsFragment.class);
        waitForToast("No notifications yet");
    }
}
