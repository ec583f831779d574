/*
 * Shows the signed-in user's course applications in a list fetched from the server, and lets the
 * user dial or message the agent named in that response. onAttach keeps the host context, and
 * onCreateView sets up the action bar and calls setUpView, which binds the views and hands the
 * shared statusList to the adapter. onActivityCreated then calls ApplicationStatus when a
 * connection is available, and its callback refills statusList, stores the agent numbers and picks
 * which message or panel to show. Item taps come back through listener and open
 * InstituteDetailActivity, while the contact cards use the numbers saved from the last successful
 * response.
 */
package com.brilator.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.Activities.InstituteDetailActivity;
import com.brilator.Adapters.MyApplicationAdapter;
import com.brilator.HomeActivity;
import com.brilator.Models.ApplicationStatus;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyApplicationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyApplicationFragment extends Fragment {
    /**
     * Static, so the title from the latest newInstance call is what restoreActionbar shows for any
     * instance whose view is created afterwards.
     */
    static String frgtitle = "";
    LinearLayout errorMessage,df;
    private TextView nodata;
    private Context context;
    CardView callNow,whatsAppCounsellor1,callCounsellor,whatsAppCounsellor;
    TextView or;
    private MyApplicationAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this same list object, so the response callback clears and refills it
     * in place and then calls notifyDataSetChanged; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private ArrayList<ApplicationStatus> statusList = new ArrayList<>();
    private ProgressBar progress;
    /**
     * Both stay "" until a response carries a usable value, and the click handlers test for "" to
     * choose between acting and showing a toast.
     */
    String agent_phone_number = "",agent_whatsapp_number = "";
    /**
     * Handed to the adapter; position indexes statusList, which the adapter displays.
     */
    private MyApplicationAdapter.Onclick listener = new MyApplicationAdapter.Onclick() {
        @Override
        public void onclick(View v, int position) {
            switch (v.getId()) {
                case R.id.item_rLayout:
                    if (statusList != null && statusList.size() > 0) {
                         // The literal is the receiver, so a null is_crm_course takes the else
                         // branch, and "y" also counts as a match.
                         if("Y".equalsIgnoreCase(statusList.get(position).is_crm_course)){
                            // The CRM branch sends isFav true plus courseType "crm"; the other
                            // branch sends the same extras with isFav false and no courseType.
                            Intent intent=new Intent(context,InstituteDetailActivity.class);
                            intent.putExtra("instituteID", statusList.get(position).institute_id);
                            intent.putExtra("courceID", statusList.get(position).course_id);
                            intent.putExtra("infoType", "course");
                            intent.putExtra("instituteName", statusList.get(position).institute_name);
                            intent.putExtra("country",statusList.get(position).country_name);
                            intent.putExtra("logo", statusList.get(position).country_image);
                            intent.putExtra("isFav",true);
                            intent.putExtra("courseType","crm");
                            startActivity(intent);
                        } else {
                            Intent intent=new Intent(context,InstituteDetailActivity.class);
                            intent.putExtra("instituteID", statusList.get(position).institute_id);
                            intent.putExtra("courceID", statusList.get(position).course_id);
                            intent.putExtra("infoType", "course");
                            intent.putExtra("instituteName", statusList.get(position).institute_name);
                            intent.putExtra("country",statusList.get(position).country_name);
                            intent.putExtra("logo", statusList.get(position).country_image);
                            intent.putExtra("isFav",false);
                            startActivity(intent);
                        }
                    }
                    break;
            }}};

    /**
     * No argument bundle is set; the title goes only into the static field.
     */
    public static MyApplicationFragment newInstance(String frgtitl) {
        frgtitle = frgtitl;
        MyApplicationFragment fragment = new MyApplicationFragment();
        return fragment;
    }
    public MyApplicationFragment() {
        // Required empty public constructor
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, the layout manager, the intents and the action bar casts.
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_application, container, false);
        // Runs before setUpView and casts the context to AppCompatActivity and HomeActivity, so
        // the host activity must be a HomeActivity.
        restoreActionbar();
        setUpView(view);
        return view;
    }

    /**
     * Must run before ApplicationStatus, which writes to progress, nodata, errorMessage, df and
     * adapter. callNow and callCounsellor behave the same, as do the two WhatsApp cards.
     */
    public void setUpView(View view){
        callNow=view.findViewById(R.id.callNow);
        whatsAppCounsellor1=view.findViewById(R.id.whatsAppCounsellor1);
        df=view.findViewById(R.id.df);
        or=(TextView) view.findViewById(R.id.or);
        callCounsellor=view.findViewById(R.id.callCounsellor);
        whatsAppCounsellor=view.findViewById(R.id.whatsAppCounsellor);
        nodata=(TextView)view.findViewById(R.id.nodata);
        errorMessage = (LinearLayout)view.findViewById(R.id.errorMessage);
        progress=(ProgressBar)view.findViewById(R.id.progress);
        recyclerView=(RecyclerView) view.findViewById(R.id.my_recycler_view);
        LinearLayoutManager llm=new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        adapter= new MyApplicationAdapter(context, statusList,listener);
        recyclerView.setAdapter(adapter);
        callNow.setOnClickListener(v -> {
            try {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; the catch absorbs a failure to start it, such as no dialer app.
                if (!"".equals(agent_phone_number)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + agent_phone_number));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Phone number not available", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        whatsAppCounsellor1.setOnClickListener(v -> {
            // The number used is the server value with "+" removed.
            if (!"".equals(agent_whatsapp_number)) {
                openWhatsApp();
            } else {
                Toast.makeText(getActivity(), "Whatsapp number not available", Toast.LENGTH_SHORT).show();
            }
        });
        callCounsellor.setOnClickListener(v -> {
            try {
                if (!"".equals(agent_phone_number)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + agent_phone_number));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "Phone number not available", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        whatsAppCounsellor.setOnClickListener(v -> {
            if (!"".equals(agent_whatsapp_number)) {
                openWhatsApp();
            } else {
                Toast.makeText(getActivity(), "Whatsapp number not available", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
       // When offline only a toast appears; the request is not retried and the list stays empty
       // with no message shown.
       if(AppUtils.isConnectingToInternet(getActivity())){
           ApplicationStatus();
        }else {
           AppUtils.toast(getActivity(),"No internet connection");
        }
    }
    private void restoreActionbar() {
        ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle(frgtitle);
        ((HomeActivity)context).toggle.setDrawerIndicatorEnabled(true);
        setHasOptionsMenu(true);
    }
    /**
     * Shows the progress bar and clears the previous error text, posts the form body through
     * ServerConnector, and handles the reply in the listener.
     */
    private void ApplicationStatus() {
        String postData = "";
        progress.setVisibility(View.VISIBLE);
        nodata.setText("");
        errorMessage.setVisibility(View.GONE);
        try {
            // Form-encoded body with user_id, crm_application=Y and the agent id under the key
            // from AppUtils.Key, each value UTF-8 URL-encoded. If building it throws, postData
            // stays "" and the request is still sent.
            postData = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&crm_application="+ URLEncoder.encode("Y", "UTF-8") +"&"+ AppUtils.Key.KEY_AGENT_ID +"="+ URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector myTask = new ServerConnector(postData);
        myTask.setDataDowmloadListner(data -> {
            try {
                L.e("Response : " + data);
                JSONObject response=new JSONObject(data);
                // A missing or non-numeric Code throws into the catch below, leaving the list
                // unchanged.
                int Code = response.getInt("Code");
                // Payload may be absent, as on an error answer; the Code decides what is shown.
                JSONObject myapplication = response.optJSONObject("Payload");
                if (Code == 200) {
                    // Cleared before refilling, so repeated loads do not duplicate entries.
                    statusList.clear();
                    JSONArray status = myapplication.getJSONArray("Status");
                    // A non-empty array shows the contact panel df; an empty one hides it.
                    if(status!=null&&status.length() > 0) {
                        for (int i = 0; i < status.length(); i++) {
                            // Every field defaults to "", so a key missing from an entry never
                            // leaves a null in the model.
                            String id="", course_id="", course_name="", course_university="", status_="", country_name="",
                                    country_image="", is_crm_course = "", institute_id = "", institute_name="";
                            if(status.getJSONObject(i).has("id")){
                                id = status.getJSONObject(i).getString("id");
                            }if(status.getJSONObject(i).has("course_id")){
                                course_id = status.getJSONObject(i).getString("course_id");
                            }if(status.getJSONObject(i).has("course_name")){
                                course_name = status.getJSONObject(i).getString("course_name");
                            }if(status.getJSONObject(i).has("course_university")){
                                course_university = status.getJSONObject(i).getString("course_university");
                            }if(status.getJSONObject(i).has("status")){
                                status_ = status.getJSONObject(i).getString("status");
                            }if(status.getJSONObject(i).has("country_name")){
                                country_name = status.getJSONObject(i).getString("country_name");
                            }if(status.getJSONObject(i).has("country_image")){
                                country_image = status.getJSONObject(i).getString("country_image");
                            }if(status.getJSONObject(i).has("is_crm_course")){
                                is_crm_course = status.getJSONObject(i).getString("is_crm_course");
                            }if(status.getJSONObject(i).has("institute_id")){
                                institute_id = status.getJSONObject(i).getString("institute_id");
                            }if(status.getJSONObject(i).has("institute_name")){
                                institute_name = status.getJSONObject(i).getString("institute_name");
                            }
                            ApplicationStatus appsStatus=new ApplicationStatus();
                            appsStatus.id=id;
                            appsStatus.course_id=course_id;
                            appsStatus.course_name=course_name;
                            appsStatus.course_university=course_university;
                            appsStatus.status=status_;
                            appsStatus.country_name=country_name;
                            appsStatus.country_image=country_image;
                            appsStatus.is_crm_course=is_crm_course;
                            appsStatus.institute_id=institute_id;
                            appsStatus.institute_name=institute_name;
                            statusList.add(appsStatus);
                        }
                        df.setVisibility(View.VISIBLE);
                    } else {
                        df.setVisibility(View.GONE);
                    }
                    // A number replaces the stored one only when it is neither "" nor "null";
                    // org.json returns the text "null" for a JSON null. Otherwise the value from
                    // an earlier load is kept.
                    if(myapplication.has("app_agent_mobile")) {
                        String mobile = myapplication.getString("app_agent_mobile");
                        if (!"".equals(mobile) && !"null".equals(mobile)) {
                            agent_phone_number = mobile;

                        }
                    }
                    if(myapplication.has("app_agent_whatsup")) {
                        String whatsup = myapplication.getString("app_agent_whatsup");
                        if (!"".equals(whatsup) && !"null".equals(whatsup)) {
                            // For example "+15551234567" becomes "15551234567", the form later put
                            // into the WhatsApp jid.
                            agent_whatsapp_number = whatsup.replace("+", "");
                        }
                    }
                    // A 200 reply with no entries shows the server Message in the error area, next
                    // to the hidden contact panel.
                    if(statusList.size()==0){
                        String statusMessage = response.getString("Message");
                        errorMessage.setVisibility(View.VISIBLE);
                        nodata.setText(statusMessage);
                    }
                    // Called once after all changes so the adapter reflects the refilled list.
                    adapter.notifyDataSetChanged();
                } else {
                    // On any other Code, statusList is not cleared or re-notified, so entries from
                    // an earlier successful load stay on screen under the message.
                    errorMessage.setVisibility(View.VISIBLE);
                    String statusMessage = response.getString("Message");
                    nodata.setText(statusMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, on a non-200 reply and after a parse exception, so the spinner
                // never stays visible once a reply arrives.
                progress.setVisibility(View.GONE);
            }
        });
        // Sends the request to the URL held in AppUtils.applicationStatus.
        myTask.execute(AppUtils.applicationStatus);
    }

    private void openWhatsApp() {
        boolean isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp");
        if (isWhatsappInstalled) {
            Intent sendIntent = new Intent(Intent.ACTION_MAIN);
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(agent_whatsapp_number) + "@s.whatsapp.net");
            startActivity(sendIntent);
        } else {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(getActivity(), "WhatsApp not Installed",
                    Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }

    /**
     * Despite its name, the parameter is a package name. getPackageInfo throws
     * NameNotFoundException when that package is not installed, which turns into false; any
     * successful lookup returns true.
     */
    private boolean whatsappInstalledOrNot(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
}
