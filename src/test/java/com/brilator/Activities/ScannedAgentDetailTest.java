/*
 * Tests the detail screen that opens after scanning an agent's or organisation's code. It covers
 * the remarks list, saving a remark, paging and failed or late network answers. scan enters a code
 * on the scan page and builds the detail screen from the intent that starts. pick waits for a
 * spinner's items and selects one by its text. Saved remarks persist, so a later scan shows them
 * first. The paging tests drive the list's scroll listener by hand, because Robolectric does not
 * scroll on its own.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.AppTestBase;
import com.brilator.Fragments.ScanStudentQRFragmentTest;
import com.brilator.Models.RemarkListData;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class ScannedAgentDetailTest extends AppTestBase {

    /**
     * Uses the scan page's search to enter the code, then builds the detail screen the home screen
     * started.
     */
    private static ScannedAgentDetail scan(HomeInstAgentActivity home, String code) {
        ScanStudentQRFragmentTest.search(home, code);
        return Robolectric.buildActivity(ScannedAgentDetail.class, waitForStart(home, ScannedAgentDetail.class)).setup().get();
    }

    /**
     * Waits until the spinner has more than one item, then selects the item equal to the text. If
     * none match the selection is left unchanged, and if several match the last one wins.
     */
    public static void pick(ScannedAgentDetail detail, int spinnerId, String item) {
        Spinner spinner = detail.findViewById(spinnerId);
        waitFor("items", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void remarksArePagedAndASavedActionIsListedFirst() {
        // Opens the scan page as an organisation user (type "O") with its own code.
        HomeInstAgentActivity home = ScanStudentQRFragmentTest.openScanPage("ORG-1", "O", "ORG1QR");
        ScannedAgentDetail detail = scan(home, "AGT1QR");
        assertEquals("Kiran Rao", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        assertEquals("Bright Path Consultants", ((TextView) detail.findViewById(R.id.organizationName)).getText().toString());
        ListView remarks = detail.findViewById(R.id.listView);
        // The agent already has one remark before this test saves another.
        waitFor("earlier remark", () -> remarks.getCount() == 1);
        assertEquals("Schedule a call", ((RemarkListData) remarks.getItemAtPosition(0)).getAction_title());

        // A template alone is refused; an action is required.
        pick(detail, R.id.spnr_template, "Partnership proposal");
        detail.findViewById(R.id.btn_save).performClick();
        waitForToast("Please select an action.");
        pick(detail, R.id.spnr_action, "Send brochure");
        ((EditText) detail.findViewById(R.id.et_remarksMeetingNote)).setText("Book a table for March");
        detail.findViewById(R.id.btn_save).performClick();
        waitForToast("Saved successfully");
        assertTrue(detail.isFinishing());

        // Scanning the same code again opens a new screen that reloads the remarks, now two, with
        // the saved one first.
        ScannedAgentDetail again = scan(home, "AGT1QR");
        ListView list = again.findViewById(R.id.listView);
        waitFor("both remarks", () -> list.getCount() == 2);
        RemarkListData newest = (RemarkListData) list.getItemAtPosition(0);
        assertEquals("Book a table for March", newest.getRemark());
        assertEquals("Send brochure", newest.getAction_title());
        assertEquals("Partnership proposal", newest.getTemplate_title());

        // Scrolled to its end, the list asks for page 2, which is empty and ends the paging.
        View progress = again.findViewById(R.id.remarkProgressBar);
        // Moves to the last item so the listener sees the end of the list.
        list.setSelection(1);
        settle(50);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // An idle scroll state at the end fetches the next page; the progress bar shows while page
        // 2 is loading.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitFor("page 2", () -> progress.getVisibility() == View.GONE);
        // Page 2 came back empty, so a second idle state fetches nothing and the list keeps its
        // two items.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(2, list.getCount());
    }

    @Test
    public void saveBeforeTheListsCameNeedsAnActionButNoTemplate() {
        // Opens the scan page as an institute user (type "I"); the detail intent is reused for
        // both screens below.
        HomeInstAgentActivity home = ScanStudentQRFragmentTest.openScanPage("INS-1", "I", "INS1QR");
        ScanStudentQRFragmentTest.search(home, "AGT1QR");
        Intent open = waitForStart(home, ScannedAgentDetail.class);
        // The network fails while the screen asks for its lists.
        StubServer.unreachable = true;
        try {
            ScannedAgentDetail detail = Robolectric.buildActivity(ScannedAgentDetail.class, open).setup().get();
            // With no lists loaded, saving still asks for an action first.
            waitForToast("Server error!");
            detail.findViewById(R.id.btn_save).performClick();
            waitForToast("Please select an action.");
        } finally {
            // Reset in finally so a failing step cannot leave the server unreachable for later
            // tests.
            StubServer.unreachable = false;
        }
        // The templates have not answered yet when the user saves: the remark goes without one.
        List<Runnable> requests = new ArrayList<>();
        // Collects the screen's AsyncTask runnables instead of running them, so none of its list
        // requests answers.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ScannedAgentDetail detail = Robolectric.buildActivity(ScannedAgentDetail.class, open).setup().get();
        // Restored before anything runs, so later tasks such as the save go through the normal
        // pool.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Runs only the second queued request. pick waits for the action items, so this must be
        // the one that fills the action spinner; the other request never runs.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(requests.get(1));
        pick(detail, R.id.spnr_action, "Send brochure");
        detail.findViewById(R.id.btn_save).performClick();
        waitForToast("Saved successfully");
    }

    @Test
    public void nextPageOfRemarksKeepsTheListWhereItWas() {
        // Opens the scan page as an agent (type "A") and scans the organisation's code.
        HomeInstAgentActivity home = ScanStudentQRFragmentTest.openScanPage("AGT-1", "A", "AGT1QR");
        ScanStudentQRFragmentTest.search(home, "ORG1QR");
        Intent open = waitForStart(home, ScannedAgentDetail.class);
        // Saves 11 remarks through fresh screens built from the same intent, one more than the
        // first page holds.
        for (int n = 1; n <= 11; n++) {
            ScannedAgentDetail detail = Robolectric.buildActivity(ScannedAgentDetail.class, open).setup().get();
            pick(detail, R.id.spnr_action, "Send brochure");
            ((EditText) detail.findViewById(R.id.et_remarksMeetingNote)).setText("Note " + n);
            detail.findViewById(R.id.btn_save).performClick();
            waitFor("saved", detail::isFinishing);
        }
        ListView list = scan(home, "ORG1QR").findViewById(R.id.listView);
        // The first page stops at 10 of the 11 remarks.
        waitFor("first page", () -> list.getCount() == 10);
        list.setSelection(9);
        settle(50);
        int first = list.getFirstVisiblePosition();
        // A first visible position above zero proves the list has scrolled away from the top.
        assertTrue(first > 0);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The eleventh remark arrives as page 2.
        waitFor("second page", () -> list.getCount() == 11);
        settle(50);
        // Adding page 2 must not move the list back toward the top.
        assertTrue("the list stays at its end", list.getFirstVisiblePosition() >= first);
    }
}
