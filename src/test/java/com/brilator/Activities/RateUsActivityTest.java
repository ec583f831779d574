/*
 * Tests the rating screen opened from drawer page 19 and what one send does. openForm builds the
 * screen, taps the rate button on the popup it shows and checks that the form is visible. rated
 * reads the flag the screen saves in shared preferences. A five-star rating is saved, thanked and
 * followed by a store dialog; a rating with no stars only brings a toast.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.brilator.Fragments.StudentPageTest;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J20: rating the app, opened from drawer page 19. */
public class RateUsActivityTest extends StudentPageTest {

    /**
     * The screen opens behind a popup; the form is used only after the popup's rate button reveals
     * it.
     */
    private static RateUsActivity openForm(Intent intent) {
        RateUsActivity rate = Robolectric.buildActivity(RateUsActivity.class, intent).setup().get();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.rateUs).performClick();
        assertEquals(View.VISIBLE, rate.findViewById(R.id.activity_base).getVisibility());
        return rate;
    }

    /**
     * Reads RatingStatus from BrilatorPrefs; false when the key was never written.
     */
    private static boolean rated(Context c) {
        return c.getSharedPreferences("BrilatorPrefs", Context.MODE_PRIVATE).getBoolean("RatingStatus", false);
    }

    @Test
    public void fiveStarsAreSentAndTheStoreIsOffered() {
        com.brilator.HomeActivity home = home("STU-1");
        // Drawer page 19 starts the rating screen, whose intent the form is built from.
        home.displayFragment(19);
        RateUsActivity rate = openForm(waitForStart(home, RateUsActivity.class));
        ((RatingBar) rate.findViewById(R.id.user_rating)).setRating(5);
        ((EditText) rate.findViewById(R.id.reviewEdt)).setText("Found my fair in two taps");
        rate.findViewById(R.id.sendBtn).performClick();
        waitForToast("Thank you for rating us");
        assertTrue(rated(rate));
        // After a successful send the screen shows a store dialog; its positive button starts the
        // store page and finishes the screen.
        AlertDialog store = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("store page", rate::isFinishing);
        // The store is opened through a market URI for the app's package.
        assertEquals("market://details?id=com.brilator", nextStarted().getDataString());
    }

    @Test
    public void aRatingWithNoStarsIsRefused() {
        // An empty intent is enough to open the form directly.
        RateUsActivity rate = openForm(new Intent());
        // Kept to show that no new dialog appears after the send.
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.reviewEdt)).setText("No stars");
        rate.findViewById(R.id.sendBtn).performClick();
        waitForToast("Please rate us");
        // The same latest dialog means no store dialog followed, so nothing was sent.
        assertSame("nothing sent", popup, ShadowDialog.getLatestDialog());
        assertFalse(rated(rate));
        assertFalse(rate.isFinishing());
    }
}
