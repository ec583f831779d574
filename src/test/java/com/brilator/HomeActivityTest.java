/*
 * Tests the student home: the drawer and dashboard built from the menu answer, page routing by id,
 * drawer links, the header, the broadcast that refreshes it, exiting with two back presses, and
 * the fallback when the menu is refused. Each test stores a session with logIn, then openHome
 * builds the activity and waits until the drawer has an adapter. page() runs pending fragment
 * transactions before it reads the container, so a check made right after a tap sees the new
 * fragment. Drawer taps convert packed group and child positions to the flat positions that
 * ExpandableListView's item click expects.
 */
package com.brilator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.WebviewActivity;
import com.brilator.Activities.asia.AsiaProfileActivity;
import com.brilator.Fragments.HomeFragment;
import com.brilator.Fragments.MatchUnmatchCoursesFragment;
import com.brilator.Models.MenuModelStudent;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.services.GetUnicaCodeService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

public class HomeActivityTest extends AppTestBase {

    /** Stores the session as LoginActivity does after a student's log-in. */
    public static void logIn(String id, String name) {
        Context c = RuntimeEnvironment.getApplication();
        // Call this before building the home, so that the stored session is what the home finds
        // when it starts.
        AppPreferences.setLoginType(c, "student");
        AppPreferences.setID(c, id);
        AppPreferences.setAgentID(c, "AG-1001");
        AppPreferences.setName(c, name);
        AppPreferences.setUserLoggedIn(c, true);
        AppPreferences.setUserType(c, "S");
    }

    /** Opens the home and waits until the drawer is built from the menu answer. */
    public static HomeActivity openHome(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        // An adapter is set even when the menu is refused, as the last test shows with zero
        // groups, so this wait ends in either case.
        waitFor("drawer", () -> drawer.getExpandableListAdapter() != null);
        return home;
    }

    static Fragment page(HomeActivity home) {
        // Fragment commits run later, so running them first makes this read match the latest tap.
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Returns the index of the group whose menu name matches; a missing name fails the test
     * instead of returning a sentinel.
     */
    static int group(ExpandableListView drawer, String name) {
        for (int g = 0; g < drawer.getExpandableListAdapter().getGroupCount(); g++) {
            if (name.equals(((MenuModelStudent) drawer.getExpandableListAdapter().getGroup(g)).getMenuName())) {
                return g;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    static void tap(ExpandableListView drawer, long packedPosition) {
        // performItemClick takes a flat position, so the packed position is converted first.
        drawer.performItemClick(null, drawer.getFlatListPosition(packedPosition), 0);
    }

    static void tapGroup(ExpandableListView drawer, String name) {
        tap(drawer, ExpandableListView.getPackedPositionForGroup(group(drawer, name)));
    }

    @Test
    public void studentHomeShowsMenuOpensPagesAndRegistersInBackground() {
        logIn("STU-1", "Asha Verma");
        // Location is allowed and GPS is off; Play services connects with no fix: the GPS dialog asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = openHome(null);
        waitFor("GPS dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please turn on the GPS.", shadowOf(gps).getMessage().toString());
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] settings = new Intent[1];
        // The settings start may come after the click's handler runs, so it is polled; the array
        // carries the intent out of the lambda.
        waitFor("location settings", () -> (settings[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings[0].getAction());
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        // The menu answer yields 21 groups, and group 0 is Home.
        assertEquals(21, drawer.getExpandableListAdapter().getGroupCount());
        assertEquals("Home", ((MenuModelStudent) drawer.getExpandableListAdapter().getGroup(0)).getMenuName());
        assertEquals("Asha Verma", ((TextView) home.findViewById(R.id.name)).getText().toString());

        // Page 1 shows the dashboard items it was handed, in dashboard order; a card opens its page.
        assertTrue(page(home) instanceof HomeFragment);
        RecyclerView grid = home.findViewById(R.id.homeGrid);
        // The item count alone is not enough: at least two children must be laid out before the
        // second card can be tapped.
        waitFor("grid", () -> grid.getAdapter().getItemCount() == 16 && grid.getChildCount() > 1);
        View card = grid.getChildAt(1);
        assertEquals("Matched Courses", ((TextView) card.findViewById(R.id.gridName)).getText().toString());
        card.performClick();
        // The card swaps the fragment in the container and sets the action bar title to the card's
        // name.
        assertTrue(page(home) instanceof MatchUnmatchCoursesFragment);
        assertEquals("Matched Courses", home.getSupportActionBar().getTitle());

        // W opens the web view, EW a browser, a sub-item without a link the page of its own action.
        tapGroup(drawer, "Fair Guide");
        Intent web = waitForStart(home, WebviewActivity.class);
        assertEquals("Fair Guide", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/info/fair-guide.html"));
        tapGroup(drawer, "Our Website");
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/info/website.html"));
        int destinations = group(drawer, "Study Destinations");
        // The group is tapped first to expand it, because a child has a flat position only while
        // its group is expanded.
        tap(drawer, ExpandableListView.getPackedPositionForGroup(destinations));
        tap(drawer, ExpandableListView.getPackedPositionForChild(destinations, 1));
        assertEquals("Study in Canada", waitForStart(home, WebviewActivity.class).getStringExtra("title"));
        tap(drawer, ExpandableListView.getPackedPositionForChild(destinations, 0));
        assertEquals("Study Destinations", waitForStart(home, com.brilator.Activities.CountryToStudyActivity.class).getStringExtra("title"));
        // Child 3 opens a native screen rather than a web page, so only the start is checked.
        tap(drawer, ExpandableListView.getPackedPositionForChild(destinations, 3));
        waitForStart(home, com.brilator.Activities.JobAbroadActivity.class);

        // The header opens the account.
        home.findViewById(R.id.relativeLayoutHeader).performClick();
        waitForStart(home, AsiaProfileActivity.class);

        // The device token is sent and accepted.
        waitFor("token answer", () -> ShadowLog.getLogsForTag("unitree").stream()
                .anyMatch(l -> l.msg.startsWith("Token Response") && l.msg.contains("Token updated")));

        // No code is stored yet, so the unique code service is started; run it as the system would.
        Intent service = shadowOf(home.getApplication()).getNextStartedService();
        // The home must have started the unique code service. It is built and run by hand because
        // Robolectric records service starts without running them.
        assertEquals(GetUnicaCodeService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GetUnicaCodeService.class, service).create().startCommand(0, 1);
        // The service stores the code in preferences; STU1QR is the code this student is expected
        // to get.
        waitFor("unique code", () -> "STU1QR".equals(AppPreferences.getUniqueCode(home)));

    }

    @Test
    public void everyPageIdOfTheMenuOpensItsTarget() {
        logIn("STU-1", "Asha Verma");
        HomeActivity home = openHome(null);
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        // A LinkedHashMap keeps the insertion order, so the pages open in the order listed.
        Map<Integer, String> targets = new LinkedHashMap<>();
        String[] expected = {"1 Fragments.HomeFragment", "2 Activities.asia.YourProfileActivity",
                "3 Fragments.MatchUnmatchCoursesFragment", "4 Fragments.MyApplicationFragment",
                "5 Fragments.ShortListedFeaturedPerfectFragment", "6 Fragments.ReferFragment",
                "7 Activities.CountryToStudyActivity", "8 Activities.asia.ReachUsActivity",
                "9 Activities.asia.YourDocumentActivity", "10 Fragments.AgentFragment",
                "11 Fragments.asia.AsiaEventFragment", "12 Fragments.GeneralInfoFragment",
                "13 Fragments.SettingsFragment", "14 Fragments.UniqueCodeFragment",
                "15 Activities.JobAbroadActivity", "16 Fragments.NotificationsFragment",
                "17 Fragments.MyAgentFragment", "18 Fragments.asia.AsiaScholarshipFragment",
                "19 Activities.RateUsActivity"};
        for (String e : expected) {
            // Each entry reads "id suffix"; adding the app package to the suffix gives the full
            // class name expected for that id.
            targets.put(Integer.parseInt(e.split(" ")[0]), "com.brilator." + e.split(" ")[1]);
        }
        for (Map.Entry<Integer, String> t : targets.entrySet()) {
            // displayFragment is called directly with the page id, without going through the
            // drawer.
            home.displayFragment(t.getKey());
            // Targets under Fragments replace the container fragment. The others start an
            // activity, which is then built to prove it opens without finishing.
            if (t.getValue().contains(".Fragments.")) {
                assertEquals("page " + t.getKey(), t.getValue(), page(home).getClass().getName());
            } else {
                Intent[] started = new Intent[1];
                waitFor("page " + t.getKey(), () -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
                assertEquals("page " + t.getKey(), t.getValue(), started[0].getComponent().getClassName());
                // The started screen opens.
                assertFalse(Robolectric.buildActivity(activityClass(t.getValue()), started[0]).setup().get().isFinishing());
            }
            // The home must survive every page change, including those that start another
            // activity.
            assertFalse(home.isFinishing());
        }
        // The drawer reaches them too: a menu item opens the page of its action, titled by it.
        tapGroup(drawer, "General Info");
        // The fragment's tag carries the drawer item's name.
        assertEquals("General Info", page(home).getTag());
        // A long press on a link opens nothing; a tap opens its page.
        RecyclerView links = page(home).getView().findViewById(R.id.infoList);
        // Three laid-out links means the info list has loaded.
        waitFor("links", () -> links.getChildCount() == 3);
        long t = SystemClock.uptimeMillis();
        // A down event, then idling past the long-press timeout, then an up event at the same
        // point makes a long press, which must start nothing.
        links.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        links.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        // Settling lets any click posted after the up event run before the test checks that
        // nothing started.
        settle(100);
        assertNull(shadowOf(home).getNextStartedActivity());
        // A plain click on the same link must start the web view, titled with the link's name.
        links.getChildAt(0).performClick();
        assertEquals("How the fair works", waitForStart(home, WebviewActivity.class).getStringExtra("title"));
    }

    /**
     * Loads the activity class by name so Robolectric can build it; an unknown name fails the
     * test.
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> activityClass(String name) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void backTwiceExitsAndProfileBroadcastRefreshesTheHeader() {
        logIn("STU-1", "Asha Verma");
        HomeActivity home = openHome(null);
        // The new name is stored first, and the broadcast then makes the home show it in the
        // header.
        AppPreferences.setName(home, "Asha V. Sharma");
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("profile"));
        TextView name = home.findViewById(R.id.name);
        waitFor("new name", () -> "Asha V. Sharma".equals(name.getText().toString()));

        // The first back press leaves the activity running; the second one finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedMenuLeavesTheDrawerEmptyAndTheSavedDashboardShown() {
        logIn("STU-1", "Asha Verma");
        openHome(null);
        // The first open saves the 16-item dashboard grid in shared preferences, and waiting makes
        // sure it is stored before the second user logs in.
        waitFor("saved grid", () -> AppUtils.getGridMenuFromSharedPrefs(RuntimeEnvironment.getApplication()).size() == 16);

        // STU-404 is a user whose menu request is refused, as the test's name says.
        logIn("STU-404", "Nobody");
        HomeActivity home = openHome(null);
        ExpandableListView drawer = home.findViewById(R.id.expandableListView);
        // A refused menu still sets an adapter, but one with no groups.
        assertEquals(0, drawer.getExpandableListAdapter().getGroupCount());
        assertTrue(page(home) instanceof HomeFragment);
        // The dashboard shows the grid saved by the first open, and the no-data view stays hidden.
        assertEquals(16, ((RecyclerView) home.findViewById(R.id.homeGrid)).getAdapter().getItemCount());
        assertEquals(View.GONE, home.findViewById(R.id.nodata).getVisibility());
    }
}
