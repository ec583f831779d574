/*
 * Robolectric tests for CourceDetailActivity and applying to a course. courseFromInstitute opens
 * InstituteDetailActivity for INS-1 and taps its first course. The courseType extra decides which
 * screen that tap starts: the regular detail screen for an empty type, CrmCourseDetailActivity for
 * crm. openCourse builds the detail screen straight from a course ID. The application tests then
 * differ by student: STU-3 confirms, answers the questionnaire and sees the application on the
 * home page's applications page, while STU-1 first completes the global form and is then refused
 * at the application allowance.
 */
package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.AppTestBase;
import com.brilator.Fragments.MyApplicationFragment;
import com.brilator.Fragments.StudentPageTest;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: a course opened from an institute's course list; its details, videos and favourite; applying. */
public class CourseDetailTest extends AppTestBase {

    /** The institute screen as the student's applications open it, and the intent of its first course. */
    static Intent courseFromInstitute(String courseType) {
        Context app = RuntimeEnvironment.getApplication();
        // The course list loads for the stored student, so the ID is set before the screen is
        // built.
        AppPreferences.setID(app, "STU-1");
        Intent open = new Intent(app, InstituteDetailActivity.class).putExtra("instituteID", "INS-1")
                .putExtra("instituteName", "Lakeside University").putExtra("courseType", courseType);
        InstituteDetailActivity institute = Robolectric.buildActivity(InstituteDetailActivity.class, open).setup().get();
        RecyclerView courses = institute.findViewById(R.id.coursesRecycler);
        // The two courses arrive asynchronously; waiting on the adapter count keeps the click
        // below from racing the load.
        waitFor("courses", () -> courses.getAdapter().getItemCount() == 2);
        // Idling lays out the RecyclerView; before that findViewHolderForAdapterPosition returns
        // null even though the adapter has items.
        shadowOf(Looper.getMainLooper()).idle();
        courses.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity takes the intent the institute screen started, without launching
        // it, so each test can build the target itself.
        return shadowOf(institute).getNextStartedActivity();
    }

    /**
     * Reads a TextView's current text by view ID, for comparing with expected strings.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void courseShowsDetailsVideosAndTogglesFavourite() {
        // An empty course type leads to the regular course detail screen.
        Intent open = courseFromInstitute("");
        assertEquals(CourceDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("CRS-1", open.getStringExtra("courceID"));
        CourceDetailActivity course = Robolectric.buildActivity(CourceDetailActivity.class, open).setup().get();
        // Details load after setup, so the title is awaited first; once it has arrived the other
        // fields are asserted directly.
        waitFor("course", () -> "BSc Computer Science".equals(text(course, R.id.courcetitleTxt)));
        assertEquals("Lakeside University", text(course, R.id.subtitleTxt));
        assertEquals("Duration :4 years", text(course, R.id.durationTxt));
        assertEquals("none", text(course, R.id.splTxt));
        assertEquals("100 USD", text(course, R.id.applicationFeesTxt));
        assertEquals(2, ((RecyclerView) course.findViewById(R.id.intakeRecycler)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) course.findViewById(R.id.time_Recycler)).getAdapter().getItemCount());
        RecyclerView videos = course.findViewById(R.id.videoRecycler);
        // getChildCount counts the rows laid out, here the single video of this course.
        assertEquals(1, videos.getChildCount());
        // The first video is cued in the player.
        assertEquals("Inside the CS department", text(course, R.id.vedioTxt));
        FrameLayout player = course.findViewById(R.id.youtube_layout);
        // The player layout's first child is a TextView whose text identifies the cued video.
        assertEquals("Video CSCI0000001", ((TextView) player.getChildAt(0)).getText().toString());

        Button fav = course.findViewById(R.id.favTextBtn);
        // The button and the heart image share one favourite state: the button adds and the heart
        // removes, and the button label follows both.
        assertEquals("Add to Favourite", fav.getText().toString());
        fav.performClick();
        waitForToast("Added to your favourites");
        assertEquals("Remove from Favourite", fav.getText().toString());
        course.findViewById(R.id.likeImg).performClick();
        waitForToast("Removed from your favourites");
        assertEquals("Add to Favourite", fav.getText().toString());

        // Tapping the institute name leads back to that institute.
        course.findViewById(R.id.subtitleTxt).performClick();
        Intent institute = waitForStart(course, InstituteDetailActivity.class);
        assertEquals("INS-1", institute.getStringExtra("instituteID"));
    }

    /**
     * Only courceID is passed, so any screen state besides the course comes from the stored user.
     * The helper returns once the given title is shown, which proves the details loaded.
     */
    private static CourceDetailActivity openCourse(String courseId, String title) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CourceDetailActivity.class).putExtra("courceID", courseId);
        CourceDetailActivity course = Robolectric.buildActivity(CourceDetailActivity.class, open).setup().get();
        waitFor("course", () -> title.equals(text(course, R.id.courcetitleTxt)));
        return course;
    }

    @Test
    public void firstApplicationUnderTheAllowanceReachesTheQuestionnaire() {
        // Kiran (STU-3) has filled the global form, has not applied yet and may apply three times.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("kiran@student.example");
        ((EditText) login.findViewById(R.id.password)).setText("kiran123");
        // Logging in stores STU-3 as the current user; reaching MiniProfileActivity is only used
        // as a sign that the log-in finished.
        login.findViewById(R.id.login).performClick();
        waitForStart(login, MiniProfileActivity.class);
        CourceDetailActivity course = openCourse("CRS-2", "MBA");
        course.findViewById(R.id.apply_btn).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The confirmation quotes how many applications the student still has left.
        assertEquals("Are you sure,You want to apply for this course.You can apply for 3 more courses",
                shadowOf(confirm).getMessage().toString());
        // Confirming applies and opens the course's questionnaire.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent open = waitForStart(course, QuestionnaireActivity.class);

        QuestionnaireActivity questionnaire = Robolectric.buildActivity(QuestionnaireActivity.class, open).setup().get();
        LinearLayout questions = questionnaire.findViewById(R.id.quesLayout);
        // Two questions are expected; the check below reads the second.
        waitFor("questions", () -> questions.getChildCount() == 2);
        assertEquals("Have you taken the GMAT?", ((TextView) questions.getChildAt(1).findViewById(R.id.quesTxt)).getText().toString());
        questions.getChildAt(0).findViewById(R.id.yesBtn).performClick();
        // Only the first question is answered, so Done is refused.
        questionnaire.findViewById(R.id.doneBtn).performClick();
        waitForToast("Please answer all the questions");
        questions.getChildAt(1).findViewById(R.id.noBtn).performClick();
        questionnaire.findViewById(R.id.doneBtn).performClick();
        waitForToast("Thank you, your answers have been sent");
        // Once the answers are sent, the questionnaire finishes by itself.
        assertTrue(questionnaire.isFinishing());

        // The StudentPageTest helpers open home for STU-3 and take its fragment at position 4,
        // which must be a MyApplicationFragment.
        View page = StudentPageTest.page(StudentPageTest.home("STU-3"), 4, MyApplicationFragment.class).getView();
        RecyclerView list = page.findViewById(R.id.my_recycler_view);
        // Exactly one application, the MBA course just applied for, is listed.
        waitFor("applications", () -> list.getChildCount() == 1);
        assertEquals("MBA", ((TextView) list.getChildAt(0).findViewById(R.id.courseName)).getText().toString());
        assertEquals("Lakeside University", ((TextView) list.getChildAt(0).findViewById(R.id.instituteName)).getText().toString());
    }

    @Test
    public void globalFormIsSentAndAStudentAtTheAllowanceIsRefused() {
        // Asha (STU-1) has not filled the global form and has used both applications of her allowance.
        AppPreferences.setID(RuntimeEnvironment.getApplication(), "STU-1");
        // CRS-2 is opened as STU-1, who has no global form yet.
        CourceDetailActivity course = openCourse("CRS-2", "MBA");
        // No videos: the video part goes.
        assertEquals(View.GONE, course.findViewById(R.id.youLay).getVisibility());

        course.findViewById(R.id.apply_btn).performClick();
        // For a student without the global form, the first dialog leads to the form instead of
        // applying.
        AlertDialog global = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        global.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent form = waitForStart(course, GlobalApplicationActivity.class);

        GlobalApplicationActivity steps = Robolectric.buildActivity(GlobalApplicationActivity.class, form).setup().get();
        ViewPager pager = steps.findViewById(R.id.viewpager);
        // The work-experience page, position 2, is fetched from the adapter ahead of time so its
        // fields can be filled before the pager reaches it.
        View work = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        ((EditText) work.findViewWithTag("etPeriod0")).setText("2021-2023");
        // Each Next advances the pager by one page even with the work entry incomplete; the
        // missing employer is caught only when the last page's Next submits.
        for (int step = 0; step < 4; step++) {
            assertEquals(step, pager.getCurrentItem());
            ((Fragment) pager.getAdapter().instantiateItem(pager, step)).getView().findViewById(R.id.nextBtn).performClick();
        }
        // A work experience without its employer is refused, and the form stays.
        waitForToast("Please enter the employer and designation of each work experience");
        assertFalse(steps.isFinishing());
        // The form is stepped back before the work entry is completed, and the last two pages are
        // then submitted again.
        steps.onBackPressed();
        ((EditText) work.findViewWithTag("etEmployerName0")).setText("Infosys");
        ((EditText) work.findViewWithTag("etDesignation0")).setText("Analyst");
        work.findViewById(R.id.nextBtn).performClick();
        ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView().findViewById(R.id.nextBtn).performClick();
        // The activity finishes by itself once the form is accepted.
        waitFor("form sent", steps::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
        // The stored flag now records the global form as filled, which changes what the next Apply
        // does.
        assertTrue(AppPreferences.isGlobalProfileExists(course));

        // Delivering the form's result makes the course screen go straight on to apply, which is
        // refused at the allowance without any dialog.
        shadowOf(course).receiveResult(form, Activity.RESULT_OK, null);
        assertEquals("You have exceeded the limit of application allowance on your account.", ShadowToast.getTextOfLatestToast());
        course.findViewById(R.id.apply_btn).performClick();
        assertEquals("You have exceeded the limit of application allowance on your account.", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts another screen.
        assertNull(shadowOf(course).getNextStartedActivity());
    }

    @Test
    public void crmCourseOpensTheCrmScreen() {
        // A crm course type routes the same course to the CRM detail screen.
        Intent open = courseFromInstitute("crm");
        assertEquals(CrmCourseDetailActivity.class.getName(), open.getComponent().getClassName());
        CrmCourseDetailActivity course = Robolectric.buildActivity(CrmCourseDetailActivity.class, open).setup().get();
        waitFor("course", () -> "BSc Computer Science".equals(text(course, R.id.titleTxt)));
        // The CRM screen joins its intakes into one text, one per line.
        assertEquals("September 2025 - apply by 15 March\nJanuary 2026 - apply by 1 October", text(course, R.id.intakeTxt));
    }
}
