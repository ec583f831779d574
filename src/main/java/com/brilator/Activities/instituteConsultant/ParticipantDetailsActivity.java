/*
 * Shows one participant's event profile, fetched from the server, and lets the current user send,
 * accept or cancel a participation request for it. onCreate builds the shared progress dialog and
 * toolbar, then setUpView reads the event and participant ids from the launching intent and calls
 * agentDetail. Its response fills the header views, rebuilds the two tabs from the info object and
 * sets the action buttons. Button taps go through onClick to a confirmation or cancel-reason
 * dialog, and accepting goes through TimeSlotAndTableOptionActivity with request code 60 before
 * onActivityResult posts the chosen slot and table. After each successful change the details are
 * reloaded and a local refresh broadcast is chosen from callingTab.
 */
package com.brilator.Activities.instituteConsultant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.brilator.Activities.ImagePreviewActivity;
import com.brilator.Activities.qbChat.BaseActivity;
import com.brilator.Adapters.ViewPagerAdapter;
import com.brilator.Fragments.viewParticipantDetail.AboutViewParticipantFragment;
import com.brilator.Fragments.viewParticipantDetail.InfoFragment;
import com.brilator.Models.BaseModel;
import com.brilator.Models.ParticipantDetail;
import com.brilator.Models.participantForEvent.ParticipantsAction;
import com.brilator.Models.timeSlot.TimeSlotResponse;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.CircleTransform;
import com.brilator.async.ServerConnector;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;

/**
 * btnOne, btnTwo and ll_chat all register this activity as their click listener, so their taps
 * arrive in the single onClick below and are told apart by view id.
 */
public class ParticipantDetailsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ParticipantDetailsActivity";
    /**
     * Intent extra key for the participant id, read in setUpView when the "eventId" extra is
     * missing or empty, and passed on to TimeSlotAndTableOptionActivity under the same key.
     */
    public static final String EXTRA_PARTICIPANT_ID = "participant id";
    /**
     * Intent extra key for the screen that opened this one. Its value selects which refresh
     * broadcast sendListRefreshBroadcast sends.
     */
    public static final String EXTRA_CALLING_TAB = "calling tab";
    public ViewPager viewPager;
    private FragmentManager fragmentManager;
    /**
     * Starts empty and is replaced by the payload of each successful agentDetail response. The
     * button handlers, the cancel dialog, the image preview and the tab fragments all read
     * whichever object is current at that moment.
     */
    private ParticipantDetail info = new ParticipantDetail();
    private String eventId="",participantId = "";
    /**
     * Rebuilt by setupViewPager after every successful detail load, so it always holds fragments
     * made from the latest info.
     */
    private ViewPagerAdapter adapter;

    private Button btnOne, btnTwo;
    TextView nameTxt, oragnizationNameTxt, oragnizationTypeTxt,txt_country,
    txt_reject_request;
    LinearLayout complete_lay, ll_chat;
    private ImageView iv_reject_request;
    private Dialog cancelDialog;
    private TabLayout tabLayout;
    ProgressDialog progressDialog;
    private ImageView logo;

    /**
     * Kept as read from the intent. getStringExtra returns null when the extra is absent, and
     * sendListRefreshBroadcast maps null to its default case.
     */
    private String callingTab = "";
    private boolean isClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_details);

        // One dialog is created here and shared by every request method, each of which shows it
        // before sending and dismisses it in its callback.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait.......");
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);

        setToolbar();
        // setUpView looks up every view before it starts the first request, so the response
        // callback can write to them.
        setUpView();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar was just given the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // The navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("Participant Details");
    }

    public void setUpView() {
        fragmentManager = getSupportFragmentManager();
        btnOne = findViewById(R.id.btnOne);
        btnOne.setOnClickListener(this);
        btnTwo = findViewById(R.id.btnTwo);
        btnTwo.setOnClickListener(this);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        // The pager has no adapter yet. The tabs get their titles once setupViewPager assigns one
        // after the detail response, because a TabLayout set up with a pager follows that pager's
        // adapter changes.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The first color is for unselected tab text and the second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.apply_bg_color), getResources().getColor(R.color.black));
        nameTxt = findViewById(R.id.nameTxt);
        oragnizationNameTxt = findViewById(R.id.oragnizationNameTxt);
        txt_country = findViewById(R.id.txt_country);
        oragnizationTypeTxt = findViewById(R.id.oragnizationTypeTxt);
        txt_reject_request = findViewById(R.id.txt_reject_request);
        iv_reject_request = findViewById(R.id.iv_reject_request);
        ll_chat = findViewById(R.id.ll_chat);
        complete_lay = findViewById(R.id.complete_lay);
        logo = findViewById(R.id.logo);
        ll_chat.setOnClickListener(this);
        // INVISIBLE keeps the chat row's space in the layout while it stays hidden until a
        // response carries a non-empty qbId.
        ll_chat.setVisibility(View.INVISIBLE);
        callingTab = getIntent().getStringExtra(EXTRA_CALLING_TAB);

        // When offline, no request is made and the screen keeps its empty views and hidden
        // buttons.
        if (AppUtils.isConnectingToInternet(this)) {
            Intent mIntent = getIntent();
            // There are two launch forms. If the intent carries a non-empty "eventId", both ids
            // come from "eventId" and "participantId". Otherwise they come from "mandatory event
            // id" and EXTRA_PARTICIPANT_ID; for example, an intent with only the second pair takes
            // the else branch.
            if (mIntent != null && mIntent.getStringExtra("eventId") != null && !mIntent.getStringExtra("eventId").isEmpty()) {
                eventId=mIntent.getStringExtra("eventId");
                participantId = mIntent.getStringExtra("participantId");
                agentDetail();
            } else {
                eventId = getIntent().getStringExtra("mandatory event id");
                participantId = getIntent().getStringExtra(EXTRA_PARTICIPANT_ID);
                agentDetail();
            }
        } else
            AppUtils.toast(this, "No internet connection");
    }

    /**
     * Makes a fresh adapter on each call, holding ABOUT at position 0 and INFO at position 1. Each
     * fragment gets the current info serialized under "infoDetails", so every reload replaces both
     * tabs with new data.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(fragmentManager);
        AboutViewParticipantFragment about_fragment = new AboutViewParticipantFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("infoDetails", info);
        about_fragment.setArguments(bundle1);
        InfoFragment infoFragment = new InfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("infoDetails", info);
        infoFragment.setArguments(bundle);
        adapter.addFrag(about_fragment, "ABOUT");
        adapter.addFrag(infoFragment, "INFO");
        viewPager.setAdapter(adapter);
    }

    /**
     * Maps the server's button list onto the two fixed buttons: entry 0 to btnOne, entry 1 to
     * btnTwo, and any further entries are ignored. A status of 1 enables a button; any other
     * status disables it and dims it to 0.4 alpha. For example, a list holding only {name
     * "Confirmed", status 0} gives a disabled btnOne with the green filled background at full
     * alpha, and btnTwo becomes GONE.
     */
    private void setupActionButton() {
        if (info.getButtons() != null && info.getButtons().size() > 0) {
            ParticipantsAction objAction = info.getButtons().get(0);
            btnOne.setText(objAction.getName());
            btnOne.setEnabled(objAction.getStatus() == 1);

            // "Confirmed" is the one name that gets the green background. Its alpha stays at 1.0
            // whatever its status.
            if (objAction.getName().equals("Confirmed")) {
                btnOne.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_rect_round_filled_green));
                btnOne.setAlpha(1.0f);
            } else {
                btnOne.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_sel_apply));
                btnOne.setAlpha(objAction.getStatus() == 1 ? 1.0f : 0.4f);
            }
            btnOne.setVisibility(View.VISIBLE);
            if (info.getButtons().size() > 1) {
                objAction = info.getButtons().get(1);
                btnTwo.setText(objAction.getName());
                btnTwo.setEnabled(objAction.getStatus() == 1);
                btnTwo.setAlpha(objAction.getStatus() == 1 ? 1.0f : 0.4f);
                btnTwo.setVisibility(View.VISIBLE);
            } else if (info.getButtons().size() == 1) {
                btnTwo.setVisibility(View.GONE);
            }
        } else {
            // A null or empty list hides both buttons, which is also what the first render shows
            // before any response arrives.
            btnOne.setVisibility(View.GONE);
            btnTwo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_chat) {
            getQbUser();
        } else {
            int actionId = -1;
            if (id == R.id.btnOne) {
                // The tapped button's index into info.getButtons() matches the index
                // setupActionButton used for its label, so the action code belongs to the label
                // the user saw.
                actionId = info.getButtons().get(0).getAction();
            } else if (id == R.id.btnTwo) {
                actionId = info.getButtons().get(1).getAction();
            }
            // Action code 3 needs a typed reason. Every other code goes to showConfirmationAlert,
            // which handles 1 as sending and 2 as accepting.
            if (actionId == 3) {
                //Cancel
                showCancelReasonAlert();
            } else {
                //Accept or Send Request
                showConfirmationAlert(actionId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 60 is the request code that takeAction uses when it opens the slot picker. A missing
        // extra leaves its value as an empty string, and that empty string is sent as slotId or
        // tableId.
        if (requestCode == 60 && resultCode == RESULT_OK && data != null) {
            String slotId = "", tableId = "";
            if (data.hasExtra("time slot id"))
                slotId = data.getStringExtra("time slot id");
            if (data.hasExtra("table id"))
                tableId = data.getStringExtra("table id");
            acceptParticipationRequestTask(slotId, tableId);
        }
    }

    /**
     * Runs only after the user confirms. Code 1 sends a request right away; code 2 first collects
     * a slot and table through the picker, and the request is posted from onActivityResult. Any
     * other code does nothing.
     */
    private void takeAction(int pType) {
        switch (pType) {
            case 1:
                //Send Request
                sendParticipationRequestTask(info.getId());
                break;
            case 2:
                //Accept
                Intent intent = new Intent(this, TimeSlotAndTableOptionActivity.class);
                intent.putExtra("mandatory event id", eventId);
                intent.putExtra(EXTRA_PARTICIPANT_ID, participantId);
                startActivityForResult(intent, 60);
                break;
        }
    }

    /**
     * Picks the message text from the action code. For codes other than 1 or 2 the message stays
     * empty, and Yes still reaches takeAction, which ignores those codes.
     */
    public void showConfirmationAlert(final int pType) {
        String message = "";
        if (pType == 1) {
            //Send Request
            message = getResources().getString(R.string.msg_alert_send_request);
        } else if (pType == 2) {
            //Accept
            message = getResources().getString(R.string.msg_alert_accept_request);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // AlertDialog closes itself when any of its buttons is clicked, so only
                        // the action has to be started here.
                        takeAction(pType);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected View getSnackbarAnchorView() {
        // Supplies this screen's root layout as the view that BaseActivity's snackbar hook asks
        // for.
        return findViewById(R.id.llRoot);
    }

    /**
     * Loads the participant's details. The values are sent form-encoded and each is URL-encoded as
     * UTF-8; a participantId of "a b", for example, is sent as "participantId=a+b".
     */
    private void agentDetail() {
        if (progressDialog != null)
            progressDialog.show();
        String parameters = "";
        try {
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(eventId, "UTF-8") +
                    "&participantId=" + URLEncoder.encode(participantId, "UTF-8");

        } catch (Exception e) {
            // If encoding throws, parameters stays empty and the request is still sent with no
            // fields.
            e.printStackTrace();
        }
        Log.e("EventParameter", "" + parameters);
        ServerConnector asyncDownload = new ServerConnector(parameters);
        asyncDownload.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

            @Override
            public void OnResponse(final String Result) {
                try {
                    // Dismissed before parsing, so the spinner closes even when the parsing or
                    // view updates below throw.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    AppLogger.logD(TAG, "Participant Detail response " + Result);
                    // The TypeToken keeps the full generic type BaseModel<ParticipantDetail>, so
                    // Gson builds the payload as ParticipantDetail rather than a generic map.
                    final BaseModel<ParticipantDetail> response = new GsonBuilder().create().fromJson(Result, new TypeToken<BaseModel<ParticipantDetail>>() {
                    }.getType());
                    // Only code 200 changes the screen. Any other code shows the server's message
                    // in a long toast, and the views keep whatever they showed before.
                    if (response.getCode() == 200) {

                        // Replacing info here is what the later clicks, dialogs and requests read.
                        info = response.getPayload();
                        nameTxt.setText(info.getName());
                        oragnizationNameTxt.setText(info.getOrganisationName());
                        txt_country.setText(info.getCountry());
                        oragnizationTypeTxt.setText(info.getType());

                        // The rejection flag is compared as a string. Any value other than "false"
                        // shows the icon and text taken from rejectInfo.
                        if (response.getPayload().getIsRejected().equals("false")) {
                            iv_reject_request.setVisibility(View.GONE);
                            txt_reject_request.setVisibility(View.GONE);
                        } else {
                            iv_reject_request.setVisibility(View.VISIBLE);
                            txt_reject_request.setVisibility(View.VISIBLE);

                            Picasso.with(ParticipantDetailsActivity.this).load(response.getPayload().getRejectInfo().getRejectedIcon())
                                    .into(iv_reject_request);
                            txt_reject_request.setText(response.getPayload().getRejectInfo().getRejectedText());
                        }

                        if (!TextUtils.isEmpty(response.getPayload().getQbId()))
                            ll_chat.setVisibility(View.VISIBLE);
                        else
                            ll_chat.setVisibility(View.INVISIBLE);

                        //Load profile image
                        if (!TextUtils.isEmpty(info.getProfileImage())) {
                            Picasso.with(ParticipantDetailsActivity.this)
                                    .load(info.getProfileImage())
                                    .transform(new CircleTransform())
                                    .into(logo);

                            logo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ImagePreviewActivity.start(ParticipantDetailsActivity.this, info.getProfileImage(), info.getName());
                                }
                            });
                        }

                        // Both calls use the info just assigned, so the tabs and the buttons match
                        // the same response.
                        setupViewPager(viewPager);
                        setupActionButton();
                    } else {
                        AppUtils.showToastLong(ParticipantDetailsActivity.this, response.getMessage());
                    }
                } catch (final Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        asyncDownload.execute(AppUtils.ViewParticipantDetailListAPI);
    }

    /**
     * Sends a participation request for pId, which callers take from info.getId(). On code 200 it
     * reloads the details and broadcasts a list refresh; otherwise it shows the server's message.
     * The finally block dismisses the spinner on every parsed path, and the outer else dismisses
     * it when Result is null.
     */
    private void sendParticipationRequestTask(String pId) {
        if (progressDialog != null)
            progressDialog.show();
        String parameters = "";
        try {
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(eventId, "UTF-8") +
                    "&participantId=" + URLEncoder.encode(pId, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector asyncDownload = new ServerConnector(parameters);
        asyncDownload.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

            @Override
            public void OnResponse(final String Result) {
                if (ParticipantDetailsActivity.this != null && Result != null)
                    try {
                        BaseModel response = new GsonBuilder().create().fromJson(Result, BaseModel.class);
                        if (response != null) {
                            if (response.getCode() == 200) {
                                agentDetail();
                                sendListRefreshBroadcast();

                            } else {
                                AppUtils.showToastShort(ParticipantDetailsActivity.this, response.getMessage());
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (final Exception e1) {
                        e1.printStackTrace();
                    } finally {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                else if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });

        asyncDownload.execute(AppUtils.SendParticipationRequest);
    }

    /**
     * A new dialog is built on each call and kept in cancelDialog so the inner listeners can close
     * it. An empty reason keeps the dialog open and shows a toast; a non-empty one starts the
     * request and closes the dialog.
     */
    private void showCancelReasonAlert() {
        cancelDialog = new Dialog(this);
        cancelDialog.setContentView(R.layout.dialog_cancel_request);

        final EditText reason_txt = cancelDialog.findViewById(R.id.txt_cancelReason);
        TextView okButton = cancelDialog.findViewById(R.id.btn_ok);
        TextView cancelButton = cancelDialog.findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sReason = reason_txt.getText().toString();
                if (!TextUtils.isEmpty(sReason)) {
                    // Cancels by the payload id, the same id that sendParticipationRequestTask
                    // uses.
                    cancelOrRejectRequestTask(info.getId(), sReason);
                    cancelDialog.dismiss();
                } else {
                    AppUtils.showToastShort(ParticipantDetailsActivity.this, "Please provide reason for cancel");
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });

        cancelDialog.show();
    }

    /**
     * Cancels or rejects the request for pId. The user's reason is sent URL-encoded as the message
     * field, so spaces and symbols in free text survive the form body.
     */
    private void cancelOrRejectRequestTask(String pId, String sReason) {
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait");
        }
        String parameters = "";
        try {
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(eventId, "UTF-8") +
                    "&message=" + URLEncoder.encode(sReason, "UTF-8") +
                    "&participantId=" + URLEncoder.encode(pId, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector asyncDownload = new ServerConnector(parameters);
        asyncDownload.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

            @Override
            public void OnResponse(final String Result) {
                try {
                    if (ParticipantDetailsActivity.this != null && Result != null) {
                        BaseModel response = new GsonBuilder().create().fromJson(Result, BaseModel.class);
                        if (response != null) {
                            if (response.getCode() == 200) {
                                // The reload needs a connection, but the broadcast below is sent
                                // either way, so the other lists still refresh when the reload is
                                // skipped.
                                if (AppUtils.isConnectingToInternet(ParticipantDetailsActivity.this))
                                    agentDetail();
                                else
                                    AppUtils.toast(ParticipantDetailsActivity.this, "No internet connection");

                                sendListRefreshBroadcast();
                            } else {
                                AppUtils.showToastShort(ParticipantDetailsActivity.this, response.getMessage());
                            }
                        }
                    }
                } catch (final Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        });

        asyncDownload.execute(AppUtils.CancelParticipationRequest);
    }

    /**
     * Fetches table options and time slots. On code 200 it opens TimeSlotAndTableOptionActivity
     * with both lists as parcelable extras under request code 60, so the user's choice comes back
     * through onActivityResult just as it does on the takeAction path.
     */
    private void getTimeSlotTask(String participantId) {
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait");
        }
        String parameters = "";
        try {
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(eventId, "UTF-8") +
                    "&participantId=" + URLEncoder.encode(participantId, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector asyncDownload = new ServerConnector(parameters);
        asyncDownload.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

            @Override
            public void OnResponse(final String Result) {
                if (Result != null)
                try {
                    AppLogger.logD(TAG, Result);
                    // Parsed as TimeSlotResponse rather than BaseModel because the payload must
                    // expose getTable_option and getTimeSlots.
                    TimeSlotResponse response = new GsonBuilder().create().fromJson(Result, TimeSlotResponse.class);
                    if (response != null) {
                        if (response.getCode() == 200) {
                            Intent intent = new Intent(ParticipantDetailsActivity.this, TimeSlotAndTableOptionActivity.class);
                            intent.putParcelableArrayListExtra("table list", response.getPayload().getTable_option());
                            intent.putParcelableArrayListExtra("time slot list", response.getPayload().getTimeSlots());
                            startActivityForResult(intent, 60);
                        } else {
                            AppUtils.showToastLong(ParticipantDetailsActivity.this, response.getMessage());
                        }
                    }
                } catch (final Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
                else if (progressDialog != null)
                    progressDialog.dismiss();
            }
        });

        asyncDownload.execute(AppUtils.GetTimeSlotApi);
    }

    /**
     * Accepts the request with the slot and table chosen in the picker. Unlike send and cancel, it
     * identifies the participant by the participantId field read from the intent, not by
     * info.getId().
     */
    private void acceptParticipationRequestTask(String pSlotId, String pTableId) {
        if (progressDialog != null) {
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Please wait");
        }
        String parameters = "";
        try {
            parameters = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(eventId, "UTF-8") +
                    "&participantId=" + URLEncoder.encode(participantId, "UTF-8") +
                    "&slotId=" + URLEncoder.encode(pSlotId, "UTF-8") +
                    "&tableId=" + URLEncoder.encode(pTableId, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector asyncDownload = new ServerConnector(parameters);
        asyncDownload.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {

            @Override
            public void OnResponse(final String Result) {
                try {
                    if (Result != null) {
                        BaseModel response = new GsonBuilder().create().fromJson(Result, BaseModel.class);
                        if (response != null) {
                            // On success it reloads only when online but always broadcasts, the
                            // same pattern as the cancel callback.
                            if (response.getCode() == 200) {
                                if (AppUtils.isConnectingToInternet(ParticipantDetailsActivity.this))
                                    agentDetail();
                                else
                                    AppUtils.toast(ParticipantDetailsActivity.this, "No internet connection");
                                sendListRefreshBroadcast();
                            } else {
                                AppUtils.showToastShort(ParticipantDetailsActivity.this, response.getMessage());
                            }
                        }
                    }
                } catch (final Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }
        });

        asyncDownload.execute(AppUtils.AcceptParticipationRequest);
    }

    /**
     * Tells other screens in this process, through LocalBroadcastManager, to reload their lists.
     * Each known callingTab value sends one action; for example "view sent participants" sends
     * only "refresh sent list".
     */
    private void sendListRefreshBroadcast() {
        // A switch on a null String would throw NullPointerException, so null is mapped to "" and
        // falls into the default case.
        switch (callingTab != null ? callingTab : "") {
            case "slot id":
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh search available participants list"));
                break;

            case "view all participants":
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh participant list"));
                break;

            case "view sent participants":
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh sent list"));
                break;

            case "view received participants":
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh received list"));
                break;

            // An unknown or missing calling tab sends all four refresh actions, so whichever list
            // opened this screen gets updated.
            default:
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh participant list"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh received list"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh sent list"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh search available participants list"));
                break;
        }
    }
    private void getQbUser() {
        if (!TextUtils.isEmpty(info.getQbId()) && !isClicked) {
            isClicked = true;
        }
    }
}
