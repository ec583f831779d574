package com.brilator.Fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.brilator.AppTestBase;
import com.brilator.HomeActivity;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens pages of a logged-in student's home, as the drawer does, for the student-area tests. */
public abstract class StudentPageTest extends AppTestBase {

    /** Logs the student in (as the log-in stores the session) without opening anything. */
    public static Context logIn(String userId) {
        Context c = RuntimeEnvironment.getApplication();
        AppPreferences.setUserLoggedIn(c, true);
        AppPreferences.setLoginType(c, "student");
        AppPreferences.setID(c, userId);
        AppPreferences.setAgentID(c, "AG-1001");
        return c;
    }

    /** The student's home, once its side menu has loaded. */
    public static HomeActivity home(String userId) {
        logIn(userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("side menu", () -> home.getSupportFragmentManager().findFragmentById(R.id.container) != null
                && ((android.widget.ExpandableListView) home.findViewById(R.id.expandableListView)).getExpandableListAdapter() != null);
        return home;
    }

    /** Opens page id on the home and gives the fragment it shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(HomeActivity home, int id, Class<T> type) {
        home.displayFragment(id);
        Fragment[] f = new Fragment[1];
        waitFor("page " + id, () -> type.isInstance(f[0] = home.getSupportFragmentManager().findFragmentById(R.id.container)));
        return (T) f[0];
    }
}
