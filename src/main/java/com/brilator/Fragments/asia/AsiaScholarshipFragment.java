/*
 * Shows a scholarship screen and runs its registration flow against the server. onCreateView binds
 * the views, sets up the action bar and, when online, calls Scholarship to load the fee, the HTML
 * content and whether the user has already applied. If not registered, the register button opens a
 * referral dialog. There the user picks Yes or No, chooses from codes loaded by ReferralCodeList
 * or adds one through AddNewReferral, and submits to ApplyReferralCode, whose response can open a
 * payment confirmation dialog. The dialog views, agentses, selectedRadio and action are shared
 * fields that the network callbacks read, so they are only usable after showRefferalDailog has
 * run.
 */
package com.brilator.Fragments.asia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.brilator.Adapters.ReferralCodeSelectionAdapter;
import com.brilator.HomeActivity;
import com.brilator.Models.Agents;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsiaScholarshipFragment extends Fragment implements ReferralCodeSelectionAdapter.SelectionListener {

    /**
     * Set in onAttach. It is used for the inflater service and cast to HomeActivity, so it must be
     * assigned before onCreateView runs.
     */
    private Context context;
    private ProgressBar progress;
    private TextView titlel, subtitile, registerBtn_textView;
    /**
     * amount starts as the fee from Scholarship and is overwritten by the discounted amount in
     * ApplyReferralCode. action becomes "added" after a successful AddNewReferral so that the next
     * list load pre-selects the newest code.
     */
    private String amount = "", action = "";
    private RelativeLayout registerBtn;
    /**
     * Replaced by a new list on each successful non-empty load; the adapter gets the new list
     * through updateList rather than sharing this reference.
     */
    private ArrayList<Agents> agentses = new ArrayList<>();
    ReferralCodeSelectionAdapter referralCodeSelectionAdapter;
    LinearLayout linearAddNewReferralLay;
    EditText referralEt;
    Button submitBtn;
    private RadioGroup radioReferralGroup;
    private RadioButton radioReferralButton;
    private TextView dialogErrorMessage;
    private ProgressBar dialogLoading;
    private ListView referralCodeList;
    /**
     * Either "" (no choice yet), "Yes" or "No". It is cleared each time the referral dialog opens
     * and decides which branch the submit button takes.
     */
    private String selectedRadio = "";
    /**
     * Taken from the "applied" flag in the Scholarship response; it stays false until that
     * response arrives.
     */
    private boolean isRegistered = false;

    public static AsiaScholarshipFragment newInstance() {
        AsiaScholarshipFragment fragment = new AsiaScholarshipFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fregment_scholarship, container, false);
        titlel = (TextView) rootView.findViewById(R.id.title);
        subtitile = (TextView) rootView.findViewById(R.id.subtitile);
        registerBtn_textView = (TextView) rootView.findViewById(R.id.registerBtn_textView);
        progress = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        registerBtn = (RelativeLayout) rootView.findViewById(R.id.registerBtn);
        // A registered user only gets a toast; anyone else gets a fresh referral dialog on every
        // click.
        registerBtn.setOnClickListener(view -> {
            if(isRegistered) {
                AppUtils.showToastShort(getActivity(), "You have already registered.");
            } else {
                showRefferalDailog();
            }
        });
        // Needs the attached activity to be an AppCompatActivity with a support action bar and the
        // stored context to be a HomeActivity, otherwise the casts fail.
        restoreActionbar();
        // When offline no request is made, so the title, content and register button keep their
        // layout defaults.
        if (AppUtils.isConnectingToInternet(getActivity())) {
            Scholarship();
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
        return rootView;
    }

    /**
     * Builds a new dialog on every call and rebinds the shared dialog fields to its views.
     * selectedRadio and action are reset first so a choice or add from an earlier dialog does not
     * leak into this one.
     */
    private void showRefferalDailog() {
        selectedRadio = "";
        action = "";
        AlertDialog builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme).create();

        LayoutInflater linf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = linf.inflate(R.layout.dailog_refferal_code, null);

        builder.setView(view);

        LinearLayout linearLayoutYes = (LinearLayout) view.findViewById(R.id.linearLayoutYes);
        linearAddNewReferralLay = view.findViewById(R.id.linearAddNewReferralLay);
        radioReferralGroup = (RadioGroup) view.findViewById(R.id.radioReferralGroup);
        referralCodeList = view.findViewById(R.id.referralCodeList);

        referralEt = view.findViewById(R.id.referralEt);
        dialogErrorMessage = view.findViewById(R.id.dialogErrorMessage);
        dialogLoading = view.findViewById(R.id.dialogLoading);
        submitBtn = view.findViewById(R.id.submitBtn);
        Button btnAdd = view.findViewById(R.id.addRef);

        btnAdd.setOnClickListener(view1 -> {
            // An empty or whitespace-only code shows a red inline error instead of calling the
            // server; otherwise the trimmed text is sent.
            if ("".equals(referralEt.getText().toString().trim())) {
                dialogErrorMessage.setTextColor(getResources().getColor(R.color.app_red));
                dialogErrorMessage.setText("Please enter a referral code");
                dialogErrorMessage.setVisibility(View.VISIBLE);
            } else {
                AddNewReferral(referralEt.getText().toString().trim());
            }
        });

        referralCodeList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Indexes the fragment's agentses list by position, which matches the adapter only
                // while both hold the same entries in the same order.
                Agents bean = agentses.get(i);
                Toast.makeText(getActivity(), bean.getAgent_referral(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        radioReferralGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            // The branch is chosen by comparing the checked button's label with "Yes", so renaming
            // that label in the layout changes the behaviour.
            boolean isChecked = "Yes".equals(((RadioButton) view.findViewById(radioReferralGroup.getCheckedRadioButtonId())).getText());
            if (isChecked) {
                linearLayoutYes.setVisibility(View.VISIBLE);
                selectedRadio = "Yes";
                // For Yes, the button is first enabled only if any codes exist, and
                // submitBtnHandle then requires one to be ticked. For example, two codes with none
                // ticked leave it at 0.5 alpha and disabled.
                submitBtn.setAlpha(agentses.size() > 0 ? 1 : .5f);
                submitBtn.setEnabled(agentses.size() > 0);
                submitBtnHandle();
            } else {
                dialogErrorMessage.setTextColor(getResources().getColor(R.color.app_red));
                dialogErrorMessage.setText("");
                dialogErrorMessage.setVisibility(View.GONE);
                selectedRadio = "No";
                linearLayoutYes.setVisibility(View.GONE);
                // Choosing No needs no code, so submit is always enabled and any error text is
                // cleared.
                submitBtn.setAlpha(1);
                submitBtn.setEnabled(true);
            }
        });


        submitBtn.setOnClickListener(view1 -> {
            // Counts the ticked entries in the adapter's own list; bean ends up as the last ticked
            // entry, which is the one applied when several are ticked.
            int selectedCount = 0;
            Agents bean = null;
            for (int i = 0; i < referralCodeSelectionAdapter.agentses.size(); i++) {
                if (referralCodeSelectionAdapter.agentses.get(i).islike()) {
                    selectedCount++;
                    bean = referralCodeSelectionAdapter.agentses.get(i);
                }
            }

            // The checks run in order: no option chosen, then Yes without a ticked code, then the
            // No path.
            if ("".equals(selectedRadio)) {
                dialogErrorMessage.setTextColor(getResources().getColor(R.color.app_red));
                dialogErrorMessage.setText("Please select an option.");
                dialogErrorMessage.setVisibility(View.VISIBLE);
            } else if ("Yes".equals(selectedRadio)) {
                if (selectedCount == 0) {
                    dialogErrorMessage.setTextColor(getResources().getColor(R.color.app_red));
                    dialogErrorMessage.setText("Please select a referral code");
                    dialogErrorMessage.setVisibility(View.VISIBLE);
                } else {
                    try {
                        // The dialog is dismissed before the request, so any server error shows as
                        // a toast rather than inside the dialog.
                        builder.dismiss();
                        ApplyReferralCode(bean.getAgent_referral());
                    } catch (Exception e) {
                        AppUtils.toast(getActivity(), e.getMessage());
                    }
                }
            } else {
                try {
                    builder.dismiss();
                    // Choosing No applies an empty referral code to the same endpoint.
                    ApplyReferralCode("");
                } catch (Exception e) {
                    AppUtils.toast(getActivity(), e.getMessage());
                }
            }

        });

        // The adapter is created before the list request is sent, so the response callback finds
        // it non-null and can refresh it.
        referralCodeSelectionAdapter = new ReferralCodeSelectionAdapter(context, agentses, this);
        referralCodeList.setAdapter(referralCodeSelectionAdapter);
        // Submit starts disabled until a radio choice or a ticked code enables it.
        submitBtn.setAlpha(0.5f);
        submitBtn.setEnabled(false);
        // Always asks for page 1 with empty rating, location, service and keyword filters.
        ReferralCodeList("1", "", "", "", "");

        builder.show();
    }

    /**
     * Fetches the user's saved referral agents as a form-encoded POST body. On Code 200 it
     * rebuilds agentses from Payload.agent, refreshes the adapter and list height, and
     * re-evaluates submit when Yes is chosen. Any other code shows the server Message as a toast.
     */
    private void ReferralCodeList(String next_page, String rating, String location, String serviceFilter, String search_keywords) {
        String params = "";
        try {
            // If encoding throws, params stays "" and the request is still sent with that empty
            // body.
            params = "page_number=" + URLEncoder.encode(next_page, "UTF-8") + "&user_id=" + URLEncoder.encode(AppPreferences.getID(getContext()), "UTF-8") + "&filter_rating=" + URLEncoder.encode(rating, "UTF-8") + "&filter_serive_id=" + URLEncoder.encode(serviceFilter, "UTF-8") + "&keyword=" + URLEncoder.encode(search_keywords, "UTF-8") + "&filter_location_id=" + URLEncoder.encode(location, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector sc = new ServerConnector(params);

        sc.setDataDowmloadListner(result -> {
            try {
                L.e(result);
                JSONObject jsonRootObject = new JSONObject(result);
                int statusCode = jsonRootObject.getInt("Code");
                if (statusCode == 200) {
                    JSONObject payloadObject = jsonRootObject.getJSONObject("Payload");
                    JSONArray jsonArray = payloadObject.getJSONArray("agent");
                    // With entries, the add-code row is hidden only when exactly three codes come
                    // back. One, two or four entries leave it visible.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        agentses = new ArrayList<Agents>();
                        linearAddNewReferralLay.setVisibility(jsonArray.length() == 3 ? View.GONE : View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String agent_id, agent_name, agent_consultancy_name, agent_rating, agent_number, agent_mobile, agent_email, agent_logo, agent_address, agent_referral;
                            // Rating defaults to "0" when the key is absent. Every other key is
                            // read with getString, which throws if it is missing, and that lands
                            // in the catch with the generic toast.
                            agent_rating = "0";
                            agent_id = jsonArray.getJSONObject(i).getString("agent_id");
                            agent_name = jsonArray.getJSONObject(i).getString("agent_name");
                            agent_consultancy_name = jsonArray.getJSONObject(i).getString("agent_consultancy_name");
                            if (jsonArray.getJSONObject(i).has("agent_rating"))
                                agent_rating = jsonArray.getJSONObject(i).getString("agent_rating");

                            agent_number = jsonArray.getJSONObject(i).getString("agent_number");
                            agent_mobile = jsonArray.getJSONObject(i).getString("agent_mobile");
                            agent_email = jsonArray.getJSONObject(i).getString("agent_email");
                            agent_logo = jsonArray.getJSONObject(i).getString("agent_logo");
                            agent_address = jsonArray.getJSONObject(i).getString("address");
                            agent_referral = jsonArray.getJSONObject(i).getString("reference_number");

                            Agents bean = new Agents();
                            bean.setAgent_id(agent_id);
                            bean.setAgent_name(agent_name);
                            bean.setAgent_consultancy_name(agent_consultancy_name);
                            bean.setAgent_rating(agent_rating);
                            bean.setAgent_number(agent_number);
                            bean.setAgent_mobile(agent_mobile);
                            bean.setAgent_email(agent_email);
                            bean.setAgent_logo(agent_logo);
                            bean.setAddress(agent_address);

                            bean.setAgent_referral(agent_referral);
                            // Each entry starts unticked, so a reload clears any earlier
                            // selection.
                            bean.setIslike(false);

                            agentses.add(bean);
                        }
                    } else {
                        // An empty array only shows the add-code row; agentses keeps whatever it
                        // held before.
                        linearAddNewReferralLay.setVisibility(View.VISIBLE);
                    }

                    if (referralCodeSelectionAdapter != null) {
                        // After an add, the last entry is ticked. For example, with three entries
                        // index 2 is marked and submit can enable straight away.
                        if ("added".equals(action) && agentses.size() > 0) {
                            agentses.get(agentses.size() - 1).setIslike(true);
                        }
                        referralCodeSelectionAdapter.updateList(agentses);
                        // The ListView sits inside the dialog's layout, so its height is set to
                        // fit every row instead of scrolling.
                        setListViewHeightBasedOnChildren(referralCodeList);

                        if ("Yes".equals(selectedRadio)) {
                            submitBtn.setAlpha(agentses.size() > 0 ? 1 : .5f);
                            submitBtn.setEnabled(agentses.size() > 0);
                            submitBtnHandle();
                        }

                    }
                } else {
                    String msg = jsonRootObject.getString("Message");
                    AppUtils.toast(getActivity(), msg);
                }
                // The remaining message count is saved whenever the key is present, whether or not
                // Code was 200.
                if (jsonRootObject.has("remaining_message_count")) {
                    AppPreferences.setRemainingMessageCount(getContext(), jsonRootObject.getInt("remaining_message_count"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A malformed response, a missing field or a failure in the UI updates all end
                // here with a generic toast.
                AppUtils.toast(getActivity(), "Something went wrong, please try after sometime...");
            }

        });
        sc.execute(AppUtils.MyAgentList);
    }

    /**
     * Resets the shared action bar for this screen: plain title "Scholarship", no custom view, no
     * up arrow, and the host activity's drawer indicator turned off.
     */
    private void restoreActionbar() {
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setTitle("Scholarship");
        ((HomeActivity) context).toggle.setDrawerIndicatorEnabled(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Sizes a ListView so it shows every row without scrolling. Each row is measured at up to
     * 500dp wide with unbounded height, and the row heights are summed before dividers and padding
     * are added. It returns false when the list has no adapter.
     */
    public static boolean setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return false;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // Converts 500dp to pixels; at density 2.0 that is 1000px.
            int maxWidthPx = (int) ((500 * listView.getResources().getDisplayMetrics().density));
            listItem.measure(View.MeasureSpec.makeMeasureSpec(maxWidthPx, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int height = listItem.getMeasuredHeight();
            totalHeight += height;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count minus one. For example, three rows of 120px
        // with a 2px divider and 8px top and bottom padding give 360 + 4 + 16 = 380px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }

    /**
     * Posts a new referral code for the user and reports the result inside the open dialog. The
     * spinner is shown and the previous error text cleared while the request runs, and both are
     * hidden when the reply arrives.
     */
    private void AddNewReferral(String referralCode) {
        dialogLoading.setVisibility(View.VISIBLE);
        dialogErrorMessage.setVisibility(View.GONE);
        dialogErrorMessage.setText("");
        String params = "";
        try {
            params = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&refrence_number=" + URLEncoder.encode(referralCode, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector sc = new ServerConnector(params);
        sc.setDataDowmloadListner(result -> {
            dialogLoading.setVisibility(View.GONE);
            dialogErrorMessage.setVisibility(View.GONE);
            try {
                AppLogger.logD("", "AgentLike response " + result);
                L.e("Response " + result);
                JSONObject jsonRootObject = new JSONObject(result);
                int statusCode = jsonRootObject.getInt("Code");
                if (statusCode == 200) {
                    // Marks the add so the list reload below ticks the last entry.
                    action = "added";
                    referralEt.setText("");
                    dialogErrorMessage.setVisibility(View.VISIBLE);
                    dialogErrorMessage.setTextColor(getResources().getColor(R.color.green));
                    dialogErrorMessage.setText(jsonRootObject.getString("Message"));

                    // Shows the green success message for 3000ms. The 1000ms ticks do nothing, and
                    // onFinish hides the message and restores the red colour that later errors
                    // expect.
                    new CountDownTimer(3000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            dialogErrorMessage.setVisibility(View.GONE);
                            dialogErrorMessage.setText("");
                            dialogErrorMessage.setTextColor(getResources().getColor(R.color.app_red));
                        }
                    }.start();
                    // Reloads the list so the new code appears. The add-code row hides itself if
                    // the list now holds three codes.
                    ReferralCodeList("1", "", "", "", "");
                } else {
                    dialogErrorMessage.setTextColor(getResources().getColor(R.color.app_red));
                    dialogErrorMessage.setVisibility(View.VISIBLE);
                    dialogErrorMessage.setText(jsonRootObject.getString("Message"));
                }
            } catch (Exception e) {
                // Parse failures are only logged; the spinner was already hidden above.
                e.printStackTrace();
            }
        });
        sc.execute(AppUtils.AddReferral);
    }

    /**
     * Loads the scholarship details behind a non-cancelable progress dialog. The callback
     * dismisses it before parsing, so a bad response cannot leave it on screen. On Code 200 it
     * fills the title, the HTML content and the register button state; otherwise it toasts the
     * server Message.
     */
    private void Scholarship() {
        final ProgressDialog ringProgressDialog = new ProgressDialog(getActivity());
        ringProgressDialog.setMessage("It may take a moment...");
        ringProgressDialog.setCancelable(false);
        ringProgressDialog.setProgressStyle(android.R.attr.progressBarStyleSmall);
        ringProgressDialog.show();
        String params = "";
        try {
            params = "userid=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector sc = new ServerConnector(params);
        sc.setDataDowmloadListner(result -> {
            try {
                if (ringProgressDialog != null) {
                    ringProgressDialog.dismiss();
                }
                progress.setVisibility(View.GONE);
                JSONObject jsonRootObject = new JSONObject(result);
                int statusCode = jsonRootObject.getInt("Code");
                if (statusCode == 200) {
                    JSONObject payloadObject = jsonRootObject.getJSONObject("Payload");
                    // Stores the fee string that the payment confirmation later shows, unless a
                    // discounted amount replaces it first.
                    amount = payloadObject.getString("amount");
                    titlel.setText(payloadObject.getString("amount"));
                    subtitile.setText(Html.fromHtml(payloadObject.getString("content")));
                    // The register button is only made visible after a successful response.
                    registerBtn.setVisibility(View.VISIBLE);
                    // A true "applied" flag switches the label and background and blocks the
                    // referral dialog on later clicks.
                    if (payloadObject.getBoolean("applied")) {
                        registerBtn_textView.setText("Already Registered");
                        registerBtn.setBackgroundResource(R.drawable.done_bg_round_rect);
                        isRegistered = true;
                    } else {
                        registerBtn_textView.setText("Register");
                        isRegistered = false;
                    }
                } else {
                    String msg = jsonRootObject.getString("Message");
                    AppUtils.toast(getActivity(), msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sc.execute(AppUtils.Scholarship);
    }

    /**
     * Sends the chosen referral code, or "" for No, to the apply endpoint. On Code 200 with a
     * discounted_amount, it stores that amount and opens the confirmation dialog. If the amount is
     * missing, nothing further happens; other codes toast the server Message.
     */
    private void ApplyReferralCode(String referralCode) {
        String params = "";
        try {
            params = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&refrence_number=" + URLEncoder.encode(referralCode, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector sc = new ServerConnector(params);
        sc.setDataDowmloadListner(result -> {
            String discounted_amount;
            try {
                L.e("Response : " + result);
                JSONObject jsonRootObject = new JSONObject(result);
                int statusCode = jsonRootObject.getInt("Code");
                if (statusCode == 200) {
                    JSONObject payload = jsonRootObject.getJSONObject("Payload");
                    if (payload.has("discounted_amount")) {
                        // amount is overwritten before the string is parsed, so the confirmation
                        // text uses the discounted string even if parsing later fails.
                        discounted_amount = amount = payload.getString("discounted_amount");
                        try {
                            // "<amount> <currency>"
                            String[] numString = discounted_amount.split(" ");
                            // The value is split on a space. For example, "1500 USD" gives 1500.0
                            // and "USD". A value with no space throws on index 1, is caught, and
                            // no dialog appears.
                            String amountStr = numString[0];
                            String currencyType = numString[1];
                            showAlertDialog(Double.parseDouble(amountStr), currencyType, referralCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                } else {
                    String msg = jsonRootObject.getString("Message");
                    AppUtils.toast(getActivity(), msg);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sc.execute(AppUtils.ApplyReferral);
    }

    /**
     * Shows a confirmation dialog with the fee text built from the amount field and a tooltip
     * toggled by the info image.
     */
    private void showAlertDialog(final double amtPay,
                                 final String currencyType, final String refrenceNumber) {

        AlertDialog.Builder alertadd = new AlertDialog.Builder(getContext());
        LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View alertLayout = factory.inflate(R.layout.dialog_payment_confirmation, null);
        alertadd.setView(alertLayout);

        LinearLayout toolTip_layout = alertLayout.findViewById(R.id.toolTip_layout);
        ImageView imageView = alertLayout.findViewById(R.id.imageView);
        TextView textView1 = alertLayout.findViewById(R.id.textView1);
        TextView textView2 = alertLayout.findViewById(R.id.textView2);
        TextView textView3 = alertLayout.findViewById(R.id.textView3);
        TextView textView4 = alertLayout.findViewById(R.id.textView4);
        TextView tooltipTextView = alertLayout.findViewById(R.id.tooltipTextView);
        textView1.setText("Registration Fee: " + amount);
        textView2.setText("(Non refundable examination fee to\nregister for the online Scholarship Test.)");
        tooltipTextView.setText("It is a non refundable fee collected by Northwind Exams Co. towards conducting the online exam.");
        // Only the first two text lines are used here; the other two are hidden.
        textView3.setVisibility(View.GONE);
        textView4.setVisibility(View.GONE);

        imageView.setOnClickListener(view -> {
            // Each tap flips the tooltip between shown and hidden.
            toolTip_layout.setVisibility(toolTip_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });

        // Ok and Cancel both just dismiss the dialog.
        alertadd.setPositiveButton("Ok", (dialog, which) -> {
            dialog.dismiss();
        });
        alertadd.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();

        });
        alertadd.show();
    }

    /**
     * Called by the adapter when a row's selection changes, so submit is re-evaluated each time.
     */
    @Override
    public void selected(int i) {
        submitBtnHandle();
    }

    /**
     * Enables submit only when any entry in the adapter's list is ticked; a list with nothing
     * ticked disables it and sets alpha to 0.5. The adapter must already exist, so this only runs
     * after showRefferalDailog has created it.
     */
    public void submitBtnHandle() {
        boolean selected = false;
        for (int i = 0; i < referralCodeSelectionAdapter.agentses.size(); i++) {
            if (referralCodeSelectionAdapter.agentses.get(i).islike()) {
                selected = true;
                break;
            }
        }
        submitBtn.setAlpha(selected ? 1f : 0.5f);
        submitBtn.setEnabled(selected);
    }
}
