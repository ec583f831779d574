/*
 * Shows an existing business card for editing and sends the changes back to the server. onCreate
 * reads the card from the intent and fills the form from it. When the device is online, it then
 * starts three independent requests that load the action, category and template choices. Each
 * response builds a spinner whose entry 0 is a "Select" placeholder and preselects the card's
 * stored id, while the country spinner is filled locally from CountryManager. Save runs
 * isAllFieldsValid and then UploadBusinessDetailTask, which posts every field as multipart form
 * data and closes the screen with RESULT_OK when the server answers Code 200.
 */
package com.brilator.Activities.instituteConsultant;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Models.Country;
import com.brilator.Models.businessCards.BusinessCardModel;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.MultipartUtility;
import com.brilator.async.ServerConnector;
import com.brilator.db.CountryManager;
import com.squareup.picasso.Picasso;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditBusinessCardDetailActivity extends AppCompatActivity implements View.OnClickListener {


    private static final String TAG = EditBusinessCardDetailActivity.class.getName();

    private Toolbar toolbar;
    public static final int RESULT_EDIT_BUSINESS_DETAIL = 1016;
    /**
     * Intent extra key under which the caller passes the card as a Parcelable; onCreate reads it,
     * and the rest of the screen depends on that card being present.
     */
    public static final String EXTRA_STRING_BUSINESS_DETAIL = "business detail";

    private EditText et_delegateName, et_organizationName, et_email, et_phoneNo, et_designation, et_location, et_remarksMeetingNote;
    private TextView textView, tv_templateMsg, tv_dateMailSend;
    private AppCompatSpinner spnr_countries, spnr_action, spnr_category, spnr_template;
    private Button btn_submit;
    private BusinessCardModel businessCardModel;
    /**
     * Parallel id and name lists for each spinner, so index i of an id list belongs to the name
     * shown at position i. They stay null until the matching request answers, and each fetch
     * replaces them with fresh lists that start with the placeholder pair "-1"/"Select".
     */
    private ArrayList<String> templateId, templateName, actionId, actionName, categoryId, categoryName;
    private ImageView iv_businessCard;
    /**
     * Country list behind spnr_countries, with a "Select" entry with id "-1" inserted at index 0
     * so spinner positions map straight to list indexes.
     */
    private List<Country> countryList;


    //-----------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_business_card_detail);

        setToolBar();

        // Touching the details container hides the soft keyboard; only that one view gets the
        // listener, not its children.
        setTouchListenerForNonETV(findViewById(R.id.ll_details));

        initViews();

        // Without the extra, or with a null card, the form stays empty and none of the choice
        // lists are fetched, so validation will refuse any save.
        if (getIntent().hasExtra(EXTRA_STRING_BUSINESS_DETAIL)) {
            businessCardModel = getIntent().getParcelableExtra(EXTRA_STRING_BUSINESS_DETAIL);

            if (businessCardModel != null) {
                // The form is filled before the fetches start because each fetch callback reads
                // businessCardModel to preselect the stored action, category or template.
                fillCardDetail();

                if (AppUtils.isConnectingToInternet(EditBusinessCardDetailActivity.this)) {
                    // The three requests run independently and may answer in any order; each
                    // callback only touches its own spinner and lists. Only the actions request
                    // shows a progress dialog.
                    getActionsTask();
                    getCategoriesTask();
                    getTemplatesTask();
                } else {
                    AppUtils.toast(EditBusinessCardDetailActivity.this, "No internet connection");
                }
            }
        }
    }


    //-----------------------------------------------------------------------------------------------

    private void setToolBar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Show back button
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Set back click listener
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title is placed on the Toolbar itself, because the action bar's own title display is
        // switched off just above.
        toolbar.setTitle("Edit Business Card");
    }


    //-----------------------------------------------------------------------------------------------

    private void initViews() {
        et_delegateName = findViewById(R.id.et_delegateName);
        et_organizationName = findViewById(R.id.et_organizationName);
        et_email = findViewById(R.id.et_email);
        et_phoneNo = findViewById(R.id.et_phoneNo);
        et_designation = findViewById(R.id.et_designation);
        et_location = findViewById(R.id.et_location);
        et_remarksMeetingNote = findViewById(R.id.et_remarksMeetingNote);
        textView = findViewById(R.id.textView);
        tv_templateMsg = findViewById(R.id.tv_templateMsg);
        tv_dateMailSend = findViewById(R.id.tv_dateMailSend);

        tv_dateMailSend.setOnClickListener(this);

        spnr_countries = findViewById(R.id.spnr_countries);
        spnr_action = findViewById(R.id.spnr_action);
        spnr_category = findViewById(R.id.spnr_category);
        spnr_template = findViewById(R.id.spnr_template);

        iv_businessCard = findViewById(R.id.iv_businessCard);
        iv_businessCard.setOnClickListener(this);
        btn_submit = findViewById(R.id.btn_submit);
        // The shared layout is reused for editing, so the submit button is relabelled here.
        btn_submit.setText("SAVE");
        btn_submit.setOnClickListener(this);

        final ScrollView scroll = findViewById(R.id.scrollView);
        scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing focus when the scroll view is touched keeps an edit field from holding
                // focus during scrolling; returning false lets the scroll view still handle the
                // touch.
                scroll.clearFocus();
                return false;
            }
        });
    }


    //-----------------------------------------------------------------------------------------------

    private void fillCardDetail() {
        if (businessCardModel != null) {
            // An empty or whitespace-only attending event hides the header text instead of showing
            // a blank line.
            if (businessCardModel.getAttending_event().trim().isEmpty()) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(businessCardModel.getAttending_event().trim());
            }
            et_delegateName.setText(businessCardModel.getDelegate_name());
            et_organizationName.setText(businessCardModel.getOrg_name());
            et_email.setText(businessCardModel.getEmail());
            et_phoneNo.setText(businessCardModel.getMobile());
            et_designation.setText(businessCardModel.getDesignaion());
            et_location.setText(businessCardModel.getLocation());
            // Puts the cursor at the end of the loaded location text.
            et_location.setSelection(et_location.getText().length());
            et_remarksMeetingNote.setText(businessCardModel.getRemarks());
            // The server uses "0000-00-00" for a card with no mail date, so the field keeps its
            // layout text in that case. Any other value is reformatted from yyyy-MM-dd to the
            // dd/MM/yyyy form the date picker also writes.
            if (!businessCardModel.getEmail_date().equals("0000-00-00"))
                tv_dateMailSend.setText(AppUtils.dateFormat(businessCardModel.getEmail_date(), "yyyy-MM-dd", "dd/MM/yyyy"));
            // Lets the image view resize to the card image's aspect ratio once Picasso delivers
            // it.
            iv_businessCard.setAdjustViewBounds(true);
            Picasso.with(EditBusinessCardDetailActivity.this).load(businessCardModel.getCard_image()).into(iv_businessCard);

            // The country spinner gets its list for every card. A card with no country id stays on
            // "Select", and validation asks for a country before the save.
            if (countryList == null) {
                //Fill country list
                countryList = CountryManager.getCountries();
                // Placeholder entry at index 0; validation treats position 0 as "nothing chosen".
                Country country = new Country();
                country.setName("Select");
                country.setId("-1");
                countryList.add(0, country);
                ArrayAdapter<Country> adapter_country = new ArrayAdapter<Country>(EditBusinessCardDetailActivity.this, R.layout.item_spinner_layout, countryList);
                spnr_countries.setAdapter(adapter_country);
                // Must run after the adapter is set, since it selects a position in that adapter.
                getSelectedCountryPosition();
            }
        }
    }


    //-----------------------------------------------------------------------------------------------

    private boolean isAllFieldsValid() {

        // Checks run in screen order and stop at the first failure, which gets a toast and focus.
        // The template is not checked, so a save may go out with no template chosen.
        String email = et_email.getText().toString().trim();
        if (email.isEmpty()) {
            AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "Please enter email");
            AppUtils.requestFocus(et_email);
            return false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "Please enter valid email");
            AppUtils.requestFocus(et_email);
            return false;
        }

        // A null adapter means the actions request has not answered or failed with a null result.
        // Position 0 is the "Select" placeholder, and -1 means no selection. Passing this check
        // also guarantees actionId holds the chosen index when the upload reads it.
        if (spnr_action.getAdapter() == null || spnr_action.getSelectedItemPosition() == 0 || spnr_action.getSelectedItemPosition() == -1) {
            AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "Please select action");
            AppUtils.requestFocus(spnr_action);
            return false;
        }

        // Same rule for categories; it ensures categoryId is loaded before
        // UploadBusinessDetailTask indexes it.
        if (spnr_category.getAdapter() == null || spnr_category.getSelectedItemPosition() == 0 || spnr_category.getSelectedItemPosition() == -1) {
            AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "Please select category");
            AppUtils.requestFocus(spnr_category);
            return false;
        }

        // Country position 0 is the "Select" entry added in fillCardDetail, so a card whose
        // country id matched nothing must have a country picked by hand.
        if (spnr_countries.getAdapter() == null || spnr_countries.getSelectedItemPosition() == -1 || spnr_countries.getSelectedItemPosition() == 0) {
            AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "Please select Country");
            AppUtils.requestFocus(spnr_countries);
            return false;
        }
        return true;
    }


    //-----------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                if (isAllFieldsValid()) {
                    if (AppUtils.isConnectingToInternet(EditBusinessCardDetailActivity.this)) {
                        // A new task is created on every tap because an AsyncTask instance can run
                        // only once.
                        new UploadBusinessDetailTask().execute();
                    } else {
                        AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "No internet connection");
                    }
                }
                break;

            case R.id.tv_dateMailSend:
                openDatePicker();
                break;
        }
    }


    //-----------------------------------------------------------------------------------------------

    public class UploadBusinessDetailTask extends AsyncTask<Void, Integer, String> {
        /**
         * Created with the task, shown in onPreExecute and dismissed in onPostExecute. It is not
         * cancelable, so the user cannot act on the form while the upload runs.
         */
        ProgressDialog pd = new ProgressDialog(EditBusinessCardDetailActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }


        @Override
        protected String doInBackground(Void... strings) {
            // Stays empty if any step throws, and onPostExecute then fails to parse it and shows
            // "Server error!".
            String result = "";
            try {
                String mtemplateId = "";
                // Template is optional: with no adapter yet the id stays empty, and with the
                // placeholder selected it is "-1", because templateId holds "-1" at index 0.
                if (spnr_template.getAdapter() != null && spnr_template.getSelectedItemPosition() >= 0) {
                    mtemplateId = templateId.get(spnr_template.getSelectedItemPosition());
                }

                // The same fields are gathered into a JSON object that is written to the debug
                // log; the request itself carries them as the multipart form fields below.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", AppPreferences.getID(EditBusinessCardDetailActivity.this));
                jsonObject.put("user_type", AppPreferences.getUserType(EditBusinessCardDetailActivity.this));
                jsonObject.put("delegate_name", et_delegateName.getText().toString().trim());
                jsonObject.put("org_name", et_organizationName.getText().toString().trim());
                jsonObject.put("email", et_email.getText().toString().trim());
                // Each spinner position doubles as an index into its parallel id list. For
                // example, with two actions loaded, actionId is "-1", id A, id B, and picking the
                // second action (position 2) sends id B.
                jsonObject.put("country_id", countryList.get(spnr_countries.getSelectedItemPosition()).getId());
                jsonObject.put("location", et_location.getText().toString().trim());
                jsonObject.put("action", actionId.get(spnr_action.getSelectedItemPosition()));
                jsonObject.put("remarks", et_remarksMeetingNote.getText().toString().trim());
                jsonObject.put("template", mtemplateId);
                // Converts the picked date from the dd/MM/yyyy screen form back to the yyyy-MM-dd
                // form the server sent.
                jsonObject.put("email_date", AppUtils.dateFormat(tv_dateMailSend.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                jsonObject.put("designaion", et_designation.getText().toString().trim());
                jsonObject.put("mobile", et_phoneNo.getText().toString().trim());
                jsonObject.put("category", categoryId.get(spnr_category.getSelectedItemPosition()));
                jsonObject.put("attendingEvent", businessCardModel.getAttending_event());
                // The card id tells the server which existing card to update, and the unchanged
                // attending event is sent back with it.
                jsonObject.put("business_card_id", businessCardModel.getId());

                AppLogger.logD(TAG, "Sending params: " + jsonObject.toString());

                MultipartUtility multipartUtility = new MultipartUtility(AppUtils.UploadBusinessCardDetailApi, "UTF-8");
                /* for form data*/
                multipartUtility.addFormField("user_id", AppPreferences.getID(EditBusinessCardDetailActivity.this));
                multipartUtility.addFormField("user_type", AppPreferences.getUserType(EditBusinessCardDetailActivity.this));
                multipartUtility.addFormField("delegate_name", et_delegateName.getText().toString().trim());
                multipartUtility.addFormField("org_name", et_organizationName.getText().toString().trim());
                multipartUtility.addFormField("email", et_email.getText().toString().trim());
                multipartUtility.addFormField("country_id", countryList.get(spnr_countries.getSelectedItemPosition()).getId());
                multipartUtility.addFormField("location", et_location.getText().toString().trim());
                multipartUtility.addFormField("action", actionId.get(spnr_action.getSelectedItemPosition()));
                multipartUtility.addFormField("remarks", et_remarksMeetingNote.getText().toString().trim());
                multipartUtility.addFormField("template", mtemplateId);
                multipartUtility.addFormField("email_date", AppUtils.dateFormat(tv_dateMailSend.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd"));
                multipartUtility.addFormField("designaion", et_designation.getText().toString().trim());
                multipartUtility.addFormField("mobile", et_phoneNo.getText().toString().trim());
                multipartUtility.addFormField("category", categoryId.get(spnr_category.getSelectedItemPosition()));
                multipartUtility.addFormField("attendingEvent", businessCardModel.getAttending_event());
                multipartUtility.addFormField("business_card_id", businessCardModel.getId());

                // finish sends the request and returns the response body as lines, which are
                // joined without separators into one string for JSON parsing.
                List<String> response = multipartUtility.finish();
                for (String line : response) {
                    result += line;
                }
                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // The server answers with a Code and Message pair. Only 200 closes the screen, but
                // the message is shown either way, so a refusal leaves the form open with the
                // server's text.
                int statusCode = jsonObject.getInt("Code");
                String statusMessage = jsonObject.getString("Message");

                if (statusCode == 200) {
                    // Reports success to the caller with the standard RESULT_OK code.
                    setResult(RESULT_OK);
                    finish();
                }
                AppUtils.showToastLong(EditBusinessCardDetailActivity.this, statusMessage);

            } catch (Exception e) {
                e.printStackTrace();
                // No readable answer (a network error or a body that is not JSON): nothing was saved.
                AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "Server error!");
            } finally {
                // Runs on success and failure alike. The dismiss is wrapped because the activity
                // may already be finishing after finish() above.
                if (pd != null) {
                    try {
                        pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    //-----------------------------------------------------------------------------------------------

    private void getTemplatesTask() {
        String params = "";
        try {
            // Both values are URL-encoded into a form-style body. If encoding throws, params stays
            // empty and the request is still sent.
            params = "user_id=" + URLEncoder.encode(AppPreferences.getID(EditBusinessCardDetailActivity.this), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(EditBusinessCardDetailActivity.this), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector serverConnector = new ServerConnector(params);
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String result) {
                try {
                    // Fresh lists are built on every response so repeated calls never append
                    // twice. The placeholder is added before parsing so the spinner has at least
                    // "Select" even on failure.
                    templateId = new ArrayList<>();
                    templateName = new ArrayList<>();
                    templateName.add("Select");
                    templateId.add("-1");
                    JSONObject mainObj = new JSONObject(result);
                    int code = mainObj.getInt("Code");
                    String message = mainObj.getString("Message");

                    if (code == 200) {
                        // The message view is hidden on success and otherwise shows the server's
                        // reason, so the user sees why the list is empty.
                        tv_templateMsg.setVisibility(View.GONE);
                        JSONObject pyloadObj = mainObj.getJSONObject("Payload");
                        JSONArray jsonArray = pyloadObj.getJSONArray("template_lists");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tempObj = jsonArray.getJSONObject(i);
                            String title = tempObj.getString("title");
                            String id = tempObj.getString("id");
                            templateName.add(title);
                            templateId.add(id);
                        }

                    } else {
                        tv_templateMsg.setVisibility(View.VISIBLE);
                        tv_templateMsg.setText(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether parsing succeeded or threw, so the spinner always gets an
                    // adapter. The card's stored template is preselected, falling back to the
                    // placeholder.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditBusinessCardDetailActivity.this, R.layout.item_spinner_layout, templateName);
                    spnr_template.setAdapter(adapter);
                    spnr_template.setSelection(getTemplate(businessCardModel.getTemplate()));
                }
            }
        });
        serverConnector.execute(AppUtils.TemplatesListApi);

    }


    //-----------------------------------------------------------------------------------------------
    private void getActionsTask() {
        // Only this fetch shows a progress dialog; it is dismissed on every path of the callback,
        // including a null result.
        final ProgressDialog pd = new ProgressDialog(EditBusinessCardDetailActivity.this);
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();

        ServerConnector serverConnector = new ServerConnector("");
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String result) {
                // A null result is treated as a transport failure: the lists are left untouched
                // and no adapter is set, so validation later asks the user to select an action.
                if (result != null) {
                    try {
                        actionId = new ArrayList<>();
                        actionName = new ArrayList<>();
                        actionName.add("Select");
                        actionId.add("-1");

                        JSONObject mainObj = new JSONObject(result);
                        int statusCode = mainObj.getInt("Code");
                        String statusMessage = mainObj.getString("Message");
                        if (statusCode == 200) {

                            JSONObject payloadObj = mainObj.getJSONObject("Payload");
                            JSONArray actionJsonArray = payloadObj.getJSONArray("action_lists");
                            for (int i = 0; i < actionJsonArray.length(); i++) {
                                JSONObject tempObj = actionJsonArray.getJSONObject(i);
                                String id = tempObj.getString("id");
                                String title = tempObj.getString("title");

                                actionId.add(id);
                                actionName.add(title);
                            }
                        } else {
                            // A non-200 answer leaves only the placeholder in the lists, and the
                            // server message is shown as a toast.
                            AppUtils.showToastShort(EditBusinessCardDetailActivity.this, statusMessage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditBusinessCardDetailActivity.this, R.layout.item_spinner_layout, actionName);
                        spnr_action.setAdapter(adapter);
                        // getAction reads actionId, which was rebuilt at the start of this
                        // callback, so it is never null here.
                        spnr_action.setSelection(getAction(businessCardModel.getAction()));

                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                    }
                } else {
                    AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "Server error!");
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            }
        });
        // Actions and categories are fetched with GET and no parameters, while templates use the
        // default request mode with user parameters.
        serverConnector.setIsget(true);
        serverConnector.execute(AppUtils.MasterActions);

    }


    //-----------------------------------------------------------------------------------------------

    private void getCategoriesTask() {
        ServerConnector serverConnector = new ServerConnector("");
        serverConnector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String result) {
                // Same null handling as the actions fetch, without a progress dialog; with no
                // adapter the category check in validation keeps failing.
                if (result != null) {
                    try {
                        categoryId = new ArrayList<>();
                        categoryName = new ArrayList<>();
                        categoryName.add("Select");
                        categoryId.add("-1");

                        JSONObject mainObj = new JSONObject(result);
                        int statusCode = mainObj.getInt("Code");
                        String statusMessage = mainObj.getString("Message");
                        if (statusCode == 200) {

                            JSONObject payloadObj = mainObj.getJSONObject("Payload");
                            JSONArray categoryJsonArray = payloadObj.getJSONArray("category_lists");
                            for (int i = 0; i < categoryJsonArray.length(); i++) {
                                JSONObject tempObj = categoryJsonArray.getJSONObject(i);
                                String id = tempObj.getString("id");
                                String title = tempObj.getString("title");

                                categoryId.add(id);
                                categoryName.add(title);
                            }
                        } else {
                            AppUtils.showToastShort(EditBusinessCardDetailActivity.this, statusMessage);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditBusinessCardDetailActivity.this, R.layout.item_spinner_layout, categoryName);
                        spnr_category.setAdapter(adapter);
                        // Preselects the card's stored category id, or the placeholder when that
                        // id is absent from the fetched list.
                        spnr_category.setSelection(getCategory(businessCardModel.getCategory()));
                    }
                } else {
                    AppUtils.showToastShort(EditBusinessCardDetailActivity.this, "Server error!");
                }
            }
        });
        serverConnector.setIsget(true);
        serverConnector.execute(AppUtils.MasterCategories);

    }


    //-----------------------------------------------------------------------------------------------

    private void openDatePicker() {
        // The picker opens on the current day, whatever date the field already shows.
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Writes dd/MM/yyyy so the value round-trips through AppUtils.dateFormat when the
                // card is saved.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    tv_dateMailSend.setText(sdf.format(c.getTime()));
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_dateMailSend.setText(dayOfMonth + "/" + monthOfYear + "/" + year);
                }
            }
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        // Blocks past days, so a newly picked mail date is today or later. An older date loaded
        // from the card stays in the field until the user picks again.
        datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.show();
    }


    //-----------------------------------------------------------------------------------------------
    private int getTemplate(String template) {
        // indexOf returns -1 for an id the fetched list lacks, or for null; that case falls back
        // to position 0, the "Select" placeholder.
        int pos = templateId.indexOf(template);
        if (pos >= 0) {
            return pos;
        }
        return 0;
    }

    /**
     * Same mapping for actions: a stored action id found in actionId gives its spinner position,
     * anything else gives 0.
     */
    private int getAction(String action) {
        int pos = actionId.indexOf(action);
        if (pos >= 0) {
            return pos;
        }
        return 0;
    }

    /**
     * Same mapping for categories, read right after categoryId is rebuilt in getCategoriesTask.
     */
    private int getCategory(String category) {
        int pos = categoryId.indexOf(category);
        if (pos >= 0) {
            return pos;
        }
        return 0;
    }


    //-----------------------------------------------------------------------------------------------

    private void getSelectedCountryPosition() {
        // Checks every entry without stopping, so if ids repeat the last match wins. With no match
        // the spinner keeps its default position 0, the "Select" entry.
        for (int i = 0; i < countryList.size(); i++) {
            if (countryList.get(i).getId().equals(businessCardModel.getCountry_id())) {
                spnr_countries.setSelection(i);
            }
        }
    }


    //-----------------------------------------------------------------------------------------------

    public void setTouchListenerForNonETV(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (view != null && !(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                // Returns false so the touch still reaches the view's normal handling after the
                // keyboard is hidden.
                public boolean onTouch(View v, MotionEvent event) {
                    AppUtils.hideSoftKeyboard(EditBusinessCardDetailActivity.this);
                    return false;
                }
            });
        }
    }


}
