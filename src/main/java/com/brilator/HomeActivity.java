/*
 * Runs the signed-in student's main screen. It holds a navigation drawer whose expandable menu is
 * built from a server response, a fragment container, and a router that maps numeric page ids to
 * fragments or activities. On creation it shows Home, and showing Home requests both the side menu
 * and the document status. The parsed menu fills headerList and childList for the drawer, hands
 * dashboard cards to the registered UpdateDashboardMenu listener, and then opens any page id
 * deferred in redirectTo. At creation it also fetches agent configuration and registers the push
 * token, and once Play Services location connects it stores the user's locality, while a local
 * "profile" broadcast refreshes the drawer header's picture and name.
 */
package com.brilator;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.brilator.Activities.CountryToStudyActivity;
import com.brilator.Activities.EventDetailActivity;
import com.brilator.Activities.FullScreenActivity;
import com.brilator.Activities.JobAbroadActivity;
import com.brilator.Activities.WebviewActivity;
import com.brilator.Activities.asia.AsiaProfileActivity;
import com.brilator.Activities.asia.ReachUsActivity;
import com.brilator.Activities.asia.UploadDocumentActivity;
import com.brilator.Activities.asia.YourDocumentActivity;
import com.brilator.Activities.asia.YourProfileActivity;
import com.brilator.Adapters.ExpandableListStudentAdapter;
import com.brilator.Fragments.AgentFragment;
import com.brilator.Fragments.MyAgentFragment;
import com.brilator.Fragments.UniqueCodeFragment;
import com.brilator.Fragments.asia.AsiaEventFragment;
import com.brilator.Fragments.asia.AsiaScholarshipFragment;
import com.brilator.Activities.RateUsActivity;
import com.brilator.Fragments.GeneralInfoFragment;
import com.brilator.Fragments.HomeFragment;
import com.brilator.Fragments.MatchUnmatchCoursesFragment;
import com.brilator.Fragments.MyApplicationFragment;
import com.brilator.Fragments.NotificationsFragment;
import com.brilator.Fragments.ReferFragment;
import com.brilator.Fragments.SettingsFragment;
import com.brilator.Fragments.ShortListedFeaturedPerfectFragment;
import com.brilator.Listners.HomeActionListener;
import com.brilator.Models.GridMenuData;
import com.brilator.Models.MenuModelStudent;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.brilator.services.GetUnicaCodeService;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Fragments reach page routing through HomeActionListener.displayPage, and the Play Services
 * connection callbacks drive the location lookup once the client connects.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, HomeActionListener {

    /**
     * Request code handed to the Play Services error dialog so that a resolution result can be
     * matched to it.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    /**
     * Top-level drawer entries. They are replaced wholesale only when a menu response holds at
     * least one menu, and they are sorted before each adapter rebuild.
     */
    List<MenuModelStudent> headerList = new ArrayList<MenuModelStudent>();
    /**
     * Maps each header object to its sub-entries, or to null when it has none. The keys are the
     * header objects themselves, so sorting headerList does not break the lookup done in the child
     * click handler.
     */
    HashMap<MenuModelStudent, List<MenuModelStudent>> childList = new HashMap<MenuModelStudent, List<MenuModelStudent>>();
    ExpandableListView expandableListView;
    ExpandableListStudentAdapter expandableListAdapter;
    /**
     * Locality from the last reverse geocode that found a country name. It stays empty until then
     * and may become null when the address carries no locality.
     */
    public String CURRENT_ADDRESS_LOCALITY = "";
    private NavigationView navigationView;
    private CircleImageView profile_img;
    private TextView name, email;
    private RelativeLayout relativeLayoutHeader;
    private CoordinatorLayout coordinatorLayout;
    private ImageView backgroundImageHeader;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private FragmentManager fragmentManager = null;
    /**
     * Receives dashboard cards after each menu parse. It has to be registered through
     * setUpdateMenuListenser before a non-empty menu response arrives; otherwise the call throws
     * inside parseSideBarMenu, and its catch skips saving the general info links and the pending
     * redirect.
     */
    private UpdateDashboardMenu dashboardManuListener;
    /**
     * Set by a back press on the root page and cleared 2000 ms later, so only a second press
     * inside that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;
    ArrayList<GridMenuData> gridMenuData;
    /**
     * Page id requested by the launching intent. It waits here until the side menu has loaded so
     * that getTitle can resolve the page's title. Every routed branch except Home and unknown ids
     * resets it to 0, so the redirect runs once.
     */
    int redirectTo = 0;
    public static boolean isQuickSearchListHasData = false;
    /**
     * Raw body of the latest DocumentList response. It is empty until one arrives and is passed to
     * the page with id 5.
     */
    String documentJson = "";
    /**
     * Built once in onCreate and reused by getUploadStatus, which shows it before the request and
     * dismisses it in its finally block.
     */
    ProgressDialog progressDialog;

    // Broadcast receiver to receive the broadcasts of updating the profile pic
    private BroadcastReceiver Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Images are reloaded only when a picture path is stored; an empty value leaves
            // whatever the header shows now.
            if (!AppPreferences.getImage(getApplicationContext()).equals("")) {
                // NO_CACHE forces a network fetch, so a changed picture behind the same path is
                // shown instead of a cached copy. A failed load shows the placeholder.
                Picasso.with(getApplicationContext()).load(AppPreferences.getImage(getApplicationContext())).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.profile_placeholder).into(profile_img);
                Picasso.with(getApplicationContext()).load(AppPreferences.getImage(getApplicationContext())).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.profile_placeholder).into(backgroundImageHeader);
            }

            // Guards against updating the name before the header view has been bound.
            if (name != null)
                name.setText(AppPreferences.getName(getApplicationContext()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Listens for local "profile" broadcasts for the activity's whole life; onDestroy
        // unregisters this same receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(Receiver, new IntentFilter("profile"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);

        this.coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cordinatorLayout);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // Kept in the public toggle field. The syncState call below aligns the drawer icon with
        // the drawer's current open state.
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // When the drawer indicator is turned off, the toolbar's navigation icon acts as Up and
        // routes through onBackPressed, which closes the drawer or pops a page.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                onBackPressed();
            }
        });
        drawer.setDrawerListener(toggle);

        toggle.setHomeAsUpIndicator(getDrawerToggleDelegate().getThemeUpIndicator());
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        fragmentManager = getSupportFragmentManager();

        // Inflated without a parent and added as the expandable list's header, so the profile
        // block scrolls with the menu entries. initView binds its views first so that the receiver
        // and click handlers can use them.
        View listHeaderView = getLayoutInflater().inflate(R.layout.nav_header_main, null);
        initView(listHeaderView);
        expandableListView.addHeaderView(listHeaderView);

        Intent intent = getIntent();
        if (intent != null) {
            // Read as an int extra; a missing extra gives 0, which means no redirect.
            redirectTo = intent.getIntExtra("activityToBeOpened", 0);
        }
        // An opened notification about one event (MyNotificationOpenedHandler) also opens that event.
        if (intent != null && intent.getStringExtra("eventId") != null && !intent.getStringExtra("eventId").isEmpty()) {
            // Extras are forwarded unchanged to the detail screen, and this activity still goes on
            // to show Home beneath it.
            startActivity(new Intent(this, EventDetailActivity.class).putExtras(intent));
        }
        // Id 1 is Home, which displayFragment(1) shows below anyway. Left set, it would make
        // parseSideBarMenu call displayFragment(1) again, which requests the side menu again and
        // repeats the cycle on every response.
        if (redirectTo == 1) {
            redirectTo = 0;
        }

        // Shows Home and starts the side menu request; any non-zero redirectTo is applied when
        // that response is parsed.
        displayFragment(1);

        // Check for Google Play Services APK
        if (checkPlayServices()) {
            // Building the GoogleApi client
            buildGoogleApiClient();
        }

        // Spinner dialog that cannot be dismissed by touching outside it. It covers the document
        // status request made for page 9.
        progressDialog = new ProgressDialog(HomeActivity.this, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Checking Document, Please wait...");
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);

        // Agent configuration and push token registration run only here, once per activity
        // creation, and are skipped entirely when offline.
        if (AppUtils.isConnectingToInternet(this)) {
            GetAgentDetails();
            sendRegistrationToServer(AppPreferences.getToken(HomeActivity.this));
        } else {
            AppUtils.toast(this, "No Network Connection");
        }


    }

    private void redirectOnNotificationClick() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                if (intent.getStringExtra("activityToBeOpened") != null && !intent.getStringExtra("activityToBeOpened").isEmpty()) {
                    String redirectTo = intent.getStringExtra("activityToBeOpened");
                    if (!"".equals(redirectTo) && "null" != redirectTo) {
                        try {
                            displayFragment(Integer.parseInt(redirectTo));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        displayFragment(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the drawer header views, fills them from stored preferences and wires their clicks.
     * The picture is loaded only when a path is stored.
     */
    private void initView(@NonNull View view) {

        profile_img = (CircleImageView) view.findViewById(R.id.profile_image);
        backgroundImageHeader = (ImageView) view.findViewById(R.id.backgroundImageHeader);
        AppPreferences.getImage(getApplicationContext());
        if (!AppPreferences.getImage(getApplicationContext()).equals("")) {
            Picasso.with(getApplicationContext()).load(AppPreferences.getImage(getApplicationContext())).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.profile_placeholder).into(profile_img);
            Picasso.with(getApplicationContext()).load(AppPreferences.getImage(getApplicationContext())).networkPolicy(NetworkPolicy.NO_CACHE).error(R.drawable.profile_placeholder).into(backgroundImageHeader);
        }
        name = (TextView) view.findViewById(R.id.name);
        email = (TextView) view.findViewById(R.id.email);
        relativeLayoutHeader = (RelativeLayout) view.findViewById(R.id.relativeLayoutHeader);
        email.setText(AppPreferences.getEmail(getApplicationContext()));
        name.setText(AppPreferences.getName(getApplicationContext()));
        // Tapping anywhere on the header block opens the profile screen.
        relativeLayoutHeader.setOnClickListener(v -> startActivity(new Intent(HomeActivity.this, AsiaProfileActivity.class)));
        // The picture opens full screen only when a path is stored. The path is re-read at click
        // time, so a picture changed since binding is the one used.
        profile_img.setOnClickListener(v -> {
            String image = AppPreferences.getImage(getApplicationContext());
            if (!"".equals(image)) {
                Intent i = new Intent(HomeActivity.this, FullScreenActivity.class);
                i.putExtra("image", AppPreferences.getImage(getApplicationContext()));
                startActivity(i);
            }
        });
        // Runs once per header binding, so the unique code check repeats each time the activity is
        // created.
        getUnicacodeService();
    }

    /**
     * Starts GetUnicaCodeService only while no unique code is stored; once a code is saved, later
     * calls do nothing.
     */
    private void getUnicacodeService() {
        if (AppPreferences.getUniqueCode(this).equalsIgnoreCase("")) {
            Intent intent = new Intent(getApplicationContext(), GetUnicaCodeService.class);
            startService(intent);
        }
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters here. An open drawer is closed first; only then does the back stack depth
     * decide between the exit prompt, popping and default handling.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // One entry means only the first page shown is on the support back stack. A press here
            // asks for confirmation instead of emptying the container.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                if (doubleBackToExitPressedOnce) {
                    finish();
                }
                doubleBackToExitPressedOnce = true;
                Snackbar.make(coordinatorLayout, "Press again to exit", Snackbar.LENGTH_SHORT).show();
                // Example: a first press at 0 ms sets the flag and shows the snackbar. A second
                // press at 1500 ms finds the flag true and finishes. A press at 2500 ms finds it
                // already cleared and prompts again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            } else if (getFragmentManager().getBackStackEntryCount() > 1) {
                getFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }

    private Fragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
        }
        return null;
    }

    /**
     * Unregisters the profile receiver registered in onCreate and disconnects the location client,
     * so neither outlives the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(Receiver);
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    /**
     * Runs on each connection of the location client and needs fine or coarse location permission;
     * without either it does nothing and requests nothing. With a last known fix it reverse
     * geocodes that fix; without one it may prompt the user to turn GPS on.
     */
    private void displayLocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Returns the fused provider's cached fix, which is null when none is available, for
            // example right after GPS is turned on.
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                double latitude = mLastLocation.getLatitude();
                double longitude = mLastLocation.getLongitude();
                // The US locale keeps the returned names in English whatever the device language,
                // and only the single best match is requested.
                Geocoder gcd = new Geocoder(this, Locale.US);
                try {
                    List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                    if (addresses.size() > 0) {
                        String cityName = addresses.get(0).getLocality();
                        String country = addresses.get(0).getCountryName();
                        // The locality is stored only when a country name is present; the locality
                        // itself may be null and is stored as it is.
                        if (country != null) {
                            this.CURRENT_ADDRESS_LOCALITY = cityName;
                            AppPreferences.setUserLocation(this, cityName);

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // With no cached fix, the prompt appears only when the GPS provider is off. With
                // GPS on, nothing happens until a later connection finds a fix.
                LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!enabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                    String dialogMessage = "Please turn on the GPS.";
                    builder.setMessage(dialogMessage);
                    builder.setPositiveButton("Ok", (dialog, which) -> {
                        dialog.dismiss();
                        // Records that the user agreed before opening the system location
                        // settings; Cancel just closes the dialog.
                        AppPreferences.setIsGpsOn(HomeActivity.this, true);
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    });
                    builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Creating google api client object
     */
    protected synchronized void buildGoogleApiClient() {
        // Called only after checkPlayServices succeeds in onCreate. The client is connected in
        // onStart and disconnected in onDestroy.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        // Returns true only when Play Services is usable. A problem the user can resolve shows the
        // resolution dialog and returns false; any other problem shows a toast and finishes the
        // activity.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null when Play Services was unavailable at creation, in which case location is never
        // requested.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks on every resume, so a missing or outdated Play Services shows its dialog
        // again. It does not build the client if that step was skipped in onCreate.
        checkPlayServices();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // Once connected with google api, get the location
        displayLocation();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnecting after a suspension leads back to onConnected, which repeats the location
        // lookup.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatching the event. The check only runs when an EditText held
        // focus as the touch began and a view still holds it after; the keyboard is then hidden
        // on ACTION_UP outside it.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates so it can
            // be compared with getLeft and getRight. Example: a field with left 20 and screen x
            // 50, touched at raw x 40, gives 40 + 20 - 50 = 10. That is left of 20, so the touch
            // counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lifting outside the field hides the keyboard. Touches inside it, and
            // down or move events, leave the keyboard open.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

    /***************************************************Student**************************************************/

    private void getAsiaSideMenuList() {
        // Form-encoded body with the user id and the agent id. If encoding throws, the body stays
        // empty and the request is still sent.
        String param = "";
        try {
            param = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") + "&" +
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(param);
        // Only a response whose Code is "200" replaces the menu data. The drawer is rebuilt from
        // whatever lists are held either way, unless the body fails to parse, in which case
        // neither step runs.
        serverConnector.setDataDowmloadListner(result -> {

            try {
                L.e(result);
                JSONObject jResults = new JSONObject(result);
                String code = jResults.getString("Code");
                if ("200".equalsIgnoreCase(code)) {
                    parseSideBarMenu(jResults);
                }
                populateExpandableList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverConnector.execute(AppUtils.AsiaStudentsidemenu);
    }

    /**
     * Reads Payload.menus into drawer headers, their children and dashboard cards in one pass, and
     * an empty or missing menus array keeps the previous lists. Any value that fails to parse,
     * such as a non-numeric action, aborts the whole pass through the catch. The partly filled
     * lists are then left unsaved and the redirect is skipped.
     */
    public void parseSideBarMenu(JSONObject jResults) {
        try {
            if (jResults.has("Payload")) {

                JSONObject jPayload = jResults.getJSONObject("Payload");
                if (jPayload.has("menus")) {
                    JSONArray jMenus = jPayload.getJSONArray("menus");
                    if (jMenus.length() > 0) {
                        headerList = new ArrayList<>();
                        childList = new HashMap<>();
                        gridMenuData = new ArrayList<>();

                        int len = jMenus.length();
                        // Next indexes into AppUtils.dashboardColor and
                        // AppUtils.dashboardCardArray. They advance only for dashboard entries,
                        // not for every menu.
                        int color = 0;
                        int cardArray = 0;
                        for (int i = 0; i < len; i++) {
                            JSONObject jmenu = jMenus.getJSONObject(i);

                            String name = "";
                            String type = "";
                            String dashboard = "";
                            String icon = "";
                            String icon_colored = "";
                            String url = "";
                            String navigation = "";
                            int navigation_order = 0;
                            int dashboard_order = 0;

                            int action = 0;

                            if (jmenu.has("name")) {
                                name = jmenu.getString("name");
                            }
                            if (jmenu.has("type")) {
                                type = jmenu.getString("type");
                            }
                            if (jmenu.has("dashboard")) {
                                dashboard = jmenu.getString("dashboard");
                            }
                            // The action arrives as a string. An empty value leaves 0, a number
                            // becomes the page id used by displayFragment, and anything else
                            // throws and ends the parse.
                            if (jmenu.has("action")) {
                                String actionValue = jmenu.getString("action");
                                if (!"".equalsIgnoreCase(actionValue)) {
                                    action = Integer.parseInt(actionValue);
                                }
                            }
                            if (jmenu.has("icon")) {
                                icon = jmenu.getString("icon");
                            }
                            if (jmenu.has("icon_colored")) {
                                icon_colored = jmenu.getString("icon_colored");
                            }
                            if (jmenu.has("url")) {
                                url = jmenu.getString("url");
                            }
                            if (jmenu.has("navigation")) {
                                navigation = jmenu.getString("navigation");
                            }
                            if (jmenu.has("navigation_order")) {
                                navigation_order = jmenu.getInt("navigation_order");
                            }
                            if (jmenu.has("dashboard_order")) {
                                dashboard_order = jmenu.getInt("dashboard_order");
                            }

                            // Stays null when sub_menus is absent or empty, and that null decides
                            // hasChildren on the header below.
                            List<MenuModelStudent> childModelsList = null;
                            if (jmenu.has("sub_menus")) {
                                JSONArray jSubMenus = jmenu.getJSONArray("sub_menus");
                                if (jSubMenus.length() > 0) {

                                    int len1 = jSubMenus.length();
                                    childModelsList = new ArrayList<>();
                                    for (int j = 0; j < len1; j++) {
                                        JSONObject jSubmenu = jSubMenus.getJSONObject(j);

                                        String childName = "";
                                        String childType = "";
                                        String childDashboard = "";
                                        String childIcon = "";
                                        String childUrl = "";
                                        int childAction = 0;

                                        if (jSubmenu.has("name")) {
                                            childName = jSubmenu.getString("name");
                                        }
                                        if (jSubmenu.has("type")) {
                                            childType = jSubmenu.getString("type");
                                        }
                                        if (jSubmenu.has("dashboard")) {
                                            childDashboard = jSubmenu.getString("dashboard");
                                        }
                                        if (jSubmenu.has("action")) {
                                            String actionValue = jSubmenu.getString("action");
                                            if (!"".equalsIgnoreCase(actionValue)) {
                                                childAction = Integer.parseInt(actionValue);
                                            }
                                        }
                                        if (jSubmenu.has("icon")) {
                                            childIcon = jSubmenu.getString("icon");
                                        }
                                        if (jSubmenu.has("icon_colored")) {
                                            icon_colored = jSubmenu.getString("icon_colored");
                                        }
                                        if (jSubmenu.has("url")) {
                                            childUrl = jSubmenu.getString("url");
                                        }

                                        // Children carry no orders (0, 0), are never groups or
                                        // parents, and have an empty colored icon.
                                        MenuModelStudent child = new MenuModelStudent(childAction, childName, childIcon, "", false, false, childUrl, false, childType, childDashboard, 0, 0);
                                        childModelsList.add(child);
                                    }
                                }
                            }
                            // Only entries flagged "Y" for navigation appear in the drawer. An
                            // entry can be in the drawer, on the dashboard, in both or in neither.
                            if ("Y".equals(navigation)) {
                                MenuModelStudent headerModel = new MenuModelStudent(action, name, icon, icon_colored, true, childModelsList != null, url, false, type, dashboard, navigation_order, dashboard_order);
                                headerList.add(headerModel);
                                // A childless header is still put in the map, with null as its
                                // value, and the child click handler checks for that null before
                                // indexing.
                                if (!headerModel.hasChildren) {
                                    childList.put(headerModel, null);
                                } else {
                                    childList.put(headerModel, childModelsList);
                                }
                            }

                            // Dashboard cards take the colors in turn and wrap back to the first
                            // color after the last. Example with three colors: the first four
                            // dashboard entries get colors 0, 1, 2 and 0.
                            if ("Y".equals(dashboard)) {

                                gridMenuData.add(new GridMenuData(action, name, icon_colored, type, url, AppUtils.dashboardColor.get(color), navigation_order, dashboard_order, AppUtils.dashboardCardArray[cardArray]));
                                color++;
                                cardArray++;
                                if (color == AppUtils.dashboardColor.size()) {
                                    color = 0;
                                }
                            }

                        }
                        // The cards are saved before the listener is notified, so the stored copy
                        // is current even if the notification throws.
                        AppUtils.saveGridMenuToSharedPrefs(this, gridMenuData);
                        dashboardManuListener.updateDashboardMenu(gridMenuData);
                    }
                    // Saved as the raw string whenever menus is present, even when that array is
                    // empty.
                    if (jPayload.has("general_info_links")) {
                        AppUtils.setGeneralInfoList(this, jPayload.getString("general_info_links"));
                    }
                }
            }
            // Reached only for a "200" response. It opens the page deferred from the launching
            // intent now that headerList is filled and titles can be resolved, and the branch
            // called resets redirectTo for every id except Home and unknown ones.
            if (redirectTo != 0) {
                displayFragment(redirectTo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the drawer adapter from the current lists and installs fresh click handlers; it
     * runs after every menu response that parses.
     */
    private void populateExpandableList() {
        try {
            // Sorting uses MenuModelStudent's own ordering. If it throws, the list keeps the
            // server order and the adapter is still built.
            Collections.sort(headerList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        expandableListAdapter = new ExpandableListStudentAdapter(this, headerList, childList);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView v, View s, int groupPosition, long id) {
                // Only groups without children act on a click. Type W opens the URL in the in-app
                // web view, EW hands it to an external viewer, and any other type routes the id
                // through displayFragment. An empty URL does nothing.
                if (headerList.get(groupPosition).isGroup) {
                    if (!headerList.get(groupPosition).hasChildren) {
                        if ("W".equalsIgnoreCase(headerList.get(groupPosition).getType())) {
                            if (!"".equalsIgnoreCase(headerList.get(groupPosition).getUrl())) {
                                WebviewActivity.openPage(HomeActivity.this, headerList.get(groupPosition).getMenuName(), headerList.get(groupPosition).getUrl());
                            }
                        } else if ("EW".equalsIgnoreCase(headerList.get(groupPosition).getType())) {
                            if (!"".equalsIgnoreCase(headerList.get(groupPosition).getUrl())) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(headerList.get(groupPosition).getUrl())));
                            }
                        } else {
                            displayFragment(headerList.get(groupPosition).id);
                        }
                    }
                }

                // Highlights the clicked header and clears every header whose name differs from
                // it, comparing names without regard to case.
                for (int i = 0; i < headerList.size(); i++) {
                    MenuModelStudent model = headerList.get(i);
                    if (headerList.get(groupPosition).getMenuName().equalsIgnoreCase(model.getMenuName())) {
                        headerList.get(groupPosition).setSelected(true);
                    } else {
                        headerList.get(i).setSelected(false);
                    }

                }
                expandableListAdapter.updateData(headerList);
                // Returning false lets the list do its default expand or collapse for parent
                // headers.
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

                // Children are looked up through the header object, and the null check covers
                // childless headers. Types W and EW, and an empty URL, behave as they do for
                // groups.
                if (childList.get(headerList.get(groupPosition)) != null) {
                    MenuModelStudent child = childList.get(headerList.get(groupPosition)).get(childPosition);

                    if ("W".equalsIgnoreCase(child.getType())) {
                        if (!"".equalsIgnoreCase(child.getUrl())) {
                            WebviewActivity.openPage(HomeActivity.this, child.getMenuName(), child.getUrl());
                        }
                    } else if ("EW".equalsIgnoreCase(child.getType())) {
                        if (!"".equalsIgnoreCase(child.getUrl())) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(child.getUrl())));
                        }
                    } else {
                        displayFragment(child.id);
                    }

                }
                return false;
            }
        });

        // After each rebuild the header named Home is highlighted, matched without regard to case.
        menuSelection("Home");
    }


    /**
     * Maps a page id to a fragment or activity. Ids 2, 7, 8, 15 and 19 start activities, 9 fetches
     * document status first, and unknown ids fall back to Home. The drawer is closed and the
     * selection updated in every case.
     */
    public void displayFragment(int viewId) {
        // The title comes from the loaded headers. Before the side menu has loaded, or for an id
        // with no header, it is empty, and that empty string also becomes the fragment tag.
        String title = getTitle(viewId);
        Fragment fr = null;
        if (viewId == 1) {
            // Each visit to Home builds a new fragment and pushes a back stack entry. When online
            // it also requests the side menu and the document status again.
            fr = HomeFragment.newInstance(listner, "Home");
            changeFragment(fr, "Home");
            if (AppUtils.isConnectingToInternet(this)) {
                getAsiaSideMenuList();
                getUploadStatusCall();
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else if (viewId == 2) {
            // Clearing redirectTo keeps parseSideBarMenu from reopening this page after the next
            // menu load.
            redirectTo = 0;
            Intent intent = new Intent(this, YourProfileActivity.class);
            intent.putExtra("isEdit", true);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (viewId == 3) {
            redirectTo = 0;
            fr = MatchUnmatchCoursesFragment.newInstance(title);
            changeFragment(fr, title);
        } else if (viewId == 4) {
            redirectTo = 0;
            fr = MyApplicationFragment.newInstance(title);
            changeFragment(fr, title);
        } else if (viewId == 5) {
            redirectTo = 0;
            // Receives the last DocumentList response, which is empty if the background request
            // started with Home has not answered yet.
            fr = ShortListedFeaturedPerfectFragment.newInstance(title, documentJson);
            changeFragment(fr, title);
        } else if (viewId == 6) {
            redirectTo = 0;
            fr = ReferFragment.newInstance(title);
            changeFragment(fr, title);
        } else if (viewId == 7) {
            redirectTo = 0;
            Intent intent = new Intent(this, CountryToStudyActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (viewId == 8) {
            redirectTo = 0;
            Intent intent = new Intent(this, ReachUsActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (viewId == 15) {
            redirectTo = 0;
            Intent intent = new Intent(this, JobAbroadActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        } else if (viewId == 9) {
            redirectTo = 0;
            // Page 9 has no fragment: it fetches the document status and opens one of two document
            // screens depending on the response.
            getUploadStatus();
        } else if (viewId == 11) {
            redirectTo = 0;
            fr = AsiaEventFragment.newInstance();
            changeFragment(fr, title);
        } else if (viewId == 12) {
            redirectTo = 0;
            fr = GeneralInfoFragment.newInstance(title);
            changeFragment(fr, title);
        } else if (viewId == 13) {
            redirectTo = 0;
            fr = SettingsFragment.newInstance(title);
            changeFragment(fr, title);
        } else if (viewId == 16) {
            redirectTo = 0;
            // Built with a fixed title, though its back stack entry is still tagged with the menu
            // title.
            fr = NotificationsFragment.newInstance("Notifications");
            changeFragment(fr, title);
        } else if (viewId == 10) {
            redirectTo = 0;
            fr = AgentFragment.newInstance();
            changeFragment(fr, title);
        } else if (viewId == 14) {
            redirectTo = 0;
            fr = UniqueCodeFragment.newInstance(title);
            changeFragment(fr, title);
        } else if (viewId == 17) {
            redirectTo = 0;
            fr = MyAgentFragment.newInstance(title);
            changeFragment(fr, title);
        } else if (viewId == 18) {
            redirectTo = 0;
            fr = AsiaScholarshipFragment.newInstance();
            changeFragment(fr, title);
        } else if (viewId == 19) {
            redirectTo = 0;
            startActivity(new Intent(this, RateUsActivity.class));
        } else {
            // Unknown ids show Home without requesting the menu again, and redirectTo is not
            // cleared here.
            fr = HomeFragment.newInstance(listner, "Home");
            title = "Home";
            changeFragment(fr, title);
        }
        // Runs for every id, including those that only start an activity, so the drawer closes and
        // the highlight follows the requested title.
        menuSelection(title);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Replaces the container's fragment and pushes a back stack entry named with the same tag, so
     * the back stack grows by one entry per page shown.
     */
    public void changeFragment(Fragment f, String cszTag) {
        fragmentManager.beginTransaction().replace(R.id.container, f, cszTag).addToBackStack(cszTag).commit();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setUpdateMenuListenser(UpdateDashboardMenu listener) {
        this.dashboardManuListener = listener;
    }

    private HomeFragment.changeNavigation listner = new HomeFragment.changeNavigation() {
        @Override
        public void goToFragment(int fragmentIndex) {

        }
    };

    /**
     * Entry point for fragments through HomeActionListener; it behaves exactly like a drawer
     * selection.
     */
    @Override
    public void displayPage(int viewId) {
        displayFragment(viewId);
    }

    /**
     * Implemented by whatever shows the dashboard grid. It is called after each non-empty menu
     * response, with the cards in server order.
     */
    public interface UpdateDashboardMenu {
        public void updateDashboardMenu(ArrayList<GridMenuData> gridMenuData);
    }

    /**
     * Highlights headers whose name equals the title, ignoring case, and clears the rest, so an
     * empty title clears every named header. Nothing changes until the adapter exists.
     */
    public void menuSelection(String title) {
        try {
            if (null != headerList && null != expandableListAdapter) {
                for (int i = 0; i < headerList.size(); i++) {
                    MenuModelStudent model = headerList.get(i);
                    if (title.equalsIgnoreCase(model.getMenuName())) {
                        model.setSelected(true);
                    } else {
                        headerList.get(i).setSelected(false);
                    }
                }
            }
            if (null != expandableListAdapter) {
                expandableListAdapter.updateData(headerList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the loaded headers by id, and the last match wins; an empty list or no match gives an
     * empty string. Children are not searched, so pages reached only from sub-menus get an empty
     * title.
     */
    public String getTitle(int pos) {
        String title = "";
        try {
            if (headerList != null) {
                if (headerList.size() > 0) {

                    for (int i = 0; i < headerList.size(); i++) {
                        MenuModelStudent model = headerList.get(i);
                        if (pos == model.getId()) {
                            title = model.getMenuName();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Assigned in onCreate and kept public.
     */
    public ActionBarDrawerToggle toggle;

    /**
     * Shows alert with ok and not now options when a newer version of the app is available
     */
    public void showForceUpdateDialog() {
        // Shows a prompt that cannot be cancelled by back or outside touches. OK opens this
        // package's store listing through ACTION_VIEW, and Not Now only closes the prompt. Any
        // exception while building or showing it is swallowed.
        try {

            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(HomeActivity.this);

            alertDialogBuilder.setTitle("New Update Available!");

            // set dialog message
            alertDialogBuilder
                    .setMessage("There is newer version of this application available, click OK to upgrade now.")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent viewIntent =
                                            new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + getPackageName()));
                                    startActivity(viewIntent);
                                    dialog.cancel();

                                }
                            })
                    .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            alertDialogBuilder.show();
        } catch (Exception e) {

        }
    }

    private class CheckVersionUpdatedVersion extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                return Jsoup.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=it")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select(".hAyfc .htlgb")
                        .get(7)
                        .ownText();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            if (onlineVersion != null) {
                if (!"1.3".equalsIgnoreCase(onlineVersion)) {
                    if ("show".equalsIgnoreCase(AppUtils.getAppUpdateDailog(getApplicationContext()))) {
                        showForceUpdateDialog();
                        AppUtils.setAppUpdateDailog(getApplicationContext(), "");
                    }
                }
            }

        }
    }

    /**
     * Background fetch of the document status whenever Home is shown. It only caches the raw body
     * in documentJson for page 5, whatever the response code.
     */
    private void getUploadStatusCall() {
        String param = "";
        try {
            param = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") + "&" +
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(param);
        serverConnector.setDataDowmloadListner(result -> {

            try {
                documentJson = result;
                L.e(result);

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverConnector.execute(AppUtils.DocumentList);
    }

    /**
     * Shows the progress dialog, fetches the document status and opens a screen based on it. The
     * first uploaded document with status true opens UploadDocumentActivity; otherwise
     * YourDocumentActivity opens. Both receive the whole raw response, and any other outcome shows
     * the server's Message.
     */
    private void getUploadStatus() {
        if (progressDialog != null) {
            progressDialog.show();
        }

        String param = "";
        try {
            param = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") + "&" +
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(param);
        serverConnector.setDataDowmloadListner(result -> {

            try {
                documentJson = result;
                L.e(result);
                SystemClock.sleep(500);
                JSONObject jResults = new JSONObject(result);
                String code = jResults.getString("Code");
                if ("200".equalsIgnoreCase(code)) {
                    if (jResults.has("Payload")) {
                        JSONObject jPayload = jResults.getJSONObject("Payload");
                        if (jPayload.has("uploded_documents")) {
                            JSONArray jUplodedDoc = jPayload.getJSONArray("uploded_documents");
                            if (jUplodedDoc.length() > 0) {
                                int len = jUplodedDoc.length();
                                boolean uploadOpened = false;
                                // Example: statuses [false, true, false] open the upload screen at
                                // the second entry and stop the loop. An entry without a status
                                // counts as false.
                                for (int i = 0; i < len; i++) {
                                    JSONObject jDocs = jUplodedDoc.getJSONObject(i);
                                    boolean status = false;
                                    if (jDocs.has("status")) {
                                        status = jDocs.getBoolean("status");
                                        if (status) {
                                            Intent intent = new Intent(HomeActivity.this, UploadDocumentActivity.class);
                                            intent.putExtra("response", result);
                                            startActivity(intent);
                                            uploadOpened = true;
                                            break;
                                        }
                                    }
                                }
                                // Only show the document list when no document is pending upload
                                if (!uploadOpened) {
                                    Intent intent = new Intent(HomeActivity.this, YourDocumentActivity.class);
                                    intent.putExtra("response", result);
                                    startActivity(intent);
                                }
                            } else {
                                // An empty uploaded document list, like a missing key or a non-200
                                // code, shows the server's message instead of a screen.
                                Toast.makeText(HomeActivity.this, jResults.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(HomeActivity.this, jResults.getString("Message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HomeActivity.this, jResults.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HomeActivity.this, jResults.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismissed in finally, so the spinner closes even when parsing, or a missing
                // Message, throws.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        serverConnector.execute(AppUtils.DocumentList);
    }

    /**
     * GET request for agent configuration. On Code 200 it stores Payload.app_agent_id when
     * present, which replaces the agent id that later requests send.
     */
    private void GetAgentDetails() {
        String param = "";
        try {
            param = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") + "&" +
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(param);
        serverConnector.setIsget(true);
        serverConnector.setDataDowmloadListner(result -> {
            try {
                L.e("Agent Details : " + result);
                JSONObject jResults = new JSONObject(result);

                int code = jResults.getInt("Code");
                // Code is read as an int here, while the other responses compare it as the string
                // "200".
                if (code == 200) {

                    String message = jResults.getString("Message");

                    if (jResults.has("Payload")) {
                        JSONObject jPayload = jResults.getJSONObject("Payload");
                        if (jPayload.has("app_agent_id"))
                            AppPreferences.setAgentID(this,jPayload.getString("app_agent_id"));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverConnector.execute("https://agents.example/apknew/rest/agents/sample_agent/configurations.php");
    }


    /**
     * Sends the push token only for a logged-in user. The agent id sent is whatever is stored when
     * the body is built.
     */
    private void sendRegistrationToServer(final String token) {
        if (AppPreferences.isUserLoggedIn(this)) {
            try {
                // sending device token to server
                String param = "";
                try {
                    // The device type is the fixed value A. If any value fails to encode, the body
                    // stays empty and the request is still sent.
                    param =
                            "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") + "&" +
                                    "user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8") + "&" +
                                    "deviceToken" + "=" + URLEncoder.encode(token, "UTF-8") + "&" +
                                    "deviceType=" + URLEncoder.encode("A", "UTF-8") + "&" +
                                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
                    L.e("Token Param: " + param);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ServerConnector serverConnector = new ServerConnector(param);
                serverConnector.setDataDowmloadListner(result -> {
                    try {
                        L.e("Token Response: " + result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                // The response is only logged, and nothing here depends on it.
                serverConnector.execute(AppUtils.UpdateTokenAPI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
