/*
 * Robolectric tests for MiniProfileActivity, a two-step ViewPager of AsiaMiniProfileStepOne and
 * AsiaMiniProfileStepTwo fragments. open builds the screen and waits until step two has a view.
 * step finds a step's view among the attached fragments, and answerDialog presses a button of the
 * AlertDialog shown after the upload. One test follows a new student from registration through
 * both steps to the matched courses on the home screen. The other checks step two's exam
 * validation and that editing a saved profile keeps and resends its exam.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Activities.asia.AsiaRegisterActivity;
import com.brilator.AppTestBase;
import com.brilator.Fragments.MatchUnmatchCoursesFragment;
import com.brilator.Fragments.asia.AsiaMiniProfileStepOne;
import com.brilator.Fragments.asia.AsiaMiniProfileStepTwo;
import com.brilator.HomeActivity;
import com.brilator.HomeActivityTest;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J07: the mini profile's two steps, its upload and where it leads. */
public class MiniProfileActivityTest extends AppTestBase {

    private static MiniProfileActivity open(Intent intent) {
        MiniProfileActivity screen = Robolectric.buildActivity(MiniProfileActivity.class, intent).setup().get();
        // Waiting on step two, the later page, ensures both steps have views before a test touches
        // either.
        waitFor("both steps", () -> step(screen, AsiaMiniProfileStepTwo.class) != null);
        return screen;
    }

    private static View step(MiniProfileActivity screen, Class<? extends Fragment> type) {
        // Returns the first attached fragment of the type that already has a view, or null while
        // none does; callers poll it through waitFor.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /** Waits for the dialog shown after the upload and presses one of its buttons. */
    private static void answerDialog(int button) {
        // Both the type and isShowing are checked, so the cast below holds and a dismissed dialog
        // from earlier is not pressed.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void newStudentFillsBothStepsAndContinuesToMatchedCourses() {
        // A new student registers and skips the picture, as the app leads them.
        AsiaRegisterActivity register = Robolectric.buildActivity(AsiaRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_first_name)).setText("Meera");
        ((EditText) register.findViewById(R.id.email)).setText("meera@student.example");
        ((EditText) register.findViewById(R.id.password)).setText("meera123");
        register.findViewById(R.id.btn_register).performClick();
        // The welcome screen is built from the intent registration started, then its Next leads on
        // to the mini profile.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, waitForStart(register, WelcomeActivity.class)).setup().get();
        welcome.findViewById(R.id.next).performClick();
        MiniProfileActivity screen = open(waitForStart(welcome, MiniProfileActivity.class));

        View one = step(screen, AsiaMiniProfileStepOne.class);
        Spinner highest = one.findViewById(R.id.highestEducation);
        Spinner courseType = one.findViewById(R.id.courseType);
        // Education levels and course types load after the step appears; more than one entry means
        // the lists are filled.
        waitFor("levels and course types", () -> highest.getCount() > 1 && courseType.getCount() > 1);
        ((RadioButton) one.findViewById(R.id.statusCompleted)).setChecked(true);
        // Selections are made by position, so they depend on the order in which the loaded lists
        // arrive.
        highest.setSelection(2);
        ((EditText) one.findViewById(R.id.courseName)).setText("B.Com");
        ((EditText) one.findViewById(R.id.institutionName)).setText("Mumbai University");
        ((Spinner) one.findViewById(R.id.lastCountry)).setSelection(1);
        ((Spinner) one.findViewById(R.id.applyEducation)).setSelection(3);
        courseType.setSelection(1);
        ((Spinner) one.findViewById(R.id.interestedYear)).setSelection(1);
        ((Spinner) one.findViewById(R.id.areaOfStudy)).setSelection(1);
        one.findViewById(R.id.interestedCountries).performClick();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking list item 0 ticks the first country, and the positive button applies the choice
        // to the field.
        countries.getListView().performItemClick(null, 0, 0);
        countries.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short settle lets the chosen countries reach the step before Next validates it.
        settle(100);
        one.findViewById(R.id.next).performClick();
        // Page 1 being current shows step one accepted every field.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());

        // Step two: no valid scores, an English level from the exam catalogue.
        View two = step(screen, AsiaMiniProfileStepTwo.class);
        ListView english = two.findViewById(R.id.englishexam);
        // English levels come from the exam catalogue; more than one row means it has loaded.
        waitFor("English levels", () -> english.getChildCount() > 1);
        ((RadioButton) two.findViewById(R.id.radiodont)).setChecked(true);
        // The row at index 2 is chosen by tapping its mainlay area, not the row itself.
        english.getChildAt(2).findViewById(R.id.mainlay).performClick();
        two.findViewById(R.id.next).performClick();
        // The positive answer after the upload leads home with activityToBeOpened 3, which home
        // turns into the matched-courses page.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent home = waitForStart(screen, HomeActivity.class);
        assertEquals(3, home.getIntExtra("activityToBeOpened", 0));
        assertTrue(AppPreferences.getIsMiniProfileComplete(screen));

        // Home opens the matched courses once its menu is in.
        HomeActivity homeScreen = HomeActivityTest.openHome(home);
        waitFor("matched courses", () -> homeScreen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MatchUnmatchCoursesFragment);

        // The next log-in knows the mini profile is complete.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("meera@student.example");
        ((EditText) login.findViewById(R.id.password)).setText("meera123");
        login.findViewById(R.id.login).performClick();
        waitForStart(login, HomeActivity.class);
    }

    @Test
    public void stepTwoRefusesNextWithoutExamAndCloseOpensHome() {
        // Ravi has no mini profile yet: nothing is sent while step two is incomplete.
        HomeActivityTest.logIn("STU-2", "Ravi Kumar");
        // isEdit false opens the steps for a first profile, not for editing.
        MiniProfileActivity screen = open(new Intent().putExtra("isEdit", false));
        View two = step(screen, AsiaMiniProfileStepTwo.class);
        // Either list may be the one shown, depending on the selected radio button, so the wait
        // accepts whichever has loaded.
        waitFor("exams", () -> ((android.view.ViewGroup) two.findViewById(R.id.validexamlay)).getChildCount() > 0
                || ((ListView) two.findViewById(R.id.englishexam)).getChildCount() > 1);
        ((RadioButton) two.findViewById(R.id.radiohave)).setChecked(true);
        // With have selected and no exam ticked, Next is refused.
        two.findViewById(R.id.next).performClick();
        waitForToast("Select your exam and score");
        // GRE ticked, then "don't have": back under "have", GRE is asked for no more.
        CheckBox gre = two.findViewById(R.id.validexamlay).findViewById(3);
        assertEquals("GRE", gre.getText().toString());
        gre.setChecked(true);
        ((RadioButton) two.findViewById(R.id.radiodont)).setChecked(true);
        // Under don't have, the check moves to the English level, which is still unset.
        two.findViewById(R.id.next).performClick();
        waitForToast("Select your english proficiency score");
        ((RadioButton) two.findViewById(R.id.radiohave)).setChecked(true);
        two.findViewById(R.id.next).performClick();
        // GRE had been ticked before switching, yet the exam toast shows again, so switching
        // cleared it.
        waitForToast("Select your exam and score");

        // Asha edits her saved profile: it is sent again, and Close leads to the home page.
        HomeActivityTest.logIn("STU-1", "Asha Verma");
        // isEdit true loads the saved profile of STU-1, whose exam boxes arrive filled.
        MiniProfileActivity edit = open(new Intent().putExtra("isEdit", true));
        View saved = step(edit, AsiaMiniProfileStepTwo.class);
        waitFor("saved exam", () -> ((android.view.ViewGroup) saved.findViewById(R.id.validexamlay)).getChildCount() > 0);
        // "Don't have" and back again keeps her saved IELTS score.
        ((RadioButton) saved.findViewById(R.id.radiodont)).setChecked(true);
        ((RadioButton) saved.findViewById(R.id.radiohave)).setChecked(true);
        // Switching to don't have and back must not clear the saved score, so Next is accepted and
        // the profile is sent.
        saved.findViewById(R.id.next).performClick();
        waitForToast("Profile updated");
        // The negative answer leads home with activityToBeOpened 1, unlike the 3 the positive
        // answer gives.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, waitForStart(edit, HomeActivity.class).getIntExtra("activityToBeOpened", 0));
        // The exam was sent with the profile: editing again shows it ticked.
        View again = step(open(new Intent().putExtra("isEdit", true)), AsiaMiniProfileStepTwo.class);
        // Reopening in edit mode reads the profile back; checkbox ID 0 being ticked shows the exam
        // was sent with it.
        waitFor("IELTS ticked", () -> again.findViewById(R.id.validexamlay).findViewById(0) != null
                && ((CheckBox) again.findViewById(R.id.validexamlay).findViewById(0)).isChecked());
    }
}
