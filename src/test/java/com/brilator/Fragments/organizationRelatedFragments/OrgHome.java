package com.brilator.Fragments.organizationRelatedFragments;

import static com.brilator.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Adapters.ViewPagerAdapter;
import com.brilator.AppTestBase;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Test helper: the organisation home of a user whose session is stored the way
 * LoginInstOrConsActivity stores it, and the taps the organisation screens take.
 */
public final class OrgHome {

    private OrgHome() {
    }

    public static void logIn(String userId, String userType, String eventId) {
        Context c = RuntimeEnvironment.getApplication();
        AppPreferences.setID(c, userId);
        AppPreferences.setUserType(c, userType);
        AppPreferences.setMandatoryEventId(c, eventId);
        AppPreferences.setLoginType(c, "other");
        AppPreferences.setUserLoggedIn(c, true);
        // The user allowed location on an earlier start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Logs in and opens the home once its menu has loaded. */
    public static HomeInstAgentActivity open(String userId, String userType, String eventId) {
        logIn(userId, userType, eventId);
        HomeInstAgentActivity home = Robolectric.buildActivity(HomeInstAgentActivity.class).setup().get();
        waitFor("menu", () -> !home.menuPayload.getMenus().isEmpty());
        return home;
    }

    /** Taps the entry with this name in one of the home's menu grids. */
    public static void tapMenu(HomeInstAgentActivity home, int grid, String name) {
        RecyclerView rv = home.findViewById(grid);
        waitFor("menu entry " + name, () -> row(laidOut(rv), R.id.textView, name) != null);
        row(rv, R.id.textView, name).findViewById(R.id.cv_viewParticipants).performClick();
    }

    /** The fragment shown in the home's container, once its view is made. */
    public static <T extends Fragment> T shown(HomeInstAgentActivity home, Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.container);
            return type.isInstance(f) && f.getView() != null;
        });
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    /** Taps the drawer entry with this name. */
    public static void tapDrawer(HomeInstAgentActivity home, String name) {
        ListView nav = home.findViewById(R.id.nav_list);
        for (int i = 0; i < nav.getAdapter().getCount(); i++) {
            if (name.equals(nav.getAdapter().getItem(i))) {
                nav.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + name);
    }

    /** The view of a pager's page. */
    public static View page(ViewPager pager, int index) {
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Measures and lays out a list so that its rows exist as child views. */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv;
    }

    /** The row whose text view (id) reads text, or null. */
    public static View row(RecyclerView rv, int id, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(id);
            if (t != null && text.contentEquals(t.getText())) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits for the row whose text view (id) reads text. */
    public static View waitRow(RecyclerView rv, int id, String text) {
        waitFor("row " + text, () -> row(laidOut(rv), id, text) != null);
        return row(rv, id, text);
    }

    public static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** Opens the toolbar's search item, lets what opening it asks for answer, and submits a query. */
    public static void search(Toolbar toolbar, int itemId, String query) {
        MenuItem item = toolbar.getMenu().findItem(itemId);
        item.expandActionView();
        AppTestBase.settle(500);
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /** Answers the latest alert dialog with Yes, after checking its message when one is given. */
    public static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (message != null) {
            org.junit.Assert.assertEquals(message, String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage()));
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
    }
}
