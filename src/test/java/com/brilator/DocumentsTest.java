package com.brilator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.WebviewActivity;
import com.brilator.Activities.asia.UploadDocumentActivity;
import com.brilator.Activities.asia.YourDocumentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J09: drawer page 9 checks the documents and opens the screen that fits. */
public class DocumentsTest extends AppTestBase {

    private static RecyclerView rows(android.app.Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.documentList);
        waitFor(count + " documents", () -> list.getChildCount() == count);
        return list;
    }

    @Test
    public void pendingDocumentOpensTheUploadScreen() {
        HomeActivityTest.logIn("STU-2", "Ravi Kumar");
        HomeActivity home = HomeActivityTest.openHome(null);
        HomeActivityTest.tapGroup(home.findViewById(R.id.expandableListView), "My Documents");
        Intent intent = waitForStart(home, UploadDocumentActivity.class);

        UploadDocumentActivity screen = Robolectric.buildActivity(UploadDocumentActivity.class, intent).setup().get();
        RecyclerView list = rows(screen, 3);
        assertEquals("Passport", ((TextView) list.getChildAt(0).findViewById(R.id.titleTxt)).getText().toString());
        list.getChildAt(0).findViewById(R.id.uploadDoc).performClick();
        Intent page = waitForStart(screen, WebviewActivity.class);
        assertTrue(page.getStringExtra("url").endsWith("/documents/STU-2/0.html"));
        list.getChildAt(1).findViewById(R.id.uploadDoc).performClick();
        waitForToast("Class 12 mark sheet is not uploaded yet.");
    }

    @Test
    public void noPendingDocumentListsThemAndARefusalIsToasted() {
        HomeActivityTest.logIn("STU-1", "Asha Verma");
        HomeActivity home = HomeActivityTest.openHome(null);
        home.displayFragment(9);
        YourDocumentActivity screen = Robolectric.buildActivity(YourDocumentActivity.class,
                waitForStart(home, YourDocumentActivity.class)).setup().get();
        RecyclerView list = rows(screen, 3);
        for (int i = 0; i < 3; i++) {
            assertTrue(((CheckBox) list.getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        }

        HomeActivityTest.logIn("STU-404", "Nobody");
        HomeActivity stranger = HomeActivityTest.openHome(null);
        stranger.displayFragment(9);
        waitForToast("Unknown user");
        assertNull(shadowOf(stranger).getNextStartedActivity());
    }
}
