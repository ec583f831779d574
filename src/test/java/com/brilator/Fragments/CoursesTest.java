/*
 * Checks the matched courses page (3) and the shortlist page (5) of HomeActivity, using the home
 * and page helpers of StudentPageTest. Each list is awaited by its adapter count and by the course
 * line of each laid-out row, compared in order with the expected names. Tabs switch what the same
 * list shows. The toolbar filter starts CourseFilterActivity, whose result is fed back to the
 * home. A row click starts the course detail with the course id as an extra.
 */
package com.brilator.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Activities.CourceDetailActivity;
import com.brilator.Activities.CourseFilterActivity;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J08 pages 3 and 5: the courses matched against the mini profile, and the shortlist. */
public class CoursesTest extends StudentPageTest {

    /** Waits until the page lists these courses, by the course line of each row shown. */
    private static RecyclerView courses(View page, String... names) {
        // The condition is rebuilt on each poll, so rows bound late are still compared.
        RecyclerView list = page.findViewById(R.id.courseList);
        waitFor(Arrays.toString(names), () -> {
            // Only laid-out rows are read, so shown may be shorter than names: shown must equal
            // the first shown.size() names in order, while the adapter count must equal all of
            // them. With three names and two rows on screen, the two rows must be the first two
            // names.
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(((TextView) list.getChildAt(i).findViewById(R.id.subtitle)).getText().toString());
            }
            return list.getAdapter() != null && list.getAdapter().getItemCount() == names.length
                    && shown.equals(Arrays.asList(names).subList(0, shown.size()));
        });
        return list;
    }

    @Test
    public void matchedCoursesFollowTheMiniProfileAndTheFilter() {
        HomeActivity home = home("STU-1");
        View page = page(home, 3, MatchUnmatchCoursesFragment.class).getView();
        // Asha wants a master's degree in Canada or the UK.
        View mba = courses(page, "MBA").getChildAt(0);
        // The one row on the first tab carries the institution name, and the booth number with its
        // "Booth No - " prefix.
        assertEquals("Lakeside University", ((TextView) mba.findViewById(R.id.titleTxt)).getText().toString());
        assertEquals("Booth No - B-12", ((TextView) mba.findViewById(R.id.table_no)).getText().toString());
        ((TabLayout) page.findViewById(R.id.tabLayout)).getTabAt(1).select();
        courses(page, "BSc Computer Science", "Diploma in Civil Engineering", "Master of Engineering (Structures)");

        // Perfect matches with a scholarship only.
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.filter, 0);
        Intent open = waitForStart(home, CourseFilterActivity.class);
        CourseFilterActivity filter = Robolectric.buildActivity(CourseFilterActivity.class, open).setup().get();
        // The two choices sit on different pages of the filter's ViewPager, so the pager moves to
        // page 1 before with_radio is clicked.
        filter.findViewById(R.id.per_radio).performClick();
        ((ViewPager) filter.findViewById(R.id.viewPager)).setCurrentItem(1);
        filter.findViewById(R.id.with_radio).performClick();
        filter.findViewById(R.id.btn_apply).performClick();
        // The filter's result is passed back for the same intent the home started it with, and one
        // course is left.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        courses(page, "BSc Computer Science").getChildAt(0).performClick();
        // The extra key is spelled "courceID"; the course in row 0 has id CRS-1.
        assertEquals("CRS-1", waitForStart(home, CourceDetailActivity.class).getStringExtra("courceID"));
    }

    @Test
    public void shortlistShowsLikedFeaturedAndPerfectCourses() {
        HomeActivity home = home("STU-1");
        View page = page(home, 5, ShortListedFeaturedPerfectFragment.class).getView();
        courses(page, "MBA");
        TabLayout tabs = page.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // Tab 1 of the shortlist holds two courses, and the second row opens the detail for CRS-4.
        courses(page, "BSc Computer Science", "Master of Engineering (Structures)").getChildAt(1).performClick();
        assertEquals("CRS-4", waitForStart(home, CourceDetailActivity.class).getStringExtra("courceID"));
        // Tab 2 shows a single course.
        tabs.getTabAt(2).select();
        courses(page, "MBA");
    }
}
