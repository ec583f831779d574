/*
 * Shows one course's details and lets the student favourite the course or start an application for
 * it. setView binds the views and list adapters, then GetDetails posts the course id with the
 * agent and user ids and fills the screen from the Payload of a Code 200 answer: texts, intake,
 * timeline and video lists, the like state and the apply counters. The first video's id is cued
 * once the YouTube player initializes, and tapping another video in the strip cues that one. The
 * apply button and the return from the global application form run the same choice among the fee,
 * confirm and payment dialogs, and a confirmed apply posts to the apply endpoint and moves on to a
 * questionnaire. Liking toggles the server state, updates the icon and button text, drops the
 * local row on unlike and sends local broadcasts.
 */
package com.brilator.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.brilator.Adapters.IntakeAdapter;
import com.brilator.Adapters.TimelineAdapter;
import com.brilator.Adapters.VideoAdapter1;
import com.brilator.Models.Intake;
import com.brilator.Models.Timeline;
import com.brilator.Models.VideosInfo;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.db.DbManager;
import com.brilator.log.L;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own YouTube initialization listener and its own click listener. The like
 * icon, the favourite button, the institute subtitle and the apply button all go through the one
 * onClick switch.
 */
public class CourceDetailActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener, View.OnClickListener {
    private TextView courcetitleTxt, durationTxt, tutionTxt, processingTimeTxt, eligiblityTxt, applicationFeesTxt, livingTxt, breakTxt, vedioTxt;
    private TextView countryName, subtitleTxt, discriptionTxt, otherTxt, splTxt, program_level;
    private ImageView iconImg;
    private LinearLayout status, base_layout, youLay;

    private RecyclerView recyclerView, video_Recycler,time_Recycler;

    private IntakeAdapter adapter;
    /**
     * Shared with VideoAdapter1, which holds this same list. GetDetails fills it, and the video
     * click listener reads entries from it by adapter position.
     */
    public ArrayList<VideosInfo> videos = new ArrayList<>();
    private YouTubePlayerSupportFragment youTubePlayerFragment;
    /**
     * Holds the id of the first video in the answer. While it is empty the YouTube player is never
     * initialized.
     */
    private String VIDEO_ID = "";
    /**
     * Stays null until onInitializationSuccess runs, so the video click listener checks it before
     * cueing.
     */
    private YouTubePlayer player;
    private VideoAdapter1 vadapter;
    private Button apply_btn,favTextBtn;
    /**
     * courceID comes from the intent. countryLogo and logoTitle come from the answer and are
     * passed on again when the institute screen is opened.
     */
    private String courceID = "", countryLogo = "", logoTitle = "";
    private String instituteId = "", instituteName = "";
    private ProgressBar progress;
    /**
     * Must read as an amount and a currency split by one space. On apply, "50 USD" parses to 50.0
     * and "USD".
     */
    private String unicaFee = "50 USD";
    /**
     * Raw application fee text from the charges object, such as "150 AUD". It stays empty when the
     * answer has no such key, and the apply flow then treats the course as having no fee.
     */
    private String application_fee = "";
    private String courseFeeAmount = "0";
    /**
     * The intake adapter holds this same list object, so items appended here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<Intake> intakeInfo = new ArrayList<>();
    /**
     * True only when the starting intent carries isFav true. Only then does a successful like
     * change also send the updateCourseFav broadcast.
     */
    private boolean isFromFav = false;
    private String HOST_NAME;
    /**
     * Mirrors the server's like state. It is set from the answer and flipped only after a Code 200
     * like response, so a failed request leaves icon and text unchanged.
     */
    private boolean isLiked = false;
    private ImageView likeImg;

    private TimelineAdapter timeAdapter;
    /**
     * Owned here and shared with TimelineAdapter. It is filled once from the answer's timeline
     * array.
     */
    private ArrayList<Timeline> timelinesInfo = new ArrayList<Timeline>();

    private boolean isApplied = false;

    /**
     * These three pick the apply dialog. GetDetails reads them from the course answer: the
     * student's applications so far, the account's allowance and whether the fee is paid.
     */
    private int appliedCount=0;
    private int applyLimit=0;
    private boolean isUnicaFeePaid=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cource_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle("Course Details");
        // When the extra is missing, courceID is null. URLEncoder.encode then throws in
        // GetDetails, the exception is caught there, and the details request goes out with an
        // empty body.
        courceID = getIntent().getStringExtra("courceID");
        isFromFav = getIntent().getBooleanExtra("isFav", false);
        HOST_NAME = getResources().getString(R.string.host_name);
        // setView starts the network call, so it must run after courceID and isFromFav are read.
        setView();
    }

    public void setView() {
        favTextBtn=findViewById(R.id.favTextBtn);
        progress = findViewById(R.id.progress);
        iconImg = findViewById(R.id.iconImg);
        countryName = findViewById(R.id.countryName);
        courcetitleTxt = findViewById(R.id.courcetitleTxt);
        subtitleTxt = findViewById(R.id.subtitleTxt);
        subtitleTxt.setOnClickListener(this);
        discriptionTxt = findViewById(R.id.discriptionTxt);
        durationTxt = findViewById(R.id.durationTxt);
        processingTimeTxt = findViewById(R.id.processingTimeTxt);
        status = findViewById(R.id.status);
        likeImg = findViewById(R.id.likeImg);
        likeImg.setOnClickListener(this);
        favTextBtn.setOnClickListener(this);
        eligiblityTxt = findViewById(R.id.eligiblityTxt);
        otherTxt = findViewById(R.id.otherTxt);
        splTxt = findViewById(R.id.splTxt);
        program_level = findViewById(R.id.program_level);
        tutionTxt = findViewById(R.id.tutionTxt);
        applicationFeesTxt = findViewById(R.id.applicationFeesTxt);
        livingTxt = findViewById(R.id.livingTxt);
        breakTxt = findViewById(R.id.breakTxt);
        base_layout = findViewById(R.id.base_layout);
        youLay = findViewById(R.id.youLay);
        vedioTxt = findViewById(R.id.vedioTxt);

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        LinearLayoutManager linearLayoutManager= new LinearLayoutManager(this);
        time_Recycler=findViewById(R.id.time_Recycler);
        // With nested scrolling off, the list does not handle scroll drags on its own and a parent
        // scrolling view can take them.
        time_Recycler.setNestedScrollingEnabled(false);
        time_Recycler.setLayoutManager(linearLayoutManager);
        timeAdapter = new TimelineAdapter(this, timelinesInfo);
        time_Recycler.setAdapter(timeAdapter);


        LinearLayoutManager linear = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.intakeRecycler);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linear);
        adapter = new IntakeAdapter(this, intakeInfo);
        recyclerView.setAdapter(adapter);

        // A horizontal manager makes the video list a side-scrolling strip.
        LinearLayoutManager linearLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        video_Recycler = findViewById(R.id.videoRecycler);
        video_Recycler.setNestedScrollingEnabled(false);
        video_Recycler.setLayoutManager(linearLayout);
        // The listner field is assigned by its initializer when the activity object is built, so
        // it is already non-null when it is handed to the adapter here.
        vadapter = new VideoAdapter1(getApplicationContext(), videos);
        vadapter.setListner(listner);
        video_Recycler.setAdapter(vadapter);

        // Details are fetched only when a connection is found. Offline, the only result is a
        // toast, and nothing retries later.
        if (AppUtils.isConnectingToInternet(this)) {
            GetDetails(this, courceID);
        } else {
            AppUtils.toast(this, "No internet connection");
        }

        apply_btn = findViewById(R.id.apply_btn);
        apply_btn.setOnClickListener(this);

        // initialize youtube player view
        youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
        // The fragment is added now but is not initialized. initializeYoutubePlayer runs only from
        // the details answer, once a video id is known.
        getSupportFragmentManager().beginTransaction().add(R.id.youtube_layout, youTubePlayerFragment).commit();
    }

    private void initializeYoutubePlayer() {
        // Passing this routes the outcome to onInitializationSuccess or onInitializationFailure
        // below.
        youTubePlayerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    private void GetDetails(final Context context, String id) {
        // The progress bar is shown and the content hidden while waiting. Any response hides the
        // progress bar, but the content becomes visible again only for Code 200.
        progress.setVisibility(View.VISIBLE);
        base_layout.setVisibility(View.GONE);
        String authString = "";
        try {
            // The form body is built in one expression. If any encode call throws, for example on
            // a null id, authString stays "" and the request is still sent.
            authString = "course_id=" + URLEncoder.encode(id, "UTF-8") + "&" +
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8") +
                    "&user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(authString);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    L.e("Course Details : " + response);
                    progress.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(response);
                    // Code alone decides between filling the screen and toasting Message. A parse
                    // failure anywhere below jumps to the catch at the end, and every field set
                    // before it keeps its value.
                    int code = object.getInt("Code");
                    if (code == 200) {
                        base_layout.setVisibility(View.VISIBLE);
                        JSONObject jtype = object.getJSONObject("Payload");
                        courcetitleTxt.setText(jtype.getString("title"));
                        if (jtype.has("title"))
                            courcetitleTxt.setText(jtype.getString("title"));
                        if (jtype.has("institute_name"))
                            subtitleTxt.setText(jtype.getString("institute_name"));
                        if (jtype.has("description"))
                            discriptionTxt.setText(Html.fromHtml(jtype.getString("description")));
                        if (jtype.has("duration"))
                            durationTxt.setText("Duration :" + jtype.getString("duration"));
                        if (jtype.has("processing_time"))
                            processingTimeTxt.setText("Average processing time : " + jtype.getString("processing_time"));

                        if (jtype.has("course_level")) {
                            String name = jtype.getString("course_level");
                            // For a JSON null, org.json's getString returns the text "null", so
                            // the check compares against that text and shows an empty level
                            // instead.
                            if ("null".equals(name)) {
                                program_level.setText("");
                            } else {
                                program_level.setText(name);
                            }

                        }

                        if (jtype.has("country_flag")) {
                            countryLogo = jtype.getString("country_flag");
                        }
                        if (jtype.has("country"))
                            logoTitle = jtype.getString("country");

                        // The country name is set even when the key is absent, in which case
                        // logoTitle keeps its empty default.
                        countryName.setText(logoTitle);

                        // The flag image is loaded only when the URL text is non-blank. The
                        // trimmed value is what gets loaded.
                        if (countryLogo != null && !countryLogo.trim().isEmpty()) {
                            Picasso.with(CourceDetailActivity.this).load(countryLogo.trim()).into(iconImg);
                        }


                        if (jtype.has("institute_id")) {
                            instituteId = jtype.getString("institute_id");
                        }
                        if (jtype.has("institute_name")) {
                            instituteName = jtype.getString("institute_name");
                        }
                        if (jtype.has("other_admission_requirement")) {
                            String otherData = jtype.getString("other_admission_requirement");
                            // A JSON null shows as "none" rather than the text "null". The same
                            // rule applies to the special instructions just below.
                            if (!otherData.equalsIgnoreCase("null")) {
                                otherTxt.setText(otherData);
                            } else {
                                otherTxt.setText("none");
                            }

                        }
                        if (jtype.has("special_appl_instructions")) {
                            String otherData = jtype.getString("special_appl_instructions");
                            if (!otherData.equalsIgnoreCase("null")) {
                                splTxt.setText(otherData);
                            } else {
                                splTxt.setText("none");
                            }

                        }

                        // Intake entries are appended without clearing the list first. Each entry
                        // must have a message key, or getString throws and every later block is
                        // skipped.
                        if (jtype.has("intake")) {
                            JSONArray myArray = jtype.getJSONArray("intake");

                            for (int i = 0; i < myArray.length(); i++) {
                                JSONObject jsonObject = myArray.getJSONObject(i);
                                Intake info = new Intake();
                                info.intake_note = jsonObject.getString("message");
                                intakeInfo.add(info);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        if (jtype.has("charges")) {
                            JSONObject jsonObject = jtype.getJSONObject("charges");


                            // The raw fee text is kept for the apply flow. The same text is also
                            // shown on screen and copied into courseFeeAmount.
                            if (jsonObject.has("application_fee")) {
                                application_fee = jsonObject.getString("application_fee");
                            }
                            if (jsonObject.has("tution_fee"))
                                tutionTxt.setText(jsonObject.getString("tution_fee"));

                            if (jsonObject.has("application_fee"))
                                applicationFeesTxt.setText(jsonObject.getString("application_fee"));

                            if (jsonObject.has("living_cost"))
                                livingTxt.setText(jsonObject.getString("living_cost"));

                            if (jsonObject.has("tution_fee_breakup"))
                                breakTxt.setText(jsonObject.getString("tution_fee_breakup"));

                            if (jsonObject.has("application_fee"))
                                courseFeeAmount = jsonObject.getString("application_fee");
                        }

                        // Unlike intake and timeline, the video list is cleared before filling. An
                        // empty array hides the video title, the player area and the strip.
                        if (jtype.has("videos_url")) {
                            videos.clear();
                            JSONArray jsonArray = jtype.getJSONArray("videos_url");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    VideosInfo local = new VideosInfo();
                                    local.videos_url = jsonObject.getString("videos_url");
                                    local.title = jsonObject.getString("title");
                                    videos.add(local);
                                }
                                if (videos.size() > 0) {
                                    // Only the first video becomes VIDEO_ID. Example: a link
                                    // ending in watch?v=abc123 gives abc123, and its title is
                                    // shown above the player.
                                    VIDEO_ID = getYoutubeId(videos.get(0).videos_url);
                                    vedioTxt.setText(videos.get(0).title);
                                }
                            } else {
                                vedioTxt.setVisibility(View.GONE);
                                youLay.setVisibility(View.GONE);
                                video_Recycler.setVisibility(View.GONE);
                            }
                        }

                        // The player is set up only for a non-empty id, so when no link matches
                        // the pattern, no initialization happens at all.
                        if (VIDEO_ID != null && !VIDEO_ID.isEmpty() && context != null) {
                            // Initializing video player with developer key
                            initializeYoutubePlayer();
                        }


                        if(jtype.has("timeline")){
                            JSONArray jsonArray=jtype.getJSONArray("timeline");

                            // Each timeline entry needs both name and value, or getString throws
                            // and the like and apply blocks below are skipped.
                            for(int i=0; i<jsonArray.length(); i++){
                                JSONObject obj=jsonArray.getJSONObject(i);
                                Timeline timeline=new Timeline();
                                timeline.name=obj.getString("name");
                                timeline.value=obj.getString("value");

                                timelinesInfo.add(timeline);
                            }
                            timeAdapter.notifyDataSetChanged();
                        }


                        // Icon and button text are both set from the same flag, keeping them in
                        // step with what the CourseLike response later toggles.
                        if (jtype.has("is_like")) {
                            isLiked=jtype.getBoolean("is_like");
                            if (isLiked){
                                likeImg.setImageResource(R.drawable.fav_h);
                            }else {
                                likeImg.setImageResource(R.drawable.fav);
                            }


                            if (isLiked) {
                                favTextBtn.setText("Remove from Favourite");
                            } else {
                                favTextBtn.setText("Add to Favourite");
                            }
                        }



                        // All four keys are read together once applied is present. Without
                        // applied, the counters stay 0, 0 and false, and since 0 < 0 is false the
                        // apply button ends at the allowance toast.
                        if(jtype.has("applied")){
                            isApplied=jtype.getBoolean("applied");
                            appliedCount=jtype.getInt("applied_count");
                            applyLimit=jtype.getInt("apply_limit");
                            isUnicaFeePaid=jtype.getBoolean("is_unica_fee_paid");
                        }

                    } else {
                        // For a non-200 answer, Message is read with getString, so an answer
                        // without it throws and nothing is shown.
                        String msg = object.getString("Message");
                        AppUtils.toast(CourceDetailActivity.this, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        serverConnector.execute(AppUtils.CoursesDetail);
    }

    // Extracts the video id from a YouTube watch, videos or embed link
    public String getYoutubeId(String url) {
        // The lookbehind requires watch?v=, /videos/ or embed/ just before the match. The match
        // then runs up to the first #, & or ?. Example: …/embed/xyz9?rel=0 gives xyz9.
        String regExp = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group();
        }
        // No match returns "", which GetDetails treats as having no video.
        return "";
    }

    /**
     * A tap always updates the shown title. The video is cued only when the URL is non-null and
     * the player is ready, so a tap before initialization changes only the title.
     */
    private VideoAdapter1.Onclick listner = new VideoAdapter1.Onclick() {
        @Override
        public void onclick(View v, int position) {
            vedioTxt.setText(videos.get(position).title);
            String url = videos.get(position).videos_url;
            if (url != null) {
                String videoId = getYoutubeId(url);
                if (player != null) {
                    player.cueVideo(videoId);
                }
            }
        }
    };

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // The player is kept for later cueing from the strip. When wasRestored is true, the player
        // already holds its restored state, so nothing is cued.
        player = youTubePlayer;
        if (!wasRestored) {
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            player.cueVideo(VIDEO_ID);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // The failure reason's text is shown to the user and logged. The player field stays null,
        // so strip taps only change the title.
        String errorMessage = errorReason.toString();
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        AppLogger.logE("errorMessage:", errorMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.likeImg:
                // !isLiked + "" gives "true" when the course is not liked yet, so the request asks
                // for the opposite state. The icon and the button send the same request.
                CourseLike(courceID, !isLiked+"");
                break;
            case R.id.favTextBtn:
                CourseLike(courceID, !isLiked+"");
                break;
            case R.id.subtitleTxt:
                // The institute screen opens only after the answer supplied institute_id. It
                // always receives isFav true, whatever this screen's own flag is.
                if (instituteId != null && !instituteId.isEmpty()) {
                    Intent i = new Intent(CourceDetailActivity.this, InstituteDetailActivity.class);
                    i.putExtra("instituteID", instituteId);
                    i.putExtra("instituteName", instituteName);
                    i.putExtra("country", logoTitle);
                    i.putExtra("logo", countryLogo);
                    i.putExtra("isFav", true);
                    startActivity(i);
                }
                break;
            case R.id.apply_btn:

                // These defaults stay when parsing fails. currencyType is taken before the number
                // is parsed, so "abc EUR" gives EUR with amount 0.
                double courseAmt = 0;
                String currencyType = "USD";

                //Parse unica fee amount and currency
                try {
                    String[] array = unicaFee.split(" ");
                    String amount = array[0];
                    currencyType = array[1];
                    courseAmt = Double.parseDouble(amount);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (AppUtils.isConnectingToInternet(this)) {
                    if (AppPreferences.isGlobalProfileExists(this)) {
                        // Only the first word counts as the fee. "0 USD" becomes "" (no fee), "150
                        // AUD" stays "150" (fee), and "12.5 USD" fails parseInt, stays "12.5" and
                        // still counts as a fee.
                        String fees = application_fee.trim();
                        if (fees == null || fees.isEmpty()) {
                            fees = "";
                        } else {
                            fees = fees.split(" ")[0];
                            try {
                                if (Integer.parseInt(fees) == 0) {
                                    fees = "";
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                            // Order matters. A paid fee goes to the payment dialog, shown after
                            // the fee alert if the course has a fee. Otherwise a remaining quota
                            // goes to the confirm dialog, again after the fee alert when there is
                            // a fee. Example: appliedCount 0 and applyLimit 3 go to the confirm dialog.
                            if (isUnicaFeePaid){
                                if (fees.trim().isEmpty()) {
                                    showDialogForPaymentAmount(courseAmt, currencyType);
                                } else {
                                    showApplicationFeeAlert(application_fee, courseAmt, currencyType, false);
                                }
                            }else if (appliedCount<applyLimit){
                                if (fees.trim().isEmpty()) {
                                    showConfirmApplyAlert(courceID, courseAmt);
                                } else {
                                    showApplicationFeeAlert(application_fee, courseAmt, currencyType, true);
                                }

                            }else {
                                // This branch is reached only when the allowance is used up, for
                                // example appliedCount 3 with applyLimit 3.
                                if(appliedCount>=applyLimit)
                                    AppUtils.toast(this,"You have exceeded the limit of application allowance on your account.");

                            }


                    } else {
                        // Without a global profile, the apply flow detours through the global form
                        // and resumes in onActivityResult.
                        showAlertGlobalForm();
                    }
                } else {
                    AppUtils.toast(this, "No internet connection");
                }
                break;

        }
    }

    /**
     * The dialog offers only OK, which opens the global application form under request code
     * RESULT_CODE_COURSE_APPLY.
     */
    public void showAlertGlobalForm() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("To apply course, Please complete Global application first.")
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(CourceDetailActivity.this, GlobalApplicationActivity.class);
                                startActivityForResult(intent, RESULT_CODE_COURSE_APPLY);
                            }
                        });
        // Create the alert box
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Used as the request code when opening the global form, and matched again in
     * onActivityResult.
     */
    public static final int RESULT_CODE_COURSE_APPLY = 18;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. The stored profile flag decides instead, and when the profile
        // is still missing, nothing is shown.
        if (requestCode == RESULT_CODE_COURSE_APPLY) {
            //check if global form filled by user successfully
            if (AppUtils.isConnectingToInternet(this)) {
                if (AppPreferences.isGlobalProfileExists(this)) {
                    double courseAmt = 0;
                    String currencyType = "USD";
                    //Parse unica fee amount and currency
                    try {
                        String[] array = unicaFee.split(" ");
                        String unicaFeeAmount = array[0];
                        currencyType = array[1];
                        courseAmt = Double.parseDouble(unicaFeeAmount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String fees = application_fee.trim();
                    if (fees == null || fees.isEmpty()) {
                        fees = "";
                    } else {
                        fees = fees.split(" ")[0];
                        try {
                            if (Integer.parseInt(fees) == 0) {
                                fees = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // Repeats the decision in onClick case by case, so a change to one branch must
                    // be made in both places to keep the two paths matching.
                    if (isUnicaFeePaid){
                        if (fees.trim().isEmpty()) {
                            showDialogForPaymentAmount(courseAmt, currencyType);
                        } else {
                            showApplicationFeeAlert(application_fee, courseAmt, currencyType, false);
                        }
                    }else if (appliedCount<applyLimit){
                        if (fees.trim().isEmpty()) {
                            showConfirmApplyAlert(courceID, courseAmt);
                        } else {
                            showApplicationFeeAlert(application_fee, courseAmt, currencyType, true);
                        }

                    }else {
                        if(appliedCount>=applyLimit)
                            AppUtils.toast(this,"You have exceeded the limit of application allowance on your account.");


                    }

                }


            } else {
                AppUtils.toast(this, "No internet connection");
            }
        }
    }


    public void showConfirmApplyAlert(final String _courseId, final double _courseAmount) {
        // The remaining allowance before this apply. Example: applyLimit 3 and appliedCount 1 give
        // 2, so the text says 2 more courses. Exactly 1 uses the singular wording.
        int count=applyLimit-appliedCount;

        String msg="";
        if (count==1){
            msg=  "Are you sure,You want to apply for this course.You can apply for 1 more course";
        }else {
            msg="Are you sure,You want to apply for this course.You can apply for "+count+" more courses";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(msg)
                .setPositiveButton("Yes",
                        (dialog, which) -> {
                            // Connectivity is checked again on Yes, since the dialog may stay open
                            // while the connection changes.
                            if (AppUtils.isConnectingToInternet(CourceDetailActivity.this)) {
                                // A confirmed apply always sends the literal "true" as its first
                                // argument.
                                applyCourse("true", _courseId, _courseAmount);
                            } else {
                                AppUtils.toast(this, "No internet connection");
                            }

                        });
        alertDialogBuilder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // Create the alert box
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public void showApplicationFeeAlert(String applicationFee, final double _courseAmount, final String currencyType, final boolean isConfirmPopup) {
        // The fee text is shown exactly as received, currency included, for example "150 AUD".
        String message = "Application FEE for this course is : " + applicationFee;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // isConfirmPopup is true from the quota branch and false from the
                                // paid-fee branch. It picks the dialog that follows OK. Cancel
                                // ends the flow with nothing sent.
                                if (isConfirmPopup){
                                    showConfirmApplyAlert(courceID, _courseAmount);
                                }else {
                                    showDialogForPaymentAmount(_courseAmount, currencyType);
                                }

                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // Create the alert box
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    private void showDialogForPaymentAmount(final double applyingCourseAmount, final String currencyType) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with no parent, since the dialog supplies its own container.
        View dialogView = inflater.inflate(R.layout.dialog_payment_confirmation, null);
        dialogBuilder.setView(dialogView);

        LinearLayout tooltipLayout = dialogView.findViewById(R.id.toolTip_layout);
        ImageView tooptip_icon = dialogView.findViewById(R.id.imageView);
        TextView text1 = dialogView.findViewById(R.id.textView1);
        TextView text2 = dialogView.findViewById(R.id.textView2);
        TextView text3 = dialogView.findViewById(R.id.textView3);
        TextView text4 = dialogView.findViewById(R.id.textView4);
        TextView toolTipText = dialogView.findViewById(R.id.tooltipTextView);

        // The texts here are fixed strings rather than the method's parameters. The third and
        // fourth lines are hidden.
        text1.setText("One time Application Processing FEE: 50 USD");
        text2.setText("(100% Refundable/Cash back )");
        toolTipText.setText(getString(R.string.apply_course_second_msg));
        text3.setVisibility(View.GONE);
        text4.setVisibility(View.GONE);

        // Each tap on the icon toggles the tooltip between visible and gone.
        tooptip_icon.setOnClickListener(v -> {
            final int visibility = tooltipLayout.getVisibility();
            tooltipLayout.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        });


        // OK only dismisses the dialog. No request is sent from this dialog.
        dialogBuilder.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
        });

        dialogBuilder.show();
    }


    private void applyCourse(String unicaPayment, final String course_id, final double applyingCourseAmount) {
        String authString = "";
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Applying course...");
        // The progress dialog cannot be cancelled, so the user waits for the answer. It is
        // dismissed in the finally block whatever the outcome.
        progressDialog.setCancelable(false);
        progressDialog.show();
        try {
            // The amount is the double's text form, so 50 is sent as "50.0". The screen offers no
            // choice of intake and the course answer names no intake ids, so none is sent.
            authString = "userid=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&course_id=" + URLEncoder.encode(course_id, "UTF-8") +
                    "&intake_id=" + URLEncoder.encode("", "UTF-8") +
                    "&amount=" + URLEncoder.encode(applyingCourseAmount + "", "UTF-8") +
                    "&unica_payment=" + URLEncoder.encode("true", "UTF-8")+
                    "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8") +
                    "&payment_id=" + URLEncoder.encode("", "UTF-8") +
                    "&payment_response=" + URLEncoder.encode("", "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(authString);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                AppLogger.logD("", "Course Applied response :" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("Code");
                    String msg = jsonObject.getString("Message");
                    if (code == 200) {
                        // On success the questionnaire opens for this course, and finish removes
                        // this screen so Back does not return to it.
                        Intent intent = new Intent(CourceDetailActivity.this, QuestionnaireActivity.class);
                        intent.putExtra("course_id", course_id);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other code shows the server's Message, and the user stays on this
                        // screen.
                        AppUtils.toast(CourceDetailActivity.this, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });
        serverConnector.execute(AppUtils.ApplyCourseUrl);
    }

    private void CourseLike(final String courceID, String likeString) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);
        // The waiting text follows the requested state, "true" for adding and anything else for
        // removing.
        if (likeString.equalsIgnoreCase("true")) {
            progressDialog.setMessage("Adding this to your Favourites...");
        } else {
            progressDialog.setMessage("Removing this from your Favourites...");
        }
        progressDialog.show();
        String authString = "";
        try {
            authString = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                    "&course_id=" + URLEncoder.encode(courceID, "UTF-8") +
                    "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8") +
                    "&status=" + URLEncoder.encode(likeString, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(authString);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                AppLogger.logD("CourseDetailActivity", "CourseLike response " + response);
                try {
                    // The progress dialog is dismissed before parsing, so it closes even when the
                    // answer cannot be read.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("Code");
                    String Message = object.getString("Message");
                    // Message is toasted for every code, not only for success.
                    AppUtils.toast(CourceDetailActivity.this, Message);
                    if (code == 200) {
                        // The flag flips only on 200, so a failed request leaves isLiked and the
                        // views as they were.
                        isLiked = !isLiked;

                        if (isLiked){
                            likeImg.setImageResource(R.drawable.fav_h);
                        }else {
                            likeImg.setImageResource(R.drawable.fav);
                            // On unlike, the course's row is removed from the local CourceInfo
                            // table by its id.
                            deleteUserDataFromDb(courceID);
                        }

                        if (isLiked) {
                            favTextBtn.setText("Remove from Favourite");
                        } else {
                            favTextBtn.setText("Add to Favourite");
                        }
                        // Sent after every successful change so that other screens can refresh
                        // their like state.
                        Intent intent = new Intent("likeCourseUpdate");
                        LocalBroadcastManager.getInstance(CourceDetailActivity.this).sendBroadcast(intent);

                        // updateCourseFav goes out only when this screen was opened with isFav
                        // true, on top of likeCourseUpdate.
                        if (isFromFav) {
                            updateBroadcast();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serverConnector.execute(AppUtils.LikeCource);
    }

    public void deleteUserDataFromDb(String id) {
        try {
            // Open, delete and close run in order on the shared DbManager. Any exception is
            // printed and the screen carries on.
            DbManager.getInstance().openDatabase();
            DbManager.getInstance().delete("CourceInfo", "id", id);
            DbManager.getInstance().closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateBroadcast() {
        // A local broadcast with no extras, so receivers learn only that favourites changed.
        Intent intent = new Intent("updateCourseFav");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists once setView has run, and its loaders are released when the activity
        // is destroyed.
        if (vadapter!=null){
            vadapter.releaseLoaders();
        }
    }
}
