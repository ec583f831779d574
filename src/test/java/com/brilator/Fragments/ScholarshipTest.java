/*
 * Registers a student for the scholarship test from home page 18 and follows the referral-code
 * dialog to the fee. The page first shows the fee of 50 USD with a Register button. In the dialog,
 * Submit stays disabled until a referral code is checked, and a wrong typed code shows an inline
 * error. The code offered in the list comes from the student's agents. After submitting, a second
 * dialog shows the discounted fee, and the page then reads Already Registered and refuses to
 * register again.
 */
package com.brilator.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilator.AppTestBase;
import com.brilator.HomeActivity;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J16: registration for the scholarship test, with a referral code, from its page of the home. */
public class ScholarshipTest extends AppTestBase {

    @Test
    public void registerWithAReferralCodeShowsTheDiscountedFee() {
        // Opens the student's home directly on page 18, the scholarship page that is shown again
        // later with displayFragment(18).
        HomeActivity home = AgentsTest.home("STU-1", 18);
        TextView register = home.findViewById(R.id.registerBtn_textView);
        TextView fee = home.findViewById(R.id.title);
        // The fee is loaded from the server into the title view, so the test waits for it before
        // reading the rest of the page.
        waitFor("scholarship", () -> "50 USD".equals(fee.getText().toString()));
        assertEquals("Register", register.getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.subtitile)).getText().toString().contains("Scholarship Test"));

        home.findViewById(R.id.registerBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TextView error = dialog.findViewById(R.id.dialogErrorMessage);
        // Submit starts disabled, and answering Yes to the referral question alone does not enable
        // it.
        assertFalse(dialog.findViewById(R.id.submitBtn).isEnabled());
        ListView codes = dialog.findViewById(R.id.referralCodeList);
        // Asha's codes are those of her agents.
        waitFor("codes", () -> codes.getAdapter().getCount() == 1);
        dialog.findViewById(R.id.radioReferralYes).performClick();
        assertFalse(dialog.findViewById(R.id.submitBtn).isEnabled());

        ((EditText) dialog.findViewById(R.id.referralEt)).setText("WRONG1");
        // addRef sends the typed code for checking; a refusal is shown in the dialog's error line,
        // and the dialog stays open.
        dialog.findViewById(R.id.addRef).performClick();
        waitFor("refused code", () -> "Invalid referral code".equals(error.getText().toString()));

        // The row is built straight from the adapter, not taken from laid-out children, and
        // checking its box still reaches the dialog and enables Submit.
        CheckBox code = (CheckBox) codes.getAdapter().getView(0, null, codes).findViewById(R.id.referralCheck);
        assertEquals("BRIDGE20", code.getText().toString());
        code.setChecked(true);
        assertTrue(dialog.findViewById(R.id.submitBtn).isEnabled());
        dialog.findViewById(R.id.submitBtn).performClick();
        assertFalse(dialog.isShowing());

        // The fee dialog shows the fee less the referral discount; there is no payment step.
        waitFor("fee", () -> ShadowAlertDialog.getLatestDialog() != dialog);
        // The second dialog appears once the registration answer arrives: a fee of 50 USD less a
        // discount of 10 gives the 40 USD shown.
        AlertDialog feeDialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Registration Fee: 40 USD", ((TextView) feeDialog.findViewById(R.id.textView1)).getText().toString());

        // Registered now: the page says so and registers no more.
        home.displayFragment(18);
        // Running the main looper lets the fragment transaction finish before the new page's views
        // are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView again = home.findViewById(R.id.registerBtn_textView);
        waitFor("registered", () -> "Already Registered".equals(again.getText().toString()));
        home.findViewById(R.id.registerBtn).performClick();
        // The toast is read right after the click, so a registered page refuses at once, without
        // waiting for the server.
        assertEquals("You have already registered.", ShadowToast.getTextOfLatestToast());
    }
}
