/*
 * Hosts the navigation drawer and the R.id.container fragment area for organisation users.
 * onCreate builds the drawer with its three fixed entries, adds the home fragment on a fresh start
 * only, requests the menu and checks the launching intent for a notification target. When the menu
 * arrives, GetMandatoryEventIdTask refreshes menuPayload, participantAllEventTitle and the drawer,
 * then has the home fragment redraw its grids. Drawer taps and menu actions replace the
 * container's fragment on the back stack. performQrScanner starts the scanner, and its result
 * triggers webLoginTask.
 */
package com.brilator.Activities.instituteConsultant;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brilator.Fragments.UnscheduledMeetingsFragment;
import com.brilator.Fragments.organizationRelatedFragments.HomeInstAgentFragment;
import com.brilator.Fragments.organizationRelatedFragments.MeetingReportFragment;
import com.brilator.Fragments.organizationRelatedFragments.MyScheduleFragment;
import com.brilator.Fragments.organizationRelatedFragments.ParticipantsAllEventsFragment;
import com.brilator.Fragments.organizationRelatedFragments.ViewParticipantsAllReceivedSentFragment;
import com.brilator.Fragments.student.AllStudentParticipantsFragment;
import com.brilator.Models.menu.MenuNavigation;
import com.brilator.Models.menu.MenuPayload;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Home of an agent, institute or organisation user (login type "other"). It holds the drawer and
 * the container (R.id.container) in which HomeInstAgentFragment and the other organisation
 * fragments are placed, loads the user's menu and mandatory event id (menuPayload) from the
 * server, and opens the screen a tapped notification asks for ("activityToBeOpened").
 */
public class HomeInstAgentActivity extends AppCompatActivity {

    /**
     * Request code for the scanner. onActivityResult separately checks the result code 1042 that
     * the scanner sends on success.
     */
    private static final int REQUEST_WEB_LOGIN_SCAN = 1042;

    /** The drawer toggle; the organisation fragments switch its indicator on. */
    public ActionBarDrawerToggle toggle;
    /** The menu and mandatory event id; empty until GetMandatoryEventIdTask has answered. */
    public MenuPayload menuPayload = new MenuPayload();
    /** Title of ParticipantsAllEventsFragment: the name of the menu entry with action "4". */
    public String participantAllEventTitle = "Participant (ALL EVENT)";

    private DrawerLayout drawer;
    private ListView navList;
    /**
     * drawerNames and drawerMenus run in parallel. Index i holds the label of drawer row i and its
     * MenuNavigation, which is null for the three fixed rows.
     */
    private final ArrayList<String> drawerNames = new ArrayList<>();
    private final ArrayList<MenuNavigation> drawerMenus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_inst_agent);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // This runs when a fragment has turned the drawer indicator off and the toolbar button
        // acts as Up. The click is routed through onBackPressed.
        toggle.setToolbarNavigationClickListener(view -> onBackPressed());
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar icon to the drawer's current open or closed state.
        toggle.syncState();

        navList = (ListView) findViewById(R.id.nav_list);
        navList.setOnItemClickListener((parent, view, position, id) -> onDrawerItem(position));
        // At this point menuPayload is still empty, so the drawer shows only Home, Business Cards
        // and Unscheduled Meetings.
        updateDrawer();

        // After a recreation the FragmentManager restores the container itself. Adding here again
        // would put a second home fragment on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, HomeInstAgentFragment.newInstance(null), HomeInstAgentFragment.TAG)
                    .commit();
        }

        // Offline, no menu is fetched and the drawer keeps its three fixed entries.
        if (AppUtils.isConnectingToInternet(this)) {
            GetMandatoryEventIdTask();
        } else {
            AppUtils.toast(this, "No internet connection");
        }

        // Only the intent that launched this activity is read for a notification target.
        openFromNotification(getIntent());
    }

    /**
     * Loads the user's menu and the id of the event the user attends, then refreshes the drawer
     * and the home menu grids.
     */
    public void GetMandatoryEventIdTask() {
        String params = "";
        try {
            // If a preference is null, encode throws and the request goes out with empty params.
            params = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(params);
        serverConnector.setDataDowmloadListner(response -> {
            L.e("Menu Response : " + response);
            // A null response means the request failed. A finishing activity must not update its
            // drawer or fragments.
            if (response == null || isFinishing()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("Code") == 200) {
                    // menuPayload is replaced as a whole. From here on, openMenuAction passes this
                    // event id to every fragment it opens.
                    menuPayload = new Gson().fromJson(jsonObject.getJSONObject("Payload").toString(), MenuPayload.class);
                    AppPreferences.setMandatoryEventId(this, menuPayload.getEvent_id());
                    if (menuPayload.getMenus() != null) {
                        for (MenuNavigation menu : menuPayload.getMenus()) {
                            // If several entries have action "4", the last one's name becomes the
                            // title.
                            if ("4".equals(menu.getAction())) {
                                participantAllEventTitle = menu.getName();
                            }
                        }
                    }
                    updateDrawer();
                    Fragment home = getSupportFragmentManager().findFragmentByTag(HomeInstAgentFragment.TAG);
                    // The home fragment may be gone or may have no view while another fragment
                    // holds the container. Its grids are redrawn only when its view exists.
                    if (home instanceof HomeInstAgentFragment && home.getView() != null) {
                        ((HomeInstAgentFragment) home).updateEventMenu();
                    }
                } else {
                    AppUtils.toast(this, jsonObject.getString("Message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverConnector.execute(AppUtils.OrganizationMenuAPI);
    }

    /** Web log-in: scans the QR code that the web portal's log-in page shows. */
    public void performQrScanner() {
        startActivityForResult(new Intent(this, BarCodeScannerActivity.class), REQUEST_WEB_LOGIN_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner reports success with result code 1042 instead of RESULT_OK. A picture that
        // is cancelled leaves the default RESULT_CANCELED, so nothing is sent.
        if (requestCode == REQUEST_WEB_LOGIN_SCAN && resultCode == 1042 && data != null) {
            String code = data.getStringExtra("scan code");
            if (code != null) {
                webLoginTask(code);
            }
        }
    }

    /** Logs the user into the web portal with the scanned code and shows the server's message. */
    private void webLoginTask(String code) {
        String params = "";
        try {
            // The scanned code is URL-encoded with the user's id and type. Any encode failure
            // sends empty params.
            params = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8")
                    + "&code=" + URLEncoder.encode(code, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(params);
        serverConnector.setDataDowmloadListner(response -> {
            L.e("Web Login Response : " + response);
            if (response == null || isFinishing()) {
                return;
            }
            try {
                // The server's Message is shown whatever its Code, so a failed log-in is reported
                // the same way as a successful one.
                AppUtils.toast(this, new JSONObject(response).getString("Message"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverConnector.execute(AppUtils.WebPortalLogin);
    }

    /** The drawer holds Home, Business Cards, Unscheduled Meetings and every entry of the loaded menus. */
    private void updateDrawer() {
        // Both lists are cleared together and rebuilt to stay index-aligned. A new adapter is set
        // over drawerNames at the end.
        drawerNames.clear();
        drawerMenus.clear();
        // The three fixed rows take positions 0, 1 and 2, matching the first three branches of
        // onDrawerItem.
        drawerNames.add("Home");
        drawerMenus.add(null);
        drawerNames.add("Business Cards");
        drawerMenus.add(null);
        drawerNames.add("Unscheduled Meetings");
        drawerMenus.add(null);
        // Organisation menus come first, then student menus. For example, with two menus and one
        // student menu, positions 3 and 4 are the menus and position 5 is the student menu.
        addMenus(menuPayload.getMenus());
        addMenus(menuPayload.getStudentmenus());
        navList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, drawerNames));
    }

    private void addMenus(ArrayList<MenuNavigation> menus) {
        if (menus == null) {
            return;
        }
        for (MenuNavigation menu : menus) {
            // Only the label is trimmed; the MenuNavigation is stored unchanged.
            drawerNames.add(menu.getName().trim());
            drawerMenus.add(menu);
        }
    }

    private void onDrawerItem(int position) {
        drawer.closeDrawer(Gravity.START);
        // Popping the whole back stack leaves the home fragment, which was added without
        // addToBackStack.
        if (position == 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (position == 1) {
            startActivity(new Intent(this, BusinessCardListActivity.class));
        } else if (position == 2) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, UnscheduledMeetingsFragment.newInstance(),
                    UnscheduledMeetingsFragment.TAG).addToBackStack(UnscheduledMeetingsFragment.TAG).commit();
        } else {
            // Positions 3 and up always map to a non-null menu, because only the fixed rows hold
            // null.
            MenuNavigation menu = drawerMenus.get(position);
            // Type "W", in any case, opens the entry's URL outside the app and does nothing if the
            // URL is empty. Any other type is routed by its action code.
            if ("W".equalsIgnoreCase(menu.getType())) {
                if (!TextUtils.isEmpty(menu.getUrl())) {
                    AppUtils.openLinkInWeb(menu.getUrl());
                }
            } else {
                openMenuAction(menu.getAction());
            }
        }
    }

    /** Opens the screen of a menu action, as the home grids do. */
    private void openMenuAction(String action) {
        String eventId = menuPayload.getEvent_id();
        Fragment fragment;
        String tag;
        // An unknown action opens nothing and leaves the current fragment in place.
        switch (action) {
            case "1":
                fragment = ViewParticipantsAllReceivedSentFragment.newInstance(eventId);
                tag = ViewParticipantsAllReceivedSentFragment.TAG;
                break;
            case "2":
                fragment = MyScheduleFragment.newInstance(eventId);
                tag = MyScheduleFragment.TAG;
                break;
            case "3":
                fragment = MeetingReportFragment.newInstance(eventId);
                tag = MeetingReportFragment.TAG;
                break;
            case "4":
                fragment = ParticipantsAllEventsFragment.newInstance(eventId, 0);
                tag = ParticipantsAllEventsFragment.TAG;
                break;
            case "5":
                fragment = AllStudentParticipantsFragment.newInstance(eventId);
                tag = AllStudentParticipantsFragment.TAG;
                break;
            default:
                return;
        }
        // Each action screen replaces the container and goes onto the back stack under its tag.
        // Back returns to the previous screen, and Home pops them all.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).addToBackStack(tag).commit();
    }

    /** Opens the screen that a tapped notification names under "activityToBeOpened". */
    private void openFromNotification(Intent intent) {
        if (intent == null) {
            return;
        }
        String target = intent.getStringExtra("activityToBeOpened");
        // The notification's snake_case extras are passed on under the keys each target activity
        // reads. participant_id is read as an int and defaults to 0.
        if ("ParticipantDetail".equals(target)) {
            Intent detail = new Intent(this, ParticipantDetailsActivity.class);
            detail.putExtra("eventId", intent.getStringExtra("eventId"));
            detail.putExtra("participantId", intent.getStringExtra("participantId"));
            startActivity(detail);
        } else if ("EXPRESSION_RECORD_REQUEST".equals(target)) {
            Intent record = new Intent(this, RecordExpressionActivity.class);
            record.putExtra("mandatory event id", intent.getStringExtra("mandatory_event_id"));
            record.putExtra("participant id", intent.getIntExtra("participant_id", 0));
            startActivity(record);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only otherwise goes back through the fragments or
        // leaves the activity.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}
