/*
 * Loads a participant's details and any expression recorded earlier, fills three choice lists from
 * the server, and posts the user's choices back. onCreate seeds each id and name list pair with a
 * placeholder at index 0. When online, it then starts four requests: the expression, the action
 * and category master lists, and the templates. Every list callback and the expression callback
 * call selectRecordedValues, so recorded choices reach the spinners once the expression and the
 * matching list are both in, whichever comes last. saveExpression maps spinner positions back
 * through the same id lists, builds a fresh RecordExpressionModel and posts it; a 200 reply ends
 * the screen with RESULT_OK.
 */
package com.brilator.Activities.instituteConsultant;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Models.RecordExpressionModel;
import com.brilator.Models.UserRecordedExpression;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.CircleTransform;
import com.brilator.async.ServerConnector;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Records the user's expression about a participant met at an event ("mandatory event id", int
 * "participant id"): an action, a category, an e-mail template with the date to mail it, and a
 * remark. An expression recorded before is shown for editing. Saving returns RESULT_OK.
 */
public class RecordExpressionActivity extends AppCompatActivity {
    private static final String TAG = "RecordExpressionActivity";

    /**
     * Stays empty unless the intent carries the event id extra, so every request here still has a
     * non-null event_id to encode.
     */
    private String eventId = "";
    /**
     * Zero when the extra is missing; it is sent as text in both the load request and the save
     * request.
     */
    private int participantId;

    private ImageView iv_participant;
    private TextView tv_participantName, tv_organisation, tv_mailDate;
    private Spinner spnr_action, spnr_category, spnr_template;
    private EditText et_remark;
    private ProgressDialog progressDialog;

    /**
     * Set only by a 200 expression response; while it is null, saveExpression sends empty
     * p_user_id and p_user_type fields.
     */
    private UserRecordedExpression participantUser;
    /**
     * Starts unrecorded, so selectRecordedValues does nothing until the expression response marks
     * it recorded; saveExpression replaces it with the values being posted.
     */
    private RecordExpressionModel expression = new RecordExpressionModel();

    /**
     * Each id list grows in step with its name list, so a spinner position indexes both; index 0
     * always holds the placeholder added in onCreate.
     */
    private ArrayList<String> actionId = new ArrayList<>(), actionName = new ArrayList<>();
    private ArrayList<String> categoryId = new ArrayList<>(), categoryName = new ArrayList<>();
    private ArrayList<String> templateId = new ArrayList<>(), templateName = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_expression);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Record Expression");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (getIntent().getStringExtra("mandatory event id") != null) {
            eventId = getIntent().getStringExtra("mandatory event id");
        }
        participantId = getIntent().getIntExtra("participant id", 0);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait");

        iv_participant = (ImageView) findViewById(R.id.iv_participant);
        tv_participantName = (TextView) findViewById(R.id.tv_participantName);
        tv_organisation = (TextView) findViewById(R.id.tv_organisation);
        tv_mailDate = (TextView) findViewById(R.id.tv_mailDate);
        spnr_action = (Spinner) findViewById(R.id.spnr_action);
        spnr_category = (Spinner) findViewById(R.id.spnr_category);
        spnr_template = (Spinner) findViewById(R.id.spnr_template);
        et_remark = (EditText) findViewById(R.id.et_remark);
        Button btn_save = (Button) findViewById(R.id.btn_save);

        // Position 0 means nothing is chosen: for action and category it maps to an empty id, and
        // for the template to "-1", which is what saveExpression sends when no template is picked.
        actionId.add("");
        actionName.add("Select Action");
        categoryId.add("");
        categoryName.add("Select Category");
        templateId.add("-1");
        templateName.add("Select Template");
        setSpinner(spnr_action, actionName);
        setSpinner(spnr_category, categoryName);
        setSpinner(spnr_template, templateName);

        tv_mailDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveExpression();
            }
        });

        // All four requests start together, but only the expression request shows and dismisses
        // the progress dialog.
        if (AppUtils.isConnectingToInternet(this)) {
            getExpressionTask();
            getMasterListTask(AppUtils.MasterActions, "action_lists", actionId, actionName, spnr_action);
            getMasterListTask(AppUtils.MasterCategories, "category_lists", categoryId, categoryName, spnr_category);
            getTemplatesTask();
        } else {
            AppUtils.toast(this, "No internet connection");
        }
    }

    /**
     * Installs a new adapter over the given list, and the spinner then starts from the adapter's
     * first item, so callers run selectRecordedValues again right after.
     */
    private void setSpinner(Spinner spinner, ArrayList<String> names) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The shared user_id and user_type fields, each URL-encoded as UTF-8; callers append their own
     * fields after it, starting with "&".
     */
    private String baseParameters() throws Exception {
        return "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                "&user_type=" + URLEncoder.encode(AppPreferences.getUserType(this), "UTF-8");
    }

    /** The participant, and the expression recorded about them before, if any. */
    private void getExpressionTask() {
        progressDialog.show();
        String parameters = "";
        try {
            // If encoding throws, the catch leaves parameters empty and the request still goes
            // out, only without fields.
            parameters = baseParameters() +
                    "&event_id=" + URLEncoder.encode(eventId, "UTF-8") +
                    "&participantId=" + URLEncoder.encode(String.valueOf(participantId), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(parameters);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                progressDialog.dismiss();
                try {
                    AppLogger.logD(TAG, "Expression: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other Code shows the server's Message; a body that is not JSON or has no
                    // Code is only printed.
                    if (jsonObject.getInt("Code") == 200) {
                        JSONObject payload = jsonObject.getJSONObject("Payload");
                        participantUser = new UserRecordedExpression(payload.optString("p_user_id"),
                                payload.optString("p_user_type"), payload.optString("p_user_image_url"));
                        tv_participantName.setText(payload.optString("name"));
                        tv_organisation.setText(payload.optString("organisationName"));
                        // Picasso runs only for a non-empty image URL; otherwise the image view
                        // keeps what the layout gives it.
                        if (!TextUtils.isEmpty(participantUser.getP_user_image_url())) {
                            Picasso.with(RecordExpressionActivity.this).load(participantUser.getP_user_image_url())
                                    .placeholder(R.drawable.profile_placeholder).transform(new CircleTransform())
                                    .into(iv_participant);
                        }
                        // optBoolean gives false when the key is absent, and the form then stays
                        // blank for a new expression.
                        expression.setExpressionRecorded(payload.optBoolean("isExpressionRecorded"));
                        if (expression.isExpressionRecorded()) {
                            expression.setAction(payload.optString("action"));
                            expression.setCategory(payload.optString("category"));
                            expression.setEmail_template(payload.optString("email_template"));
                            expression.setMail_scheduled_date(payload.optString("mail_scheduled_date"));
                            expression.setRemark(payload.optString("remark"));
                            et_remark.setText(expression.getRemark());
                            tv_mailDate.setText(expression.getMail_scheduled_date());
                            // Lists that have already loaded get their selection now, and the rest
                            // get it from their own callbacks.
                            selectRecordedValues();
                        }
                    } else {
                        AppUtils.showToastLong(RecordExpressionActivity.this, jsonObject.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.GetRecordExpressionAPI);
    }

    /** Fills one spinner from a GET master list: Payload.<key>[] of {id, title}. */
    private void getMasterListTask(String url, final String key, final ArrayList<String> ids,
                                   final ArrayList<String> names, final Spinner spinner) {
        // Master lists are fetched with GET and an empty body, unlike the other requests in this
        // screen.
        ServerConnector connector = new ServerConnector("");
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Code") == 200) {
                        // The key picks the array, such as "action_lists" for actions; each
                        // entry's id and title are appended after the placeholder, keeping id and
                        // name positions aligned.
                        JSONArray list = jsonObject.getJSONObject("Payload").getJSONArray(key);
                        for (int i = 0; i < list.length(); i++) {
                            ids.add(list.getJSONObject(i).getString("id"));
                            names.add(list.getJSONObject(i).getString("title"));
                        }
                        setSpinner(spinner, names);
                        selectRecordedValues();
                    } else {
                        // A failed master list keeps only its placeholder, and the server's
                        // Message is shown.
                        AppUtils.showToastShort(RecordExpressionActivity.this, jsonObject.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.setIsget(true);
        connector.execute(url);
    }

    private void getTemplatesTask() {
        String parameters = "";
        try {
            parameters = baseParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(parameters);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("Code") == 200) {
                        // A non-200 reply leaves only the "Select Template" entry and shows no
                        // message.
                        JSONArray list = jsonObject.getJSONObject("Payload").getJSONArray("template_lists");
                        for (int i = 0; i < list.length(); i++) {
                            templateId.add(list.getJSONObject(i).getString("id"));
                            templateName.add(list.getJSONObject(i).getString("title"));
                        }
                        setSpinner(spnr_template, templateName);
                        selectRecordedValues();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.TemplatesListApi);
    }

    /** Shows the recorded action, category and template once their lists are there. */
    private void selectRecordedValues() {
        // Without a recorded expression, the spinners keep their placeholder.
        if (!expression.isExpressionRecorded()) {
            return;
        }
        select(spnr_action, actionId, expression.getAction());
        select(spnr_category, categoryId, expression.getCategory());
        select(spnr_template, templateId, expression.getEmail_template());
    }

    private void select(Spinner spinner, ArrayList<String> ids, String id) {
        // indexOf gives -1 for an id not loaded yet and 0 for an id equal to the placeholder's,
        // and neither moves the spinner; for example, a recorded category found at index 3 selects
        // the third loaded category.
        int index = ids.indexOf(id);
        if (index > 0) {
            spinner.setSelection(index);
        }
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, hence month + 1; the text is year-month-day
                // with zero padding, so month 0 and day 5 end in "-01-05".
                tv_mailDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Days before today can't be picked; taking one second off the current time keeps the
        // minimum at or before the picker's starting moment, so today stays selectable.
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);
        dialog.show();
    }

    private void saveExpression() {
        // Action is the only required choice, and position 0 is its placeholder.
        if (spnr_action.getSelectedItemPosition() <= 0) {
            AppUtils.showToastShort(this, "Please select an action");
            return;
        }
        // Category and template fall back to position 0, which gives "" and "-1" when nothing is
        // picked; Math.max also covers a spinner with no selection, whose position is negative.
        expression = new RecordExpressionModel(AppPreferences.getID(this), AppPreferences.getUserType(this),
                eventId, String.valueOf(participantId),
                actionId.get(spnr_action.getSelectedItemPosition()),
                categoryId.get(Math.max(spnr_category.getSelectedItemPosition(), 0)),
                participantUser != null ? participantUser.getP_user_id() : "",
                participantUser != null ? participantUser.getP_user_type() : "",
                tv_mailDate.getText().toString(),
                templateId.get(Math.max(spnr_template.getSelectedItemPosition(), 0)),
                et_remark.getText().toString(), "", true);

        // The model is rebuilt before the connectivity check, so an offline tap still leaves
        // expression holding these choices.
        if (!AppUtils.isConnectingToInternet(this)) {
            AppUtils.toast(this, "No internet connection");
            return;
        }
        progressDialog.show();
        String parameters = "";
        try {
            // Every field is URL-encoded as UTF-8 and joined with "&"; scan_image carries the
            // empty string the model was built with.
            parameters = "user_id=" + URLEncoder.encode(expression.getUser_id(), "UTF-8") +
                    "&user_type=" + URLEncoder.encode(expression.getUser_type(), "UTF-8") +
                    "&event_id=" + URLEncoder.encode(expression.getEvent_id(), "UTF-8") +
                    "&participantId=" + URLEncoder.encode(expression.getParticipantId(), "UTF-8") +
                    "&action=" + URLEncoder.encode(expression.getAction(), "UTF-8") +
                    "&category=" + URLEncoder.encode(expression.getCategory(), "UTF-8") +
                    "&p_user_id=" + URLEncoder.encode(expression.getP_user_id(), "UTF-8") +
                    "&p_user_type=" + URLEncoder.encode(expression.getP_user_type(), "UTF-8") +
                    "&mail_scheduled_date=" + URLEncoder.encode(expression.getMail_scheduled_date(), "UTF-8") +
                    "&email_template=" + URLEncoder.encode(expression.getEmail_template(), "UTF-8") +
                    "&remark=" + URLEncoder.encode(expression.getRemark(), "UTF-8") +
                    "&scan_image=" + URLEncoder.encode(expression.getScan_image(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(parameters);
        connector.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                progressDialog.dismiss();
                try {
                    AppLogger.logD(TAG, "Record expression: " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's Message is shown whether the save succeeded or not; only Code
                    // 200 closes the screen with RESULT_OK, and otherwise the form stays open for
                    // another try.
                    AppUtils.showToastShort(RecordExpressionActivity.this, jsonObject.getString("Message"));
                    if (jsonObject.getInt("Code") == 200) {
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        connector.execute(AppUtils.RecordExpressionAPI);
    }
}
