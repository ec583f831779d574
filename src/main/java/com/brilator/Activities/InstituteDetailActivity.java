/*
 * Builds an institute page from the extras first (title, country text and flag) and then from one
 * server call. GetInstituteDetail parses the reply into detail and the courses list, refreshes the
 * course list and creates the two tab fragments through setUpTabs. detail is shared state: the
 * tabs receive it at creation, and likeUpdate replaces it and pushes the new object to both.
 * Sending a message opens a dialog from a tab and makes a second request, whose reply updates the
 * stored remaining message count.
 */
package com.brilator.Activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Adapters.InstituteCoursesAdapter;
import com.brilator.Adapters.ViewPagerAdapter;
import com.brilator.Fragments.instituteDetails.AboutINSTFragment;
import com.brilator.Fragments.instituteDetails.VideoINSTFragment;
import com.brilator.Models.CampusData;
import com.brilator.Models.InstituteCourse;
import com.brilator.Models.InstituteDetail;
import com.brilator.Models.MarketingData;
import com.brilator.Models.VideosInfo;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.interfaces.ISendMessageToInstitute;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One institute: loads it by the "instituteID" extra and shows it in the About and Videos tabs,
 * with its courses above them (a tap opens the course; "courseType" "crm" opens the CRM course
 * screen). The tabs' favourite changes come back through likeUpdate, and their message taps
 * through sendMsgToInstitute.
 */
public class InstituteDetailActivity extends AppCompatActivity implements ISendMessageToInstitute,
        AboutINSTFragment.LikeUpdate, VideoINSTFragment.LikeUpdate {

    /**
     * Sent as institute_id and used by parseDetail as the id fallback; it is null when the extra
     * is missing.
     */
    private String instituteID = "";
    /**
     * Never null after onCreate, since the course adapter receives it once when it is created.
     */
    private String courseType = "";
    /**
     * Read once from the extras and given to both tabs; likeUpdate does not change it.
     */
    private boolean isFav;

    private ProgressBar progress;
    private LinearLayout coursesLay;
    private RecyclerView coursesRecycler;
    private TabLayout tabs;
    private ViewPager viewPager;

    /**
     * Empty until a 200 reply arrives; each successful load and each likeUpdate replaces it.
     */
    private InstituteDetail detail = new InstituteDetail();
    /**
     * Final and refilled in place rather than replaced, because it is the list given to
     * InstituteCoursesAdapter in onCreate.
     */
    private final ArrayList<InstituteCourse> courses = new ArrayList<>();
    private AboutINSTFragment aboutFragment;
    private VideoINSTFragment videoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institute_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        instituteID = getIntent().getStringExtra("instituteID");
        String instituteName = getIntent().getStringExtra("instituteName");
        String country = getIntent().getStringExtra("country");
        String logo = getIntent().getStringExtra("logo");
        isFav = getIntent().getBooleanExtra("isFav", false);
        courseType = getIntent().getStringExtra("courseType");
        if (courseType == null) {
            courseType = "";
        }
        // Without an instituteName extra the title falls back to "Institute".
        getSupportActionBar().setTitle(instituteName == null ? "Institute" : instituteName);

        TextView countryTxt = (TextView) findViewById(R.id.countryTxt);
        ImageView countryLogo = (ImageView) findViewById(R.id.countryLogo);
        countryTxt.setText(country == null ? "" : country);
        // A blank logo hides the flag view instead of leaving an empty slot.
        if (logo != null && !logo.trim().isEmpty()) {
            Picasso.with(this).load(logo.trim()).into(countryLogo);
        } else {
            countryLogo.setVisibility(View.GONE);
        }

        progress = (ProgressBar) findViewById(R.id.progress);
        coursesLay = (LinearLayout) findViewById(R.id.coursesLay);
        coursesRecycler = (RecyclerView) findViewById(R.id.coursesRecycler);
        coursesRecycler.setLayoutManager(new LinearLayoutManager(this));
        coursesRecycler.setNestedScrollingEnabled(false);
        coursesRecycler.setAdapter(new InstituteCoursesAdapter(this, courses, courseType));
        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // When offline, nothing is requested, so the course list and tabs stay empty.
        if (AppUtils.isConnectingToInternet(this)) {
            GetInstituteDetail(instituteID);
        } else {
            AppUtils.toast(this, "No internet connection");
        }
    }

    /** Loads the institute; 200 fills the tabs and the course list, other codes toast Message. */
    private void GetInstituteDetail(String id) {
        // Shown until the reply arrives; the listener hides it before parsing, so a failed parse
        // still clears it.
        progress.setVisibility(View.VISIBLE);
        String data = "";
        try {
            data = "institute_id=" + URLEncoder.encode(id, "UTF-8")
                    + "&user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8")
                    + "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String json) {
                progress.setVisibility(View.GONE);
                try {
                    AppLogger.logD("InstituteDetailActivity", "Institute detail response " + json);
                    JSONObject object = new JSONObject(json);
                    // Read before the code check, so the stored count updates even when the reply
                    // is an error.
                    if (object.has("remaining_message_count")) {
                        AppPreferences.setRemainingMessageCount(InstituteDetailActivity.this, object.getInt("remaining_message_count"));
                    }
                    if (object.getInt("Code") == 200) {
                        JSONObject payload = object.getJSONObject("Payload");
                        // parseDetail throws if a videos, marketing or campus element is not an
                        // object. The catch below then skips the course refresh and the tabs.
                        detail = parseDetail(payload);
                        // Old courses are dropped first so that a reload does not duplicate rows.
                        courses.clear();
                        JSONArray courseArray = payload.optJSONArray("courses");
                        for (int i = 0; courseArray != null && i < courseArray.length(); i++) {
                            JSONObject c = courseArray.getJSONObject(i);
                            InstituteCourse course = new InstituteCourse();
                            // optString turns a missing key into an empty string rather than
                            // failing the whole list.
                            course.course_id = c.optString("course_id");
                            course.course_name = c.optString("course_name");
                            course.application_fee = c.optString("application_fee");
                            course.approx_fee = c.optString("approx_fee");
                            courses.add(course);
                        }
                        coursesRecycler.getAdapter().notifyDataSetChanged();
                        // The courses block is hidden when the reply has none.
                        coursesLay.setVisibility(courses.size() > 0 ? View.VISIBLE : View.GONE);
                        setUpTabs();
                    } else {
                        AppUtils.toast(InstituteDetailActivity.this, object.getString("Message"));
                    }
                } catch (Exception e) {
                    // A reply that fails to parse is only logged; the progress bar is already
                    // hidden.
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.InstituteDetails);
    }

    private InstituteDetail parseDetail(JSONObject p) throws Exception {
        InstituteDetail d = new InstituteDetail();
        // Falls back to the id this screen was opened with when the payload has none.
        d.id = p.optString("id", instituteID);
        d.name = p.optString("name");
        d.address = p.optString("address");
        d.city = p.optString("city");
        d.state = p.optString("state");
        d.location = p.optString("location");
        d.about = p.optString("about");
        d.ranking = p.optString("ranking");
        d.why = p.optString("why");
        d.institute_image = p.optString("institute_image");
        d.is_like = p.optBoolean("is_like");
        d.facebook_url = p.optString("facebook_url");
        d.twitter_url = p.optString("twitter_url");
        d.linkedin_url = p.optString("linkedin_url");
        d.youtube_url = p.optString("youtube_url");
        // Each of the three arrays is optional; a missing one adds nothing to the matching list.
        JSONArray videos = p.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            VideosInfo video = new VideosInfo();
            video.videos_url = videos.getJSONObject(i).optString("videos_url");
            video.title = videos.getJSONObject(i).optString("title");
            d.videos.add(video);
        }
        JSONArray marketing = p.optJSONArray("marketing_material");
        for (int i = 0; marketing != null && i < marketing.length(); i++) {
            MarketingData material = new MarketingData();
            material.title = marketing.getJSONObject(i).optString("title");
            material.url = marketing.getJSONObject(i).optString("url");
            d.marketingMeterialList.add(material);
        }
        JSONArray campus = p.optJSONArray("campus");
        for (int i = 0; campus != null && i < campus.length(); i++) {
            CampusData c = new CampusData();
            c.name = campus.getJSONObject(i).optString("name");
            c.address = campus.getJSONObject(i).optString("address");
            c.image = campus.getJSONObject(i).optString("image");
            d.campusList.add(c);
        }
        return d;
    }

    private void setUpTabs() {
        // New fragments and a new adapter are built on each call, so a second load replaces the
        // tabs rather than updating them.
        aboutFragment = AboutINSTFragment.newInstance(detail);
        // Both tabs get this activity as their callback target, plus the parsed detail and the
        // isFav value from the extras.
        aboutFragment.setListner(this, detail, isFav);
        videoFragment = VideoINSTFragment.newInstance(detail);
        videoFragment.setListner(this, detail, isFav);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(aboutFragment, "About");
        adapter.addFrag(videoFragment, "Videos");
        viewPager.setAdapter(adapter);
        tabs.setupWithViewPager(viewPager);
    }

    /** A tab's favourite change: both tabs get the changed institute. */
    @Override
    public void likeUpdate(InstituteDetail bean) {
        // Stored so that detail matches what both tabs now show.
        detail = bean;
        if (aboutFragment != null) {
            // Both tabs receive the same bean object that the activity now holds.
            aboutFragment.updateData(bean);
        }
        if (videoFragment != null) {
            videoFragment.updateData(bean);
        }
        // A tab drawn before the change shows its heart anew.
        for (Fragment tab : new Fragment[]{aboutFragment, videoFragment}) {
            // Tabs with no view yet are skipped.
            if (tab != null && tab.getView() != null) {
                ((ImageView) tab.getView().findViewById(R.id.likeimg)).setImageResource(bean.is_like ? R.drawable.fav_h : R.drawable.fav);
            }
        }
    }

    @Override
    public void sendMsgToInstitute(final String id) {
        // The dialog is built fresh on every tap, so no text carries over between messages.
        final Dialog msgDialog = new Dialog(this);
        msgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        msgDialog.setContentView(R.layout.msg_layout);
        final EditText msgEdt = (EditText) msgDialog.findViewById(R.id.msgEdt);
        Button sendBtn = (Button) msgDialog.findViewById(R.id.sendBtn);
        Button cancelBtn = (Button) msgDialog.findViewById(R.id.cancelBtn);
        sendBtn.setOnClickListener(v -> {
            // Only an empty field is refused, and the dialog then stays open; text made only of
            // spaces passes.
            if (!msgEdt.getText().toString().isEmpty()) {
                if (AppUtils.isConnectingToInternet(this)) {
                    SendMsg(id, msgEdt.getText().toString());
                } else {
                    AppUtils.toast(this, "No internet connection");
                }
                // Closes after a send attempt whether or not the device was online.
                msgDialog.dismiss();
            } else {
                AppUtils.showToastShort(this, "Please enter your message.");
            }
        });
        cancelBtn.setOnClickListener(v -> msgDialog.dismiss());
        msgDialog.show();
    }

    private void SendMsg(String instituteId, String msg) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Sending your message...");
        // Not cancelable, so the user waits for the reply; the listener dismisses it first.
        progressDialog.setCancelable(false);
        progressDialog.show();
        String data = "";
        try {
            // The form holds the user, the institute and the message text, each URL-encoded.
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8")
                    + "&institute_id=" + URLEncoder.encode(instituteId, "UTF-8")
                    + "&message=" + URLEncoder.encode(msg, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(json -> {
            progressDialog.dismiss();
            try {
                AppLogger.logD("InstituteDetailActivity", "SendMsg response " + json);
                JSONObject object = new JSONObject(json);
                // As in GetInstituteDetail, the remaining count is stored before the code is
                // checked.
                if (object.has("remaining_message_count")) {
                    AppPreferences.setRemainingMessageCount(this, object.getInt("remaining_message_count"));
                }
                if (object.getInt("Code") == 200) {
                    // Success shows the server's Message in the utility dialog; failures only
                    // toast it.
                    AppUtils.openUtilityDialog(this, object.getString("Message"));
                } else {
                    AppUtils.toast(this, object.getString("Message"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.InstituteMsg);
    }
}
