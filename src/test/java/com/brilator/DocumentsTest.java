/*
 * Drives the documents flow from the home drawer to the documents screens, using
 * HomeActivityTest's helpers to log in and open the home. For a student with pending documents,
 * the drawer entry starts the upload screen. Its rows either open a web page for a document or
 * launch the system picker, and a picked temp file is handed back with receiveResult. The test
 * then reads the uploaded bytes back through the URL the row opens. For another student, the same
 * page starts the document list screen, and an unknown id only gets a toast. Each screen is built
 * by Robolectric from the intent captured with waitForStart.
 */
package com.brilator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.WebviewActivity;
import com.brilator.Activities.asia.UploadDocumentActivity;
import com.brilator.Activities.asia.YourDocumentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J09: drawer page 9 checks the documents and opens the screen that fits; a chosen file is uploaded. */
public class DocumentsTest extends AppTestBase {

    /**
     * Counts laid-out child views, not adapter items, so the list returned already has rows whose
     * buttons can be reached by index.
     */
    private static RecyclerView rows(android.app.Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.documentList);
        waitFor(count + " documents", () -> list.getChildCount() == count);
        return list;
    }

    @Test
    public void pendingDocumentIsChosenUploadedAndOpens() throws Exception {
        HomeActivityTest.logIn("STU-2", "Ravi Kumar");
        HomeActivity home = HomeActivityTest.openHome(null);
        HomeActivityTest.tapGroup(home.findViewById(R.id.expandableListView), "My Documents");
        // The drawer group does not change the home's page here: it starts an activity, and the
        // screen below is built from the captured intent with whatever extras the home put in it.
        Intent intent = waitForStart(home, UploadDocumentActivity.class);

        UploadDocumentActivity screen = Robolectric.buildActivity(UploadDocumentActivity.class, intent).setup().get();
        RecyclerView list = rows(screen, 3);
        assertEquals("Passport", ((TextView) list.getChildAt(0).findViewById(R.id.titleTxt)).getText().toString());
        // For row 0, the arrow starts the web view on a page named by the student id and the row
        // index. For row 2, the same arrow starts the picker used below.
        list.getChildAt(0).findViewById(R.id.uploadDoc).performClick();
        Intent page = waitForStart(screen, WebviewActivity.class);
        assertTrue(page.getStringExtra("url").endsWith("/documents/STU-2/0.html"));

        // The arrow opens the system's picker; the student's chosen file is sent and kept.
        list.getChildAt(2).findViewById(R.id.uploadDoc).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File chosen = File.createTempFile("ielts-score", ".pdf");
        Files.write(chosen.toPath(), "IELTS 7.5".getBytes(StandardCharsets.UTF_8));
        // The pick comes back as a file Uri of a real temp file, so the screen can read its bytes
        // from disk; the toast names row 2's document type.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        waitForToast("English test score report uploaded");
        // After the upload, the arrow that opened the picker opens the web view instead. Fetching
        // that URL over a real connection returns the written text, which shows the server kept
        // the upload.
        list.getChildAt(2).findViewById(R.id.uploadDoc).performClick();
        String url = waitForStart(screen, WebviewActivity.class).getStringExtra("url");
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("IELTS 7.5", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void noPendingDocumentListsThemAndARefusalIsToasted() {
        HomeActivityTest.logIn("STU-1", "Asha Verma");
        HomeActivity home = HomeActivityTest.openHome(null);
        // Page 9 is opened through displayFragment instead of the drawer; for this student it
        // starts the list screen rather than the upload screen.
        home.displayFragment(9);
        YourDocumentActivity screen = Robolectric.buildActivity(YourDocumentActivity.class,
                waitForStart(home, YourDocumentActivity.class)).setup().get();
        RecyclerView list = rows(screen, 3);
        // Here the whole row is clicked, not an arrow, and row 1 leads to the page ending in
        // 1.html.
        list.getChildAt(1).performClick();
        assertTrue(waitForStart(screen, WebviewActivity.class).getStringExtra("url").endsWith("/documents/STU-1/1.html"));

        // Logging in again replaces the stored id, so the new home asks about an unknown student:
        // the answer is a toast and no screen is started.
        HomeActivityTest.logIn("STU-404", "Nobody");
        HomeActivity stranger = HomeActivityTest.openHome(null);
        stranger.displayFragment(9);
        waitForToast("Unknown user");
        assertNull(shadowOf(stranger).getNextStartedActivity());
    }
}
