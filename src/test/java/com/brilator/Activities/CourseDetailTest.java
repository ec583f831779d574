package com.brilator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.AppTestBase;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: a course opened from an institute's course list; its details, videos and favourite. */
public class CourseDetailTest extends AppTestBase {

    /** The institute screen as the student's applications open it, and the intent of its first course. */
    static Intent courseFromInstitute(String courseType) {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences.setID(app, "STU-1");
        Intent open = new Intent(app, InstituteDetailActivity.class).putExtra("instituteID", "INS-1")
                .putExtra("instituteName", "Lakeside University").putExtra("courseType", courseType);
        InstituteDetailActivity institute = Robolectric.buildActivity(InstituteDetailActivity.class, open).setup().get();
        RecyclerView courses = institute.findViewById(R.id.coursesRecycler);
        waitFor("courses", () -> courses.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        courses.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(institute).getNextStartedActivity();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void courseShowsDetailsVideosAndTogglesFavourite() {
        Intent open = courseFromInstitute("");
        assertEquals(CourceDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("CRS-1", open.getStringExtra("courceID"));
        CourceDetailActivity course = Robolectric.buildActivity(CourceDetailActivity.class, open).setup().get();
        waitFor("course", () -> "BSc Computer Science".equals(text(course, R.id.courcetitleTxt)));
        assertEquals("Lakeside University", text(course, R.id.subtitleTxt));
        assertEquals("Duration :4 years", text(course, R.id.durationTxt));
        assertEquals("none", text(course, R.id.splTxt));
        assertEquals("100 USD", text(course, R.id.applicationFeesTxt));
        assertEquals(2, ((RecyclerView) course.findViewById(R.id.intakeRecycler)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) course.findViewById(R.id.time_Recycler)).getAdapter().getItemCount());
        RecyclerView videos = course.findViewById(R.id.videoRecycler);
        assertEquals(1, videos.getChildCount());
        // The first video is cued in the player.
        assertEquals("Inside the CS department", text(course, R.id.vedioTxt));
        FrameLayout player = course.findViewById(R.id.youtube_layout);
        assertEquals("Video CSCI0000001", ((TextView) player.getChildAt(0)).getText().toString());

        Button fav = course.findViewById(R.id.favTextBtn);
        assertEquals("Add to Favourite", fav.getText().toString());
        fav.performClick();
        waitForToast("Added to your favourites");
        assertEquals("Remove from Favourite", fav.getText().toString());
        course.findViewById(R.id.likeImg).performClick();
        waitForToast("Removed from your favourites");
        assertEquals("Add to Favourite", fav.getText().toString());

        course.findViewById(R.id.subtitleTxt).performClick();
        Intent institute = waitForStart(course, InstituteDetailActivity.class);
        assertEquals("INS-1", institute.getStringExtra("instituteID"));
    }

    @Test
    public void applyEndsAtTheLimitCheckOrTheGlobalApplication() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CourceDetailActivity.class).putExtra("courceID", "CRS-2");
        AppPreferences.setID(RuntimeEnvironment.getApplication(), "STU-1");
        CourceDetailActivity course = Robolectric.buildActivity(CourceDetailActivity.class, open).setup().get();
        waitFor("course", () -> "MBA".equals(text(course, R.id.courcetitleTxt)));
        // No videos: the video part goes.
        assertEquals(android.view.View.GONE, course.findViewById(R.id.youLay).getVisibility());

        course.findViewById(R.id.apply_btn).performClick();
        AlertDialog global = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        global.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent form = waitForStart(course, GlobalApplicationActivity.class);

        GlobalApplicationActivity steps = Robolectric.buildActivity(GlobalApplicationActivity.class, form).setup().get();
        ViewPager pager = steps.findViewById(R.id.viewpager);
        for (int step = 0; step < 4; step++) {
            assertEquals(step, pager.getCurrentItem());
            ((Fragment) pager.getAdapter().instantiateItem(pager, step)).getView().findViewById(R.id.nextBtn).performClick();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
        assertTrue(AppPreferences.isGlobalProfileExists(course));

        // The application limit and count are never set, so the limit check always refuses.
        shadowOf(course).receiveResult(form, Activity.RESULT_OK, null);
        assertEquals("You have exceeded the limit of application allowance on your account.", ShadowToast.getTextOfLatestToast());
        course.findViewById(R.id.apply_btn).performClick();
        assertEquals("You have exceeded the limit of application allowance on your account.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(course).getNextStartedActivity());
    }

    @Test
    public void crmCourseOpensTheCrmScreen() {
        Intent open = courseFromInstitute("crm");
        assertEquals(CrmCourseDetailActivity.class.getName(), open.getComponent().getClassName());
        CrmCourseDetailActivity course = Robolectric.buildActivity(CrmCourseDetailActivity.class, open).setup().get();
        waitFor("course", () -> "BSc Computer Science".equals(text(course, R.id.titleTxt)));
        assertEquals("September 2025 - apply by 15 March\nJanuary 2026 - apply by 1 October", text(course, R.id.intakeTxt));
    }
}
