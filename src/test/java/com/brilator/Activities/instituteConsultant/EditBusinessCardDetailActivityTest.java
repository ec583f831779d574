/*
 * Robolectric test that edits a business card reached from the agent's home drawer and card list.
 * It checks that the edit screen is filled from the stored card, including spinner choices that
 * appear only after their lists load. A malformed email and a failed network call both keep the
 * screen open, and a valid save returns RESULT_OK. That result is then passed back to the list,
 * and the test waits until the list shows the edited fields.
 */
package com.brilator.Activities.instituteConsultant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilator.AppTestBase;
import com.brilator.Models.businessCards.BusinessCardModel;
import com.brilator.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class EditBusinessCardDetailActivityTest extends AppTestBase {

    /**
     * String.valueOf turns an empty selection into "null" instead of throwing, so a comparison
     * simply fails while the spinner is still loading.
     */
    private static String selected(Activity activity, int spinnerId) {
        Spinner spinner = activity.findViewById(spinnerId);
        return String.valueOf(spinner.getSelectedItem());
    }

    /**
     * Searches the list adapter item by item for the first card whose delegate name matches, and
     * returns null when none does.
     */
    private static BusinessCardModel card(ListView cards, String name) {
        for (int i = 0; i < cards.getCount(); i++) {
            BusinessCardModel card = (BusinessCardModel) cards.getItemAtPosition(i);
            if (name.equals(card.getDelegate_name())) {
                return card;
            }
        }
        return null;
    }

    @Test
    public void cardFromTheListIsEditedAndSavedButNotWithAMalformedEmail() {
        HomeInstAgentActivity home = HomeInstAgentActivityTest.openHome("AGT-1", "A");
        ListView drawer = home.findViewById(R.id.nav_list);
        // The drawer entry at position 1 opens the business card list.
        drawer.performItemClick(null, 1, 1);
        BusinessCardListActivity list = Robolectric.buildActivity(BusinessCardListActivity.class,
                waitForStart(home, BusinessCardListActivity.class)).setup().get();
        ListView cards = list.findViewById(R.id.lv_cards);
        // The cards load asynchronously from the stub server, so the test waits before it
        // searches.
        waitFor("cards", () -> card(cards, "Priya Nair") != null);
        int row = 0;
        // The loop compares references to find the card's adapter position, which performItemClick
        // needs.
        while (cards.getItemAtPosition(row) != card(cards, "Priya Nair")) {
            row++;
        }
        cards.performItemClick(null, row, row);
        Intent open = waitForStart(list, EditBusinessCardDetailActivity.class);

        EditBusinessCardDetailActivity edit = Robolectric.buildActivity(EditBusinessCardDetailActivity.class, open).setup().get();
        EditText email = edit.findViewById(R.id.et_email);
        assertEquals("Westfield College", ((TextView) edit.findViewById(R.id.et_organizationName)).getText().toString());
        assertEquals("Canada", selected(edit, R.id.spnr_countries));
        // The saved action, category and template are selected only after their option lists
        // arrive, so these are polled together.
        waitFor("stored choices", () -> "Follow up by email".equals(selected(edit, R.id.spnr_action))
                && "Institution".equals(selected(edit, R.id.spnr_category))
                && "Course brochure and fees".equals(selected(edit, R.id.spnr_template)));

        // An address with no dot after the "@" part is refused, and the screen must not finish.
        email.setText("priya.nair@westfield");
        edit.findViewById(R.id.btn_submit).performClick();
        waitForToast("Please enter valid email");
        settle(300);
        assertFalse(edit.isFinishing());

        email.setText("p.nair@westfield.example");
        // The network fails during the save: the user is told, and the screen stays.
        StubServer.unreachable = true;
        try {
            edit.findViewById(R.id.btn_submit).performClick();
            waitForToast("Server error!");
        } finally {
            StubServer.unreachable = false;
        }
        assertFalse(edit.isFinishing());
        ((EditText) edit.findViewById(R.id.et_remarksMeetingNote)).setText("Sent the partnership pack");
        edit.findViewById(R.id.btn_submit).performClick();
        waitForToast("Business card updated successfully");
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Passing RESULT_OK back makes the list reload, and the wait below checks that the
        // reloaded card has the new email.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, null);
        waitFor("saved card in the list", () -> card(cards, "Priya Nair") != null
                && "p.nair@westfield.example".equals(card(cards, "Priya Nair").getEmail()));
        assertEquals("Sent the partnership pack", card(cards, "Priya Nair").getRemarks());
        // A field the edit left alone, such as the attending event, survives the save.
        assertEquals("Mumbai Education Fair", card(cards, "Priya Nair").getAttending_event());
    }
}
