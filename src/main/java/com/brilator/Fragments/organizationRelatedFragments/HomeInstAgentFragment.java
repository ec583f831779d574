/*
 * Runs a home dashboard inside HomeInstAgentActivity: a sliding banner carousel, two grids of
 * dashboard menu tiles, a spinner and dialog for choosing or adding the attending event,
 * business-card and QR scan entry points, and notification and chat badges in the toolbar.
 * onCreateView builds the views and starts ServerConnector requests, whose callbacks fill the
 * shared banner and event lists and then refresh the adapters, text views and AppPreferences. The
 * menu grids read menuPayload from the host activity, so the host must be a HomeInstAgentActivity
 * with that payload set before the view is created. A camera or gallery pick goes through a crop
 * step whose result opens the upload screen, and granted runtime permissions resume the same steps
 * in onRequestPermissionsResult. A Google API client is built with each view, connected in
 * onStart, and once connected stores the current locality in preferences.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Activities.instituteConsultant.UploadBusinessCardDetailActivity;
import com.brilator.Activities.qbChat.DialogsActivity;
import com.brilator.Adapters.EventsMenuAdapter;
import com.brilator.Adapters.SlidingImageAdapter;
import com.brilator.Adapters.b2b.B2BMenuAdapter;
import com.brilator.Adapters.sfadapter.StudentFairMenuAdapter;
import com.brilator.Fragments.ScanStudentQRFragment;
import com.brilator.Fragments.student.AllStudentParticipantsFragment;
import com.brilator.Models.BannerModel;
import com.brilator.Models.MenuModel;
import com.brilator.Models.event.OrgEventResponse;
import com.brilator.Models.event.OrganizationEvent;
import com.brilator.Models.menu.MenuNavigation;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.CirclePageIndicator;
import com.brilator.Utils.MySpinner;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.app.Activity.RESULT_OK;

public class HomeInstAgentFragment extends Fragment
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Holds the host activity's class name, not this fragment's; it is used as the log tag in the
     * spinner listener.
     */
    public static final String TAG = HomeInstAgentActivity.class.getName();
    /**
     * Request code for the camera permission asked for by the web login menu item before it starts
     * the activity's QR scanner.
     */
    public static final int RC_CAMERA_AND_STORAGE_PERMISSION = 5;
    /**
     * Static, so the listener from the most recent newInstance call is shared by every instance of
     * this fragment and outlives any one of them.
     */
    private static changeNavigation navigationChangeListener;
    /**
     * Kept across view recreation because it is an instance field; setUpView only fetches banners
     * again while this list is empty.
     */
    private final ArrayList<BannerModel> imageBannerArrayList = new ArrayList<>();
    /**
     * Spinner data: index 0 is always the "Select Event" placeholder that getEventsTask inserts,
     * followed by the server's events.
     */
    private final ArrayList<OrganizationEvent> eventsArrayList = new ArrayList<>();
    /**
     * End date of a new attending event in yyyy-MM-dd form, written by the date picker and read
     * when the add-event dialog's OK button is pressed.
     */
    private String dateEventEnd = "";
    /**
     * Dashboard tiles from menuPayload.getMenus(); the list instance is handed to
     * EventsMenuAdapter, so it is cleared and refilled in place, never replaced.
     */
    private final ArrayList<MenuModel> eventMenuList = new ArrayList<>();
    /**
     * Student-fair dashboard tiles from menuPayload.getStudentmenus(), owned by
     * StudentFairMenuAdapter in the same in-place way.
     */
    private final ArrayList<MenuModel> sfEventMenuList = new ArrayList<>();
    /**
     * Provides the entry point to Google Play services.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Represents a geographical location.
     */
    private Location mLastLocation;
    private FragmentManager fragmentManager;
    /**
     * Drives the banner auto-scroll; onPause cancels it, and setBanner creates a new one each time
     * it runs.
     */
    private Timer swipeTimer;
    private TextView tv_event, tv_attendingEvent, tv_eventName, tv_isAttendingEvent;
    private TextView tv_unread_chat_count;
    /**
     * The add-event dialog, created once on first use and then reused, so its fields keep whatever
     * was typed last time.
     */
    private AlertDialog dateDialogBuilder;
    /**
     * Set in onAttach; restoreActionbar and the menu adapters use it before getContext would be
     * needed.
     */
    private Context context;
    private RelativeLayout relPage, rl_attendingEvent;
    /**
     * Static banner size computed in onCreate and applied to the pager container in setUpView;
     * shared by all instances.
     */
    private static int width;
    private static int height;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    /**
     * Static carousel state: the index to show next and the page count, both reset by setBanner.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    /**
     * Set once a banner request succeeds, so onResume can rebuild the carousel from the cached
     * list without another request.
     */
    private boolean bannerFetched;
    /**
     * Created in onCreate on the main thread, so runnables posted from the Timer thread touch the
     * ViewPager on the UI thread.
     */
    private Handler handler;
    private ProgressBar banner_progress;
    private MySpinner spnrUpcomingEvents;
    private EventsMenuAdapter eventMenuAdapter;
    private StudentFairMenuAdapter studentFairMenuAdapter;
    private RecyclerView rvEvents, rvSFEvents;
    private TextView tv_notification_count;
    /** The last unread count the server gave; the menu shows it once it is made. */
    private String notificationCount;
    private ImageView iv_editEvent;
    private CardView cv_scanBusinessCard, cv_scanQRCode;
    TextView tv_SF_event;
    /**
     * Refreshes the unread chat count when a local broadcast with the action "update chat dialog"
     * arrives; registered in setUpView and removed in onDestroyView.
     */
    private final BroadcastReceiver receiverForDialogUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, but the check also skips a null
            // intent.
            if (intent != null && intent.getAction().equals("update chat dialog")) {
                getAllUnreadQBChatMessage();
            }
        }
    };
    /**
     * Menu click listener
     */
    private final EventsMenuAdapter.IOnItemClickListener iClickListener = new EventsMenuAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(View v, final MenuModel listItem, int pos) {
            if (listItem != null) {
                // Type "W" tiles open their URL in a browser and do nothing when the URL is empty;
                // every other type is routed by its action code.
                if (listItem.getMenuType().equalsIgnoreCase("W")) {
                    if (!TextUtils.isEmpty(listItem.getUrl()))
                        AppUtils.openLinkInWeb(listItem.getUrl());
                } else {
                    // The event id comes from the host activity's current menu payload, so each
                    // opened screen is scoped to that event.
                    String event_id = ((HomeInstAgentActivity) getActivity()).menuPayload.getEvent_id();
                    // Each action code replaces the container with a new screen and adds it to the
                    // back stack under its TAG; an unknown code does nothing.
                    switch (listItem.getAction()) {
                        case "1":   // View Received sent'
                            fragmentManager.beginTransaction().replace(R.id.container, ViewParticipantsAllReceivedSentFragment.newInstance(event_id), ViewParticipantsAllReceivedSentFragment.TAG).addToBackStack(ViewParticipantsAllReceivedSentFragment.TAG).commit();
                            break;
                        case "2":   // My Schedule
                            fragmentManager.beginTransaction().replace(R.id.container, MyScheduleFragment.newInstance(event_id), MyScheduleFragment.TAG).addToBackStack(MyScheduleFragment.TAG).commit();
                            break;
                        case "3":   // Meeting Report
                            fragmentManager.beginTransaction().replace(R.id.container, MeetingReportFragment.newInstance(event_id), MeetingReportFragment.TAG).addToBackStack(MeetingReportFragment.TAG).commit();
                            break;
                        case "4":   // Participants of all events
                            fragmentManager.beginTransaction().replace(R.id.container, ParticipantsAllEventsFragment.newInstance(event_id, 0), ParticipantsAllEventsFragment.TAG).addToBackStack(ParticipantsAllEventsFragment.TAG).commit();
                            break;
                    }
                }
            }
        }
    };
    /**
     * Same routing as iClickListener, with one extra action for the student-fair grid.
     */
    private final StudentFairMenuAdapter.IOnItemClickListener isfClickListener = new StudentFairMenuAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(View v, final MenuModel listItem, int pos) {
            if (listItem != null) {
                if (listItem.getMenuType().equalsIgnoreCase("W")) {
                    if (!TextUtils.isEmpty(listItem.getUrl()))
                        AppUtils.openLinkInWeb(listItem.getUrl());
                } else {
                    String event_id = ((HomeInstAgentActivity) getActivity()).menuPayload.getEvent_id();
                    // Code "5" exists only in this listener; the other two listeners ignore it.
                    switch (listItem.getAction()) {
                        case "1":   // View Received sent'
                            fragmentManager.beginTransaction().replace(R.id.container, ViewParticipantsAllReceivedSentFragment.newInstance(event_id), ViewParticipantsAllReceivedSentFragment.TAG).addToBackStack(ViewParticipantsAllReceivedSentFragment.TAG).commit();
                            break;
                        case "2":   // My Schedule
                            fragmentManager.beginTransaction().replace(R.id.container, MyScheduleFragment.newInstance(event_id), MyScheduleFragment.TAG).addToBackStack(MyScheduleFragment.TAG).commit();
                            break;
                        case "3":   // Meeting Report
                            fragmentManager.beginTransaction().replace(R.id.container, MeetingReportFragment.newInstance(event_id), MeetingReportFragment.TAG).addToBackStack(MeetingReportFragment.TAG).commit();
                            break;
                        case "4":   // Participants of all events
                            fragmentManager.beginTransaction().replace(R.id.container, ParticipantsAllEventsFragment.newInstance(event_id, 0), ParticipantsAllEventsFragment.TAG).addToBackStack(ParticipantsAllEventsFragment.TAG).commit();
                            break;
                        case "5":   // Student Participants for Student fair
                            fragmentManager.beginTransaction().replace(R.id.container, AllStudentParticipantsFragment.newInstance(event_id), AllStudentParticipantsFragment.TAG).addToBackStack(AllStudentParticipantsFragment.TAG).commit();
                            break;
                    }
                }
            }
        }
    };
    /**
     * B2B variant of the tile routing, with the same four action codes as iClickListener.
     */
    private final B2BMenuAdapter.IOnItemClickListener ib2bClickListener = new B2BMenuAdapter.IOnItemClickListener() {
        @Override
        public void onItemClick(View v, final MenuModel listItem, int pos) {
            if (listItem != null) {
                if (listItem.getMenuType().equalsIgnoreCase("W")) {
                    if (!TextUtils.isEmpty(listItem.getUrl()))
                        AppUtils.openLinkInWeb(listItem.getUrl());
                } else {
                    String event_id = ((HomeInstAgentActivity) getActivity()).menuPayload.getEvent_id();
                    switch (listItem.getAction()) {
                        case "1":   // View Received sent'
                            fragmentManager.beginTransaction().replace(R.id.container, ViewParticipantsAllReceivedSentFragment.newInstance(event_id), ViewParticipantsAllReceivedSentFragment.TAG).addToBackStack(ViewParticipantsAllReceivedSentFragment.TAG).commit();
                            break;
                        case "2":   // My Schedule
                            fragmentManager.beginTransaction().replace(R.id.container, MyScheduleFragment.newInstance(event_id), MyScheduleFragment.TAG).addToBackStack(MyScheduleFragment.TAG).commit();
                            break;
                        case "3":   // Meeting Report
                            fragmentManager.beginTransaction().replace(R.id.container, MeetingReportFragment.newInstance(event_id), MeetingReportFragment.TAG).addToBackStack(MeetingReportFragment.TAG).commit();
                            break;
                        case "4":   // Participants of all events
                            fragmentManager.beginTransaction().replace(R.id.container, ParticipantsAllEventsFragment.newInstance(event_id, 0), ParticipantsAllEventsFragment.TAG).addToBackStack(ParticipantsAllEventsFragment.TAG).commit();
                            break;
                    }
                }
            }
        }
    };

    public HomeInstAgentFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the listener in the static field before creating the fragment, so the listener is not
     * saved in arguments and is not restored if the system recreates the fragment.
     */
    public static HomeInstAgentFragment newInstance(changeNavigation listener) {
        navigationChangeListener = listener;
        return new HomeInstAgentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        // Banner height keeps a 2.2:1 width to height ratio; for a 1080 px wide screen, 1080 / 2.2
        // = 490.9, truncated to 490 px.
        height = (int) (displaymetrics.widthPixels / 2.2);
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_inst_agent, container, false);
        // Runs on every view creation, so returning to this fragment from the back stack resets
        // the title and drawer icon that other screens may have changed.
        restoreActionbar();
        setUpView(view);

        // First we need to check availability of play services
        if (checkPlayServices()) {
            // The client is only built when Play services are usable; otherwise it stays null, and
            // onStart and onDestroyView skip it.
            buildGoogleApiClient();
        }
        // Both requests below need the network; without it only a toast is shown, and the spinner
        // and attending event text keep their layout defaults.
        if (AppUtils.isConnectingToInternet(getContext())) {
            getEventsTask();  // load upcoming events
            // Fills the attending event label from preferences right away, without waiting for the
            // server.
            setCurrentEvent();

        } else
            AppUtils.showToastShort(getContext(), "No internet connection");
        return view;
    }

    /**
     * A null or blank stored name shows the "Select Event" prompt; any other stored name is shown
     * as it is.
     */
    public void setCurrentEvent() {
        if (AppPreferences.getAttendingEvent(getActivity()) == null || AppPreferences.getAttendingEvent(getActivity()).trim().isEmpty())
            tv_attendingEvent.setText("Select Event");
        else
            tv_attendingEvent.setText(AppPreferences.getAttendingEvent(getActivity()));
    }

    /**
     * Binds all views, wires click listeners, builds the two menu grids, then fills them from the
     * activity payload and registers the chat broadcast receiver.
     */
    public void setUpView(View view) {

        relPage = view.findViewById(R.id.relPager);
        // Uses the static width and height from onCreate, so the pager container matches the 2.2:1
        // banner ratio.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        relPage.setLayoutParams(params);
        viewPager = view.findViewById(R.id.pager);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        indicator = view.findViewById(R.id.indicator);
        banner_progress = view.findViewById(R.id.banner_progress);
        final float density = getResources().getDisplayMetrics().density;
        // Converts a 5 dp radius to pixels; at density 3 the dots get a 15 px radius.
        indicator.setRadius(5 * density);
        spnrUpcomingEvents = view.findViewById(R.id.spnr_upcoming_events);
        cv_scanBusinessCard = view.findViewById(R.id.cv_scanBusinessCard);
        cv_scanBusinessCard.setOnClickListener(this);
        cv_scanQRCode = view.findViewById(R.id.cv_scanQRCode);
        cv_scanQRCode.setOnClickListener(this);

        tv_event = view.findViewById(R.id.tv_event);
        tv_attendingEvent = view.findViewById(R.id.tv_attendingEvent);
        rl_attendingEvent = view.findViewById(R.id.rl_attendingEvent);
        tv_eventName = view.findViewById(R.id.tv_eventName);
        tv_isAttendingEvent = view.findViewById(R.id.tv_isAttendingEvent);
        tv_isAttendingEvent.setOnClickListener(this);
        iv_editEvent = view.findViewById(R.id.iv_editEvent);
        iv_editEvent.setOnClickListener(this);
        // The fragment's own manager, so the replace calls below swap this fragment out of
        // R.id.container and back-stack entries return to it.
        fragmentManager = getFragmentManager();

        //get banner data from server
        if (AppUtils.checkInternetConnection(getContext()) && imageBannerArrayList.size() <= 0) {
            // A non-empty list means banners were already loaded for this instance, and onResume
            // shows them from the cache.
            getBanners();
        }

        // Main events menu adapter
        rvEvents = view.findViewById(R.id.rvEvents);
        // Starts at two columns; updateEventMenu switches to one column when the payload holds a
        // single menu.
        rvEvents.setLayoutManager(new GridLayoutManager(getContext(), 2));
        eventMenuAdapter = new EventsMenuAdapter(context, eventMenuList, iClickListener);
        rvEvents.setAdapter(eventMenuAdapter);
        // Lets the grid scroll with its parent instead of scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(rvEvents, false);

        // Student Fair adapter
        tv_SF_event = view.findViewById(R.id.tv_SF_event);
        rvSFEvents = view.findViewById(R.id.rvSFEvents);
        rvSFEvents.setLayoutManager(new GridLayoutManager(getContext(), 2));
        studentFairMenuAdapter = new StudentFairMenuAdapter(context, sfEventMenuList, isfClickListener);
        rvSFEvents.setAdapter(studentFairMenuAdapter);
        ViewCompat.setNestedScrollingEnabled(rvSFEvents, false);

        // Must run after both adapters exist, since it notifies them and swaps their layout
        // managers.
        updateEventMenu();          // Update all events menu

        // Asks for the unread chat count when the view is created; the broadcast receiver requests
        // it again on later updates.
        getAllUnreadQBChatMessage();

        // get broadcast receiver to update dialog toolbar
        registerBroadcastForDialogUpdate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items added by the activity or earlier fragments, so the notification menu is not
        // inflated twice.
        menu.clear();
        inflater.inflate(R.menu.notification, menu);

        final MenuItem menuChatItem = menu.findItem(R.id.action_chat);
        View actionChatView = menuChatItem.getActionView();

        final MenuItem menuNotificationItem = menu.findItem(R.id.action_notification);
        View actionNotificationView = menuNotificationItem.getActionView();

        final MenuItem menuWebLogin = menu.findItem(R.id.action_web_login);

        // The badge views exist only after the menu is inflated. A count that arrived earlier is
        // kept and shown now.
        tv_unread_chat_count = actionChatView.findViewById(R.id.tv_unread_chat_count);
        tv_notification_count = actionNotificationView.findViewById(R.id.tv_notification_count);
        // Replays the last count stored by setNotificationCount, which may have arrived before the
        // badge views existed.
        setNotificationCount(notificationCount);

        actionChatView.setOnClickListener(view -> {
            // Chat opens only when a chat id is stored in preferences; otherwise the tap does
            // nothing.
            if (!TextUtils.isEmpty(AppPreferences.getQbId(getContext())))
                DialogsActivity.start(getContext());
        });

        actionNotificationView.setOnClickListener(view -> {
            // Opens the notification list over this fragment, with a back-stack entry so Back
            // returns here.
            fragmentManager.beginTransaction().replace(R.id.container, NotificationAgentFragment.newInstance(), NotificationAgentFragment.TAG).addToBackStack(NotificationAgentFragment.TAG).commit();
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Web login needs the camera; without it only the permission request is made, and the scan
        // does not start here.
        if (id == R.id.action_web_login) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_CAMERA_AND_STORAGE_PERMISSION);
            } else {
                ((HomeInstAgentActivity) getActivity()).performQrScanner();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the count even when no badge exists yet or the value is null, so onCreateOptionsMenu
     * can show it later.
     */
    private void setNotificationCount(String notification_count) {
        notificationCount = notification_count;
        if (tv_notification_count != null && notification_count != null) {
            // A count of "0" hides the badge; any other non-null text, even non-numeric, is shown
            // as is.
            if (notification_count.equalsIgnoreCase("0")) {
                tv_notification_count.setVisibility(View.GONE);
                tv_notification_count.setText(notification_count);
            } else {
                tv_notification_count.setVisibility(View.VISIBLE);
                tv_notification_count.setText(notification_count);
            }
        }

    }

    /**
     * Null and zero both hide the badge and clear its text; any other number, negative ones
     * included, is shown.
     */
    private void setChatUnreadNotificationCount(Integer chatCount) {
        if (tv_unread_chat_count != null) {
            if (chatCount != null && chatCount != 0) {
                tv_unread_chat_count.setVisibility(View.VISIBLE);
                tv_unread_chat_count.setText("" + chatCount);
            } else {
                tv_unread_chat_count.setVisibility(View.GONE);
                tv_unread_chat_count.setText("");
            }
        }
    }

    private void getAllUnreadQBChatMessage() {
        if (!AppUtils.isConnectingToInternet(getContext())) {
            return;
        }
    }

    /**
     * Fills the dashboard menu lists from the activity's menu payload
     */
    public void updateEventMenu() {
        try {
            // Casts the host to HomeInstAgentActivity; any other host throws, and the catch below
            // stops the whole update.
            ArrayList<MenuNavigation> arrayList = ((HomeInstAgentActivity) getActivity()).menuPayload.getMenus();
            ArrayList<MenuNavigation> arrayStudentList = ((HomeInstAgentActivity) getActivity()).menuPayload.getStudentmenus();

            // When the payload has no main menus the header is hidden and both lists keep their
            // old contents, the student list included.
            if (arrayList == null) {
                tv_event.setVisibility(View.GONE);
            } else {
                tv_event.setVisibility(View.VISIBLE);
                eventMenuList.clear();
                sfEventMenuList.clear();

                // The column count follows the size of the full payload list, before the dashboard
                // filter; three menus with only one marked "Y" still give two columns.
                if (arrayList != null && arrayList.size() == 1)
                    rvEvents.setLayoutManager(new GridLayoutManager(getContext(), 1));
                else
                    rvEvents.setLayoutManager(new GridLayoutManager(getContext(), 2));

                if (arrayStudentList != null && arrayStudentList.size() == 1)
                    rvSFEvents.setLayoutManager(new GridLayoutManager(getContext(), 1));
                else
                    rvSFEvents.setLayoutManager(new GridLayoutManager(getContext(), 2));

                if (arrayList != null && arrayList.size() > 0) {
                    for (MenuNavigation menu : arrayList) {
                        // Only entries flagged "Y" (case-insensitive) for the dashboard become
                        // tiles; a null flag throws and ends the update through the catch.
                        if (menu.getDashboard().equalsIgnoreCase("Y")) {
                            MenuModel menuModel = new MenuModel(-1, menu.getIcon(), menu.getName().trim(), menu.getType(), menu.getAction(), false, false, menu.getUrl());
                            eventMenuList.add(menuModel);
                        }
                    }
                }

                if (arrayStudentList != null && arrayStudentList.size() > 0) {
                    for (MenuNavigation menu : arrayStudentList) {
                        if (menu.getDashboard().equalsIgnoreCase("Y")) {
                            MenuModel menuModel = new MenuModel(-1, menu.getIcon(), menu.getName().trim(), menu.getType(), menu.getAction(), false, false, menu.getUrl());
                            sfEventMenuList.add(menuModel);
                        }
                    }
                }

                // The student-fair header shows only when at least one student tile survived the
                // filter.
                if (sfEventMenuList.size() > 0) {
                    tv_SF_event.setVisibility(View.VISIBLE);
                } else {
                    tv_SF_event.setVisibility(View.GONE);
                }
                // Both adapters are notified only on this path; when the main menu list is null
                // they keep their old data.
                eventMenuAdapter.notifyDataSetChanged();
                studentFairMenuAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            // Any failure leaves the lists possibly part filled and the adapters not notified of
            // the change.
            e.printStackTrace();
        }
    }

    /**
     * Set Event Spinner
     */
    private void setEventSpinnerAdapter() {

        // The adapter wraps eventsArrayList itself, so later changes to that list show only after
        // the adapter is notified or replaced.
        ArrayAdapter<OrganizationEvent> adapter = new ArrayAdapter<>(getContext(),
                R.layout.text_black, eventsArrayList);

        adapter.setDropDownViewResource(R.layout.item_spinner_layout_text_black);
        spnrUpcomingEvents.setAdapter(adapter);

        spnrUpcomingEvents.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the "Select Event" placeholder, so selecting it, including any
                // selection made when the adapter is set, sends nothing.
                if (position > 0) {
                    OrganizationEvent selectedEvent = eventsArrayList.get(position);
                    // An event named "Other", in any case, opens the add-event dialog instead of
                    // asking the server to switch events.
                    if (selectedEvent.getEvent_name().equalsIgnoreCase("Other")) {
                        addEventDialog();
                    } else {
                        if (AppUtils.isConnectingToInternet(getContext()))
                            changeEventTask(selectedEvent.getEvent_name(), selectedEvent.getEvent_id());
                        else
                            AppUtils.showToastShort(getContext(), "Please check your internet Connection");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AppLogger.logD(TAG, "onNothingSelected");
            }
        });
    }

    /**
     * Add Attending Event Dialog
     */
    private void addEventDialog() {
        // Built only on first use; later calls just show the same dialog again.
        if (dateDialogBuilder == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
            View alertDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_attending_event, null);

            final EditText et_eventName = alertDialogView.findViewById(R.id.et_eventName);
            final TextView tv_endDate = alertDialogView.findViewById(R.id.tv_endDate);
            Button btn_ok = alertDialogView.findViewById(R.id.btn_ok);
            Button btn_cancel = alertDialogView.findViewById(R.id.btn_cancel);

            alertDialog.setView(alertDialogView);
            // Created before the listeners are set, because the OK and Cancel lambdas dismiss this
            // field.
            dateDialogBuilder = alertDialog.create();

            tv_endDate.setOnClickListener(view -> {
                openDatePickerDialog(tv_endDate);
            });

            btn_ok.setOnClickListener((view) -> {

                        // Blank or whitespace-only names are rejected and the dialog stays open.
                        if (et_eventName.getText().toString().trim().isEmpty()) {
                            AppUtils.showToastShort(getContext(), "Please enter event name");
                            return;
                        }
                        // Checks the shown text, while the request sends dateEventEnd, the
                        // converted form written by the picker.
                        if (tv_endDate.getText().toString().trim().isEmpty()) {
                            AppUtils.showToastShort(getContext(), "Please select end date");
                            return;
                        }

                        // The name is sent trimmed, with the end date in the yyyy-MM-dd form the
                        // server expects.
                        if (AppUtils.isConnectingToInternet(getContext()))
                            addAttendingEventTask(et_eventName.getText().toString().trim(), dateEventEnd);
                        else
                            AppUtils.showToastShort(getContext(), "Please check your internet Connection");

                        // The dialog closes after a request starts and also when there is no
                        // connection, but not when validation fails.
                        dateDialogBuilder.dismiss();
                    }
            );

            btn_cancel.setOnClickListener((view) -> {
                dateDialogBuilder.dismiss();
            });
        }
        dateDialogBuilder.show();
    }

    /**
     * Open date picker dialog
     */
    private void openDatePickerDialog(final TextView textView) {

        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        //Displaying datepicker
        DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), (datepicker, selectedYear, selectedMonth, selectedDay) -> {
            // Starts from the current time and replaces only year, month and day, so the time of
            // day is kept but is dropped by the format below.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

            //Formatting date
            String dateFormat = "dd/MM/yyyy";
            // The shown text uses day/month/year, which AppUtils.dateFormat then reorders into
            // yyyy-MM-dd for dateEventEnd.
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            try {
                String SelectedDate = format.format(calendar.getTime());
                textView.setText(SelectedDate);
            } catch (Exception ex) {
                ex.printStackTrace();
                textView.setText(selectedDay + "/" + selectedMonth + "/" + selectedYear);
            }
            // Set date as per server expect
            dateEventEnd = AppUtils.dateFormat(textView.getText().toString().trim(), "dd/MM/yyyy", "yyyy-MM-dd");

        }, mYear, mMonth, mDay);
        // to disable previous date selection
        mDatePicker.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        mDatePicker.show();
    }

    /**
     * Fragment life cycle methods
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so restoreActionbar and the adapters can use the host before getContext is needed.
        this.context = context;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connect the client.
        if (mGoogleApiClient != null) {
            // Connecting starts the path to onConnected, which reads the last location.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onPause cancels the timer, so the carousel is rebuilt here from the cached list; before
        // the first successful fetch nothing happens.
        if (bannerFetched) {
            if (banner_progress != null) {
                banner_progress.setVisibility(View.GONE);
            }
            setBanner(imageBannerArrayList);
        }
        // Runs the Play services check again on every resume, which can show its error dialog
        // again; the result is not used here.
        checkPlayServices();
    }

    private void restoreActionbar() {
        // Requires the host to be an AppCompatActivity with a support action bar and the
        // HomeInstAgentActivity drawer toggle.
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Home");
        ((HomeInstAgentActivity) context).toggle.setDrawerIndicatorEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Both the edit icon and the attending label open the same add-event dialog.
        switch (view.getId()) {
            case R.id.iv_editEvent:
                addEventDialog();
                break;
            case R.id.tv_isAttendingEvent:
                addEventDialog();
                break;
            case R.id.cv_scanBusinessCard: {
                // Business card scanning needs storage permission first; once granted,
                // onRequestPermissionsResult opens the picker.
                if (checkStoragePermission()) {
                    pickImageOptionDialog();
                } else {
                    requestStoragePermission();
                }
            }
            break;
            case R.id.cv_scanQRCode: {
                // QR scanning replaces this fragment in the container with a back-stack entry.
                fragmentManager.beginTransaction().replace(R.id.container, ScanStudentQRFragment.newInstance(), ScanStudentQRFragment.TAG).addToBackStack(ScanStudentQRFragment.TAG).commit();
            }
        }
    }

    /**
     * Remembers where the camera writes its photo, because the camera result does not carry that
     * URI back.
     */
    private Uri cameraImageFileUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 1001 is the camera intent from openCameraIntent and 1002 is the gallery pick
            // from pickImageOptionDialog.
            if (requestCode == 1001) {  //call camera
                try {
                    // Crops the file the camera wrote to, using the URI saved before the camera
                    // started.
                    startImageCropping(cameraImageFileUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == 1002) {
                // A successful gallery result without data has no image, so nothing happens.
                if (data == null) {
                    return;
                }

                //if from gallery
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                // A file uri or a provider without the data column gives no cursor or no column;
                // the crop reads the uri itself.
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0 && cursor.getCount() > 0)
                        cursor.getString(columnIndex);
                    cursor.close();
                }

                // Cropping starts from the picked content URI whatever the cursor step found.
                startImageCropping(selectedImage);
            }
        }

        // Checked outside the RESULT_OK block, because a crop error arrives with its own result
        // code.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                Intent intent = new Intent(getActivity(), UploadBusinessCardDetailActivity.class);
                // The next screen gets a file path, not a URI, taken from the cropped image's URI.
                intent.putExtra("image path", resultUri.getPath());
                startActivity(intent);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    private void startImageCropping(Uri uri) {
        // Passing this fragment sends the crop result to this fragment's onActivityResult rather
        // than the activity's.
        CropImage.activity(uri).start(getContext(), this);
    }

    /**
     * Pick images either from gallery/camera
     */
    private void pickImageOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the message show for the Alert time
        builder.setMessage("Please select option");

        builder.setPositiveButton("Gallery", (dialog, which) -> {
            // The gallery pick returns with request code 1002, which onActivityResult routes to
            // cropping.
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1002);
            dialog.dismiss();
        });

        builder.setNeutralButton("Cancel", (dialog, id) -> {
            dialog.dismiss();
        });

        builder.setNegativeButton("Camera", (dialog, id) -> {
            // The camera needs its own permission on top of the storage one; when granted it later
            // resumes through request code 1012.
            if (checkCameraPermission()) {
                openCameraIntent();

            } else {
                requestCameraPermission();
            }
            dialog.dismiss();
        });
        builder.show();
    }

    private void openCameraIntent() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Continues only when some app can handle image capture; otherwise the tap does nothing.
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go

            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is shared through a FileProvider content URI, and the URI is kept in
                // cameraImageFileUri for the result step.
                cameraImageFileUri = FileProvider.getUriForFile(getContext(), "com.unicaa.fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageFileUri);
                // Request code 1001 routes the result to cropping in onActivityResult.
                startActivityForResult(cameraIntent, 1001);
            }
        }
    }

    private boolean checkStoragePermission() {
        // Only write storage is checked; it guards the business-card flow in onClick.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the storage permission, or points the user to the App Settings
     * when a rationale should be shown.
     */
    private void requestStoragePermission() {
        // When a rationale is due the user is sent to App Settings instead of being asked again;
        // otherwise the system request uses code 1003.
        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppUtils.openSettingIntentDialog(getContext(), "External Storage permission allows us to do store images. Please allow this permission in App Settings.");
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1003);
        }
    }

    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests the camera permission, or points the user to the App Settings
     * when a rationale should be shown.
     */
    private void requestCameraPermission() {
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            AppUtils.openSettingIntentDialog(getContext(), "Camera permission is required.Please allow this permission in App Settings.");
        } else {
            // Request code 1012 resumes with openCameraIntent once granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1012);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result means the request was cancelled
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Each code resumes the step that asked for it: 1003 the image picker, 1012 the camera,
        // 1014 the location lookup; denials do nothing.
        if ((requestCode == 1003) && granted) {
            pickImageOptionDialog();
        } else if ((requestCode == 1012) && granted) {
            openCameraIntent();
        } else if ((requestCode == 1014) && granted) {
            displayLocation();
        }
    }

    /**
     * Get banners for the app
     */
    private void getBanners() {

        String url_parameters = "";
        try {
            // The user id and type are URL-encoded; if building them throws, the request goes out
            // without parameters.
            url_parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getContext()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(url_parameters);

        serverConnector.setDataDowmloadListner(response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int respCode = jsonObject.getInt("Code");
                if (respCode == 200) {
                    // Set only on code 200, so failed or malformed responses leave onResume
                    // without a cached carousel to rebuild.
                    bannerFetched = true;
                    JSONArray payloadArray = jsonObject.getJSONArray("Payload");
                    // The list is cleared only once a successful response has been parsed, so a
                    // failed request keeps the old banners.
                    imageBannerArrayList.clear();
                    for (int k = 0; k < payloadArray.length(); k++) {
                        JSONObject payloadObject = (JSONObject) payloadArray.get(k);
                        BannerModel bannerModel = new BannerModel();
                        bannerModel.setBanner_url(payloadObject.getString("banner_url"));
                        bannerModel.setLink_url(payloadObject.getString("link_url"));
                        imageBannerArrayList.add(bannerModel);
                    }
                    setBanner(imageBannerArrayList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The progress spinner is hidden on every outcome, including parse failures.
                banner_progress.setVisibility(View.GONE);
            }
        });
        serverConnector.execute(AppUtils.GetBannersUrl);
    }

    /**
     * An empty or null list leaves the pager as it is, with no adapter and no timer.
     */
    private void setBanner(final ArrayList<BannerModel> imageArrayList) {
        if (imageArrayList != null && imageArrayList.size() > 0) {
            // A new adapter is set on each call, so each onResume rebuilds the carousel from the
            // cached list.
            viewPager.setAdapter(new SlidingImageAdapter(getActivity(), imageArrayList));
            indicator.setViewPager(viewPager);
            NUM_PAGES = imageArrayList.size();
            currentPage = 0;
            // Auto start of viewpager
            final Runnable Update = () -> {
                // Wraps to the first page after the last; with 3 banners the pages shown are 0, 1,
                // 2, 0, 1, 2 and so on.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Post-increment shows the current index and then moves to the next one.
                viewPager.setCurrentItem(currentPage++, true);
            };
            swipeTimer = new Timer();

            // First scroll after 2 seconds, then one every 3 seconds; the Timer thread only posts
            // to the main-thread handler.
            swipeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 2000, 3000);

        }
    }

    @Override
    public void onPause() {
        // Stops the background timer so it does not keep posting page changes while the fragment
        // is paused.
        if (swipeTimer != null)
            swipeTimer.cancel();
        super.onPause();
    }

    /**
     * Add atteding event for selected organization
     *
     * @param eventName event name
     * @param endDate   end date of event
     */
    private void addAttendingEventTask(final String eventName, final String endDate) {
        // A modal progress dialog that a tap outside cannot cancel, dismissed in the callback's
        // finally block.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        String url_parameters = "";
        try {
            url_parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")
                    + "&name=" + URLEncoder.encode(eventName, "UTF-8")
                    + "&end_date=" + URLEncoder.encode(endDate, "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getContext()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(url_parameters);
        serverConnector.setDataDowmloadListner(response -> {

            // The fragment may have been detached by the time the response arrives; in that case
            // nothing is updated and the progress dialog is not dismissed.
            if (getContext() == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                int respCode = jsonObject.getInt("Code");
                String respMessage = jsonObject.getString("Message");
                if (respCode == 200) {  //success case
                    // On success the new name becomes the attending event in preferences and in
                    // both labels; on failure the server's message is shown.
                    AppPreferences.setAttendingEvent(getContext(), eventName);
                    tv_attendingEvent.setText(eventName);
                    tv_eventName.setText(AppPreferences.getAttendingEvent(getContext()));
                } else {
                    AppUtils.showToastLong(getContext(), respMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog.dismiss();
            }
        });
        serverConnector.execute(AppUtils.AddAttendingEventAPI);
    }

    /**
     * Change current attending event
     *
     * @param eventName name of event
     * @param eventID   id of event
     */
    private void changeEventTask(final String eventName, final String eventID) {
        // Same request and dialog pattern as addAttendingEventTask, but it switches to an existing
        // event by id.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        String url_parameters = "";
        try {
            url_parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")
                    + "&name=" + URLEncoder.encode(eventName, "UTF-8")
                    + "&event_id=" + URLEncoder.encode(eventID, "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getContext()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(url_parameters);
        serverConnector.setDataDowmloadListner(response -> {

            L.e("Change Event Response : " + response);
            if (getContext() == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                int respCode = jsonObject.getInt("Code");
                String respMessage = jsonObject.getString("Message");
                if (respCode == 200) {  //success case
                    // Saves the event id along with its name, then asks the host activity to fetch
                    // the current mandatory event id again.
                    AppPreferences.setMandatoryEventId(getActivity(), eventID);
                    AppPreferences.setAttendingEvent(getContext(), eventName);
                    tv_attendingEvent.setText(eventName);
                    tv_eventName.setText(AppPreferences.getAttendingEvent(getContext()));
                    ((HomeInstAgentActivity) getActivity()).GetMandatoryEventIdTask();    // To get current event id
                } else {
                    AppUtils.showToastLong(getContext(), respMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                progressDialog.dismiss();
            }
        });
        serverConnector.execute(AppUtils.ChangeAttendingEventAPI);
    }

    /**
     * Get current attending event details
     */
    private void getMyAttendingEventTask() {
        // Fetches the server's view of the attending event and keeps preferences and the label in
        // step with it.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait");
        progressDialog.show();

        String url_parameters = "";
        try {
            url_parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getContext()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(url_parameters);
        serverConnector.setDataDowmloadListner(response -> {

            L.e("Attending Event View  : " + response);
            if (getContext() == null)
                return;
            try {
                JSONObject jsonObject = new JSONObject(response);
                int respCode = jsonObject.getInt("Code");
                jsonObject.getString("Message");
                if (respCode == 200) {  //success case
                    JSONObject paylodObj = jsonObject.getJSONObject("Payload");
                    JSONArray eventArray = paylodObj.getJSONArray("event");
                    // Only the first event in the payload is used; an empty array throws and the
                    // label is left as it was.
                    JSONObject eventObj = eventArray.getJSONObject(0);

                    String attEventName = eventObj.getString("name");
                    eventObj.getString("id");

                    // A blank name from the server clears the stored event and shows the prompt,
                    // just like a non-200 response.
                    if (attEventName != null && !attEventName.trim().isEmpty()) {
                        AppPreferences.setAttendingEvent(getContext(), attEventName);
                        tv_attendingEvent.setText(eventObj.getString("name"));
                    } else {
                        tv_attendingEvent.setText("Select Event");
                        AppPreferences.setAttendingEvent(getContext(), "");
                    }
                } else {
                    // Any non-200 code clears the stored attending event.
                    AppPreferences.setAttendingEvent(getContext(), "");
                    tv_attendingEvent.setText("Select Event");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });
        serverConnector.execute(AppUtils.GetAttendingEventAPI);
    }

    /**
     * @param dateEndStr End Date String   format: str "yyyy-MM-dd"
     * @return True if date expire and false if not
     */
    private boolean isEventDateExpire(String dateEndStr) {

        // Formats today and parses it back, so the comparison uses midnight today and ignores the
        // time of day.
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        String todaysDateStr = simpleDateFormat1.format(Calendar.getInstance().getTime());
        try {

            Date todaysDate = simpleDateFormat1.parse(todaysDateStr);   //todays date
            Date endDate = simpleDateFormat1.parse(dateEndStr);         //event end date

            // An end date of today is not expired and only an earlier one is, since before() is
            // strict.
            return endDate.before(todaysDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A date that cannot be parsed counts as not expired.
        return false;
    }

    /**
     * Create empty file for saving camera picture
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The timestamp keeps names apart, and createTempFile adds its own random digits on top.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // The file is in the app's own external pictures folder, which is created first if it is
        // missing.
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * interface for changing bottom nav.
     */
    public interface changeNavigation {
        /**
         * Callback with a single method taking a position; its one listener lives in the static
         * navigationChangeListener field.
         */
        void change(int pos);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Reads the location as soon as the client connects, which may first trigger a permission
        // request.
        displayLocation();
    }

    /**
     * Stores the current locality, or asks the user to turn on GPS
     */
    private void displayLocation() {
        if (getContext() == null) {
            return;
        }
        // Asks for permission only when both fine and coarse location are denied, and then asks
        // for fine location alone under code 1014.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1014);
            return;
        }

        // Uses the last cached fix from the fused provider; it can be null, for example with no
        // recent fix.
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient);

        if (mLastLocation != null) {
            double dlatitude = mLastLocation.getLatitude();
            double dlongitude = mLastLocation.getLongitude();

            // Locale.US fixes the language of the returned place names, whatever the device
            // language.
            Geocoder geocoder = new Geocoder(getContext(), Locale.US);
            String address = null;
            try {
                // Only one result is requested; a locality that is null is not stored, and lookup
                // I/O errors are only logged.
                List<Address> addresses = geocoder.getFromLocation(dlatitude, dlongitude, 1);
                if (addresses.size() > 0) {
                    address = (addresses.get(0)).getLocality();
                    (addresses.get(0)).getCountryName();

                    if (address != null)
                        AppPreferences.setCurrentLocation(getContext(), address);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Check gps is enable or not
            LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Without a last location, the GPS prompt appears only when the GPS provider is off;
            // otherwise nothing happens.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // notify user
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setMessage("Please turn on the GPS.");
                dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // The flag is set before the settings screen opens, whatever the user does
                        // there.
                        AppPreferences.setIsGpsOn(getContext(), true);
                        //  Open GPS setting
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.create().show();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Creating google api client object
     */
    protected synchronized void buildGoogleApiClient() {
        // Registers this fragment for connect and failure callbacks and requests only the location
        // API.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Method to verify google play services on the device
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(getContext());
        // Any status other than SUCCESS returns false, after a resolvable error dialog (request
        // code 1013) or an unsupported-device toast.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(getActivity(), resultCode,
                        1013).show();
            } else {
                AppUtils.showToastShort(getContext().getApplicationContext(), "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Get events of organization
     */
    private void getEventsTask() {
        String url_parameters = "";
        try {
            url_parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8")
                    + "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(getContext()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(url_parameters);
        serverConnector.setDataDowmloadListner(response -> {
            L.e("Event Response : " + response);
            if (getContext() == null)
                return;

            // A null response or one that Gson maps to null changes nothing and shows no message.
            if (response != null) {
                Gson gson = new GsonBuilder().create();
                OrgEventResponse orgEventResponse = gson.fromJson(response, OrgEventResponse.class);
                if (orgEventResponse != null) {
                    if (orgEventResponse.getCode() == 200) {
                        eventsArrayList.clear();
                        // The placeholder at index 0 is why the spinner listener ignores position
                        // 0.
                        eventsArrayList.add(new OrganizationEvent("-1", "Select Event", ""));
                        eventsArrayList.addAll(orgEventResponse.getPayload().getEvents());
                        setEventSpinnerAdapter();

                        // The event response also carries the unread notification count, stored
                        // for the badge even before the menu exists.
                        setNotificationCount(orgEventResponse.getPayload().getUnread_notification_count());
                    } else {
                        AppUtils.showToastShort(getContext(), orgEventResponse.getMessage());
                    }
                }
            }
        });
        serverConnector.execute(AppUtils.EventsOfOrganization);
    }

    /**
     * Returns the index of the last event whose name equals the argument exactly, or 0 when none
     * matches or the list is empty; for [Select Event, A, B, A] and "A" it returns 3.
     */
    private int setAttendingEvent(String attendingEvent) {
        if (eventsArrayList != null && eventsArrayList.size() > 0) {
            int eventPos = 0;
            // The loop does not stop at the first match, so a later duplicate name wins.
            for (int i = 0; i < eventsArrayList.size(); i++) {
                if (eventsArrayList.get(i).getEvent_name().equals(attendingEvent))
                    eventPos = i;
            }
            return eventPos;
        }
        return 0;
    }

    /**
     * Cusotm Page transitioner class
     */
    public class DepthPageTransformer implements ViewPager.PageTransformer {
        /**
         * Smallest scale of an incoming page, reached as it sits one full page to the right.
         */
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();
            // position is the page's offset from the centre in page widths: 0 is centred, -1 fully
            // left, 1 fully right.
            if (position < -1) { // [-Infinity,-1)
                view.setAlpha(0);
            } else if (position <= 0) { // [-1,0]
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
            } else if (position <= 1) { // (0,1]
                // Fades the incoming page as it moves right; at position 0.5 its alpha is 0.5.
                view.setAlpha(1 - position);
                // Cancels the normal slide, so the incoming page stays behind the current one
                // while it fades and grows.
                view.setTranslationX(pageWidth * -position);
                // Scale grows linearly from 0.75 at position 1 to 1 at position 0; at 0.5 it is
                // 0.75 + 0.25 * 0.5 = 0.875.
                float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);
            } else { // (1,+Infinity]
                view.setAlpha(0);
            }
        }
    }

    // Setup broadcast listener here to update dialog
    private void registerBroadcastForDialogUpdate() {
        // Registered each time setUpView runs and removed in onDestroyView, so each view registers
        // the receiver once.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiverForDialogUpdate,
                new IntentFilter("update chat dialog"));
    }

    // Unregister receiver here to update dialog
    private void unRegisterBroadcastForDialogUpdate() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiverForDialogUpdate);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in setUpView, so a destroyed view no longer receives chat
        // updates.
        unRegisterBroadcastForDialogUpdate();
        // The client is built with each view, so it is let go with it.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }
}
