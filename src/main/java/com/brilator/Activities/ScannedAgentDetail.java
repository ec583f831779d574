/*
 * Shows the details of a scanned user, passed in as a JSON string extra, lists earlier remarks
 * page by page, and saves a new remark with a chosen action and an optional template. onCreate
 * wires up the toolbar and views, starts the template and action requests, and then parses the
 * payload, which fills the text views and the ids sent with later requests. The two list requests
 * fill parallel name and id lists behind the spinners, and each list starts with a "Select" entry
 * whose id is -1. getRemarkList appends each page to one shared list: parseData triggers the first
 * page, and the scroll listener triggers later pages until an empty page clears setScrollEnable.
 */
package com.brilator.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Adapters.RemarkListAdapter;
import com.brilator.Models.RemarkListData;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScannedAgentDetail extends AppCompatActivity implements View.OnClickListener {
    public static final String EXTRA_IS_DETAILING = "show detail";
    /**
     * Key of the extra that holds the scanned user's JSON. onCreate reads it into payload, and
     * parseData parses it.
     */
    public static final String AGENT_DETAIL_EXTRA_STRING = "agent details";
    Toolbar toolbar;

    TextView mobileNumber, countryName, cityName, phoneNumber, name, organizationName, email, mTitle;

    Button btn_cancel, btn_save;
    CircleImageView logo;
    private AppCompatSpinner spnr_template, spnr_action;
    /**
     * Number of the last remark page requested. getRemarkList increments it before building the
     * request, so the first request sends page 1 and the next sends page 2.
     */
    private int pageCount = 0;
    EditText et_remarksMeetingNote;
    TextView tv_templateMsg;
    ListView listView;
    ProgressBar remarkProgressBar;
    String payload;
    /**
     * Used by saveForm and by its response callback, which dismisses it. getActionsTask uses its
     * own local dialog instead.
     */
    ProgressDialog pd;
    /**
     * Remarks from every loaded page, in arrival order. The adapter is built once over this same
     * list object, so rows appended later appear after notifyDataSetChanged.
     */
    ArrayList<RemarkListData> list = new ArrayList<>();
    RemarkListAdapter remarkListAdapter;
    LinearLayout linearRemark;
    /**
     * These three ids are filled by parseData only when the payload has the matching keys, and
     * they are sent with both the save request and the remark list request.
     */
    String scaned_user_type = "";
    String scaned_user_id = "";
    String scanned_country_id = "";
    /**
     * Set to false once a page comes back with an empty remarks array, which stops the scroll
     * listener from asking for more pages. Nothing in the shown code sets it back to true.
     */
    boolean setScrollEnable = true;
    /**
     * Kept in step with templateName: index i of one matches index i of the other, and index 0
     * holds "Select" with id -1. Both stay null until the template response arrives.
     */
    private ArrayList<String> templateId;
    private ArrayList<String> templateName;
    /**
     * Kept in step with actionName in the same way: index 0 holds "Select" with id -1, and real
     * actions follow in server order. Both stay null until a non-null action response arrives.
     */
    private ArrayList<String> actionId;
    private ArrayList<String> actionName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_agent_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitle.setText("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));


        Intent intent = getIntent();
        if (intent != null) {

            payload = intent.getStringExtra(AGENT_DETAIL_EXTRA_STRING);
        }
        // init must run first, because parseData and the request callbacks write into the views it
        // looks up. The two list requests and the first remark page run asynchronously and can
        // answer in any order.
        init();
        getTemplatesTask();
        getActionsTask();
        parseData(payload);
    }



    // Loads the next page of remarks once the list has been scrolled to its end
    private AbsListView.OnScrollListener onScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // With a threshold of 1, paging starts when the last visible row is the final row.
                // For example, with 10 rows, position 9 passes because 9 >= 10 - 1. The check runs
                // only when scrolling comes to rest, not on every scroll frame.
                int threshold = 1;
                int count = listView.getCount();
                if (scrollState == SCROLL_STATE_IDLE) {

                    if (listView.getLastVisiblePosition() >= count
                            - threshold && setScrollEnable == true) {
                        getRemarkList();
                    }

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }

    /**
     * Looks up every view and attaches the scroll and click listeners. The fields set here are
     * used by parseData, by every response callback and by submitForm.
     */
    public void init() {
        remarkProgressBar = findViewById(R.id.remarkProgressBar);
        linearRemark = findViewById(R.id.linearRemark);
        listView = findViewById(R.id.listView);
        listView.setOnScrollListener(onScrollListener());
        spnr_action = findViewById(R.id.spnr_action);
        et_remarksMeetingNote = findViewById(R.id.et_remarksMeetingNote);
        organizationName = findViewById(R.id.organizationName);
        email = findViewById(R.id.email);
        mobileNumber = findViewById(R.id.mobileNumber);
        countryName = findViewById(R.id.countryName);
        cityName = findViewById(R.id.cityName);
        phoneNumber = findViewById(R.id.phoneNumber);
        name = findViewById(R.id.name);
        logo = findViewById(R.id.logo);
        spnr_template = findViewById(R.id.spnr_template);
        tv_templateMsg = findViewById(R.id.tv_templateMsg);

        btn_save = findViewById(R.id.btn_save);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
    }

    /**
     * Copies each key found in the JSON into its field or view and skips keys that are absent. A
     * parse error stops the method, so later fields stay unset. The ids are read before the remark
     * fetch at the end, because getRemarkList sends scaned_user_id and scaned_user_type.
     */
    public void parseData(String payload) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject.has("scaned_user_type")) {
                scaned_user_type = jsonObject.getString("scaned_user_type");
            }
            if (jsonObject.has("scaned_user_id")) {
                scaned_user_id = jsonObject.getString("scaned_user_id");
            }
            if (jsonObject.has("country_id")) {
                scanned_country_id = jsonObject.getString("country_id");
            }
            if (jsonObject.has("name")) {
                name.setText(jsonObject.getString("name"));
            }
            if (jsonObject.has("org_name")) {
                organizationName.setText(jsonObject.getString("org_name"));
                // The organisation name also becomes the toolbar title, which onCreate cleared to
                // empty text.
                mTitle.setText(jsonObject.getString("org_name"));
            }
            if (jsonObject.has("country_name")) {
                countryName.setText(jsonObject.getString("country_name"));
            }
            if (jsonObject.has("phone_number")) {
                phoneNumber.setText(AppUtils.parseJsonValue(jsonObject, "phone_number"));
            }
            if (jsonObject.has("mobile")) {
                mobileNumber.setText(jsonObject.getString("mobile"));
            }
            if (jsonObject.has("email")) {
                email.setText(jsonObject.getString("email"));
            }
            if (jsonObject.has("city")) {
                cityName.setText(jsonObject.getString("city"));
            }
            if (jsonObject.has("logo")) {
                // The placeholder image is shown until the logo URL loads into the circular view.
                Picasso.with(getApplicationContext()).load(jsonObject.getString("logo")).placeholder(R.drawable.profile_placeholder).into(logo);

            }
            if (jsonObject.has("search_user_remark_count")) {
                // The count is compared as text, so only the exact string "0" skips the first
                // page. Any other value, such as "3", requests page 1.
                if (!"0".equals(jsonObject.getString("search_user_remark_count"))) {
                    getRemarkList();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                submitForm();
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    /**
     * Builds a URL-encoded form body from the arguments plus the stored user id, current location
     * and user type, and posts it to SaveScannedUser. Code 200 shows the server message and closes
     * the activity. Any other code only shows the message, so the user can edit and save again.
     */
    private void saveForm(String remark, String type, String user_id, String country_id, String attending_event, String action_id, String template_id) {
        String data = "";
        try {
            pd = new ProgressDialog(ScannedAgentDetail.this);
            pd.setMessage("Saving, Please wait...");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(ScannedAgentDetail.this), "UTF-8");
            data += "&remark=" + URLEncoder.encode(remark, "UTF-8");
            data += "&scaned_user_type=" + URLEncoder.encode(type, "UTF-8");
            data += "&scaned_user_id=" + URLEncoder.encode(user_id, "UTF-8");
            data += "&scaned_country_id=" + URLEncoder.encode(country_id, "UTF-8");
            data += "&attending_event=" + URLEncoder.encode(attending_event, "UTF-8");
            data += "&action_id=" + URLEncoder.encode(action_id, "UTF-8");
            data += "&template_id=" + URLEncoder.encode(template_id, "UTF-8");
            data += "&current_city=" + URLEncoder.encode(AppPreferences.getCurrentLocation(ScannedAgentDetail.this), "UTF-8");
            data += "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(ScannedAgentDetail.this), "UTF-8");
            L.e("Save Paremeter : " + data);
        } catch (Exception e) {
            e.printStackTrace();
            // If encoding fails, the request is still sent, with an empty body.
            data = "";
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(response -> {
            try {
                L.e("Save Response : " + response);
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("Code");
                if (code == 200) {
                    Toast.makeText(ScannedAgentDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ScannedAgentDetail.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
        connector.execute(AppUtils.SaveScannedUser);
    }


    /**
     * Requests the template list for the stored user and fills spnr_template. Both lists are
     * rebuilt on each response with "Select" and -1 at index 0, so the first spinner row never
     * maps to a real template.
     */
    private void getTemplatesTask() {
        String data = "";
        try {
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8");
            data += "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    L.e("Template : " + response);
                    templateId = new ArrayList<>();
                    templateName = new ArrayList<>();
                    templateName.add("Select");
                    templateId.add("-1");

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("Code");
                    String msg = jsonObject.getString("Message");
                    if (code == 200) {
                        // The message view is hidden when templates load, and on any other code it
                        // shows the server's message. In that case the spinner holds only
                        // "Select".
                        tv_templateMsg.setVisibility(View.GONE);
                        JSONObject json = jsonObject.getJSONObject("Payload");

                        JSONArray jsonArray = json.getJSONArray("template_lists");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            templateName.add(obj.getString("title"));
                            templateId.add(obj.getString("id"));
                        }

                    } else {
                        tv_templateMsg.setVisibility(View.VISIBLE);
                        tv_templateMsg.setText(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The adapter is set in finally, so the spinner gets at least the "Select" row
                    // even when the response fails to parse.
                    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(ScannedAgentDetail.this, R.layout.item_spinner_layout, templateName);
                    spnr_template.setAdapter(spinnerArrayAdapter);
                }
            }
        });
        connector.execute(AppUtils.TemplatesListApi);
    }


    /**
     * Fetches the master action list with an empty body and keeps a local progress dialog up until
     * the answer arrives. Ids and titles are added in the same order, so a spinner position maps
     * directly to its id.
     */
    private void getActionsTask() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String data = "";

        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(response -> {
            // A null response skips building the lists, so actionId stays null and submitForm
            // treats the action as not chosen.
            if (response != null) {
                try {
                    actionId = new ArrayList<>();
                    actionName = new ArrayList<>();
                    actionName.add("Select");
                    actionId.add("-1");

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("Code");
                    String msg = jsonObject.getString("Message");
                    if (code == 200) {
                        JSONObject json = jsonObject.getJSONObject("Payload");
                        JSONArray jsonArray = json.getJSONArray("action_lists");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            actionId.add(obj.getString("id"));
                            actionName.add(obj.getString("title"));
                        }

                    } else {
                        // Inside this lambda, this refers to the activity, so the toast is shown
                        // on the activity.
                        AppUtils.showToastShort(this, msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // As with templates, the adapter is set in finally so the spinner shows at
                    // least "Select" after a parse error.
                    ArrayAdapter spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_layout, actionName);
                    spnr_action.setAdapter(spinnerArrayAdapter);
                    if (pd != null) {
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                }

            } else {
                AppUtils.showToastShort(this, "Server error!");
                if (pd != null) {
                    if (pd.isShowing())
                        pd.dismiss();
                }
            }
        });
        connector.setIsget(true);
        connector.execute(AppUtils.MasterActions);
    }


    /**
     * Reads the trimmed note and the two selected ids, and saves only when a real action is
     * chosen. The template may stay at -1 and is sent as it is. The note is not checked here, so
     * an empty remark can be saved.
     */
    public void submitForm() {

        String remarksMeetingNote = et_remarksMeetingNote.getText().toString().trim();
        // Spinner positions index straight into the id lists. Each id list must stay in the same
        // order as the name list its spinner shows. A list that has not come (its request failed
        // or has not answered yet) counts as "Select".
        String action = actionId == null ? "-1" : actionId.get(spnr_action.getSelectedItemPosition());
        String templateID = templateId == null ? "-1" : templateId.get(spnr_template.getSelectedItemPosition());
        // For example, position 0 gives id -1 and shows the toast, while position 2 gives
        // actionId.get(2), the second action from the server.
        if ("-1".equalsIgnoreCase(action)) {
            Toast.makeText(this, "Please select an action.", Toast.LENGTH_SHORT).show();
            return;
        }
        saveForm(remarksMeetingNote, scaned_user_type, scaned_user_id, scanned_country_id, AppPreferences.getAttendingEvent(ScannedAgentDetail.this), action, templateID);

    }

    /**
     * Requests the next page of remarks about the scanned user from RemarkListApi. The page number
     * advances before the request is sent, so parseData's call asks for page 1 and each later
     * scroll to the end asks for the following page.
     */
    private void getRemarkList() {
        pageCount = pageCount + 1;
        remarkProgressBar.setVisibility(View.VISIBLE);
        String data = "";
        try {
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(ScannedAgentDetail.this), "UTF-8");
            data += "&scaned_user_id=" + URLEncoder.encode(scaned_user_id, "UTF-8");
            data += "&scaned_user_type=" + URLEncoder.encode(scaned_user_type, "UTF-8");
            data += "&page_number=" + URLEncoder.encode(String.valueOf(pageCount), "UTF-8");
            data += "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(ScannedAgentDetail.this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(response -> {
            try {
                // The progress bar is hidden before parsing, so a malformed response does not
                // leave it showing.
                remarkProgressBar.setVisibility(View.GONE);
                L.e("Response : " + response);
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("Code");
                jsonObject.getString("Message");
                if (code == 200) {


                    if (jsonObject.getJSONObject("Payload").has("remarks")) {

                        JSONArray jarray = jsonObject.getJSONObject("Payload").getJSONArray("remarks");
                        // A page with entries keeps scroll paging on. An empty page marks the end
                        // of the remarks and turns paging off.
                        if (jarray != null && jarray.length() > 0) {
                            for (int k = 0; k < jarray.length(); k++) {
                                String remark = "";
                                String add_date = "";
                                String current_city = "";
                                String user_type = "";
                                String global_event_title = "";
                                String staus = "";
                                String action_title = "";
                                String remarks_meetings = "";
                                String template_title = "";
                                JSONObject obj = jarray.getJSONObject(k);
                                if (obj.has("action_title")) {
                                    action_title = obj.getString("action_title");
                                    // A literal "null" string from the server becomes blank text.
                                    // Remark and city get the same treatment below, while add_date
                                    // is kept exactly as sent.
                                    if ("null".equalsIgnoreCase(action_title) || "".equalsIgnoreCase(action_title)) {
                                        action_title = "";
                                    }
                                }
                                if (obj.has("template_title")) {
                                    template_title = obj.getString("template_title");
                                    if ("null".equalsIgnoreCase(template_title) || "".equalsIgnoreCase(template_title)) {
                                        template_title = "";
                                    }
                                }
                                if (obj.has("add_date")) {
                                    add_date = obj.getString("add_date");
                                }
                                if (obj.has("remark")) {
                                    remark = obj.getString("remark");
                                    if ("null".equalsIgnoreCase(remark) || "".equalsIgnoreCase(remark)) {
                                        remark = "";
                                    }
                                }
                                if (obj.has("current_city")) {
                                    current_city = obj.getString("current_city");
                                    if ("null".equalsIgnoreCase(current_city) || "".equalsIgnoreCase(current_city)) {
                                        current_city = "";
                                    }
                                }
                                // global_event_title, user_type, staus and remarks_meetings are
                                // not read from the response, so each row gets empty strings for
                                // them.
                                list.add(new RemarkListData(remark, global_event_title, user_type, current_city, staus, action_title, remarks_meetings, template_title, add_date));
                            }
                        } else {
                            setScrollEnable = false;
                        }
                    }

                    // The first page sets the adapter over the accumulated list; later pages only
                    // tell it that rows were added, so the list keeps its scroll position.
                    if (remarkListAdapter == null) {
                        remarkListAdapter = new RemarkListAdapter(list, getApplicationContext());
                        listView.setAdapter(remarkListAdapter);
                    } else {
                        remarkListAdapter.notifyDataSetChanged();
                    }
                    // With fewer than 5 rows, the list view's height is resized to fit its
                    // children.
                    if (list != null && list.size() < 5) {
                        AppUtils.setListViewHeightBasedOnChildren(listView);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        connector.execute(AppUtils.RemarkListApi);
    }
}
