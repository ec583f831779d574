/*
 * Collects the second step of a mini profile: either the exams a student holds, each with a chosen
 * score option or a typed GRE, GMAT or SAT form, or else one row of an IELTS and TOEFL IBT table.
 * A server request supplies the exam list, which builds both the dynamic checkbox rows and the
 * English table. The map valid_exams_score, keyed by exam id, ties the checkboxes, radio groups,
 * validation and saved JSON together. Pressing next validates, writes the answers to
 * MiniProfilePrefence, then posts the whole profile, earlier steps included, and leads back to
 * HomeActivity.
 */
package com.brilator.Fragments.asia;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.brilator.Activities.MiniProfileActivity;
import com.brilator.Adapters.EnglishScoreAdapter;
import com.brilator.HomeActivity;
import com.brilator.Models.EnglishScores;
import com.brilator.Models.ValidExams;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.MiniProfilePrefence;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the next button and as the TextWatcher added to the form
 * fields, so both routes land in this class's onClick and afterTextChanged. The host is expected
 * to call setListner before the view is created, because init reads isEdit once to choose between
 * restoring saved answers and starting blank.
 */
public class AsiaMiniProfileStepTwo extends Fragment implements View.OnClickListener, TextWatcher {

    RelativeLayout next;
    ScrollView scrolllay;
    /**
     * Card around the have or don't-have question; validate paints it red when that question is
     * unanswered and resets it to white at the start of every call.
     */
    CardView scoreCard;
    /**
     * Layouts for the fixed exam forms. The GRE, GMAT and SAT ones are shown by the server-driven
     * checkboxes as well as by the static checkboxes below, and hidealllay hides all five.
     */
    CardView ieltslay, ptelay, grelay, gmatlay, satlay;
    /**
     * Static exam checkboxes, each wired to onCheckedChangeListener. That listener only has cases
     * for ieltscb, ptecb, grecb, gmatcb and satcb, so the two TOEFL boxes change no layout there
     * and are unchecked in code only by hidealllay.
     */
    CheckBox ieltscb, toefibtlcb, toefcbtlcb, ptecb, grecb, gmatcb, satcb;
    /**
     * GRE form fields. validate copies their text into the matching str_ fields and range-checks
     * them while GRE is checked, and the upload sends whatever they hold, empty or not.
     */
    EditText gre_date, gre_verbal, gre_verbal_percent, gre_quantative, gre_quantative_percentage, gre_analytical, gre_analytical_percent;
    RelativeLayout rl_gre_date, rl_gmat_date;
    EditText gmat_date, gmat_verbal, gmat_verbal_percent, gmat_quantative, gmat_quantative_percentm, gmat_analytical, gmat_analytical_percentage, gmat_total_score, gmat_total_score_percentage;
    RelativeLayout rl_sat_date;
    EditText sat_date, sat_rawscore, sat_mathscore, sat_readingscore, sat_writingscore, sat_languagescore;

    RadioGroup educationradio;
    /**
     * Holds the rows built by setExamdata; the don't-have branch treats each child's first child
     * as that row's CheckBox.
     */
    LinearLayout validexamlay;
    AppCompatRadioButton radiodont, radiohave;
    /**
     * Exams returned by GetExams, in server order. A row's position here is also the id given to
     * its checkbox in setExamdata, so the list must not be reordered while those rows exist.
     */
    ArrayList<ValidExams> validExamses = new ArrayList<>();
    CardView englishscorelay;
    ListView englishexam;
    EnglishScoreAdapter englishScoreAdapter;

    /**
     * Snapshots of the form fields taken at the start of validate. UploadMiniProfile builds its
     * request from these rather than from the views, so it carries current values only when called
     * after validate has refreshed them.
     */
    String str_gre_date = "", str_gre_verbal = "", str_gre_verbal_percent = "", str_gre_quantative = "", str_gre_quantative_percentage = "",
            str_gre_analytical = "", str_gre_analytical_percent = "";
    String str_gmat_date = "", str_gmat_verbal = "", str_gmat_verbal_percent = "", str_gmat_quantative = "", str_gmat_quantative_percentm = "",
            str_gmat_analytical = "", str_gmat_analytical_percentage = "", str_gmat_total_score = "", str_gmat_total_score_percentage = "";
    String str_sat_date = "", str_sat_rawscore = "", str_sat_mathscore = "", str_sat_readingscore = "", str_sat_writingscore = "", str_sat_languagescore = "";

    /**
     * True after the user answers that they hold valid scores. It switches validate between
     * checking the chosen exams and forms and checking the English row, and it is saved as the
     * text true or false.
     */
    boolean valid_scores = false;
    /**
     * Maps an exam id to its chosen score option id, to an empty string while an exam with options
     * is checked but no option is picked, or to the marker input for exams entered through a form.
     * validate rejects any empty value, and on save the map becomes the qualified exam arrays.
     */
    HashMap<String, String> valid_exams_score = new HashMap<>();

    /**
     * Set by the dynamic GRE, GMAT and SAT checkboxes, matched by exam name ignoring case; each
     * one turns on its form's checks in validate.
     */
    boolean isGreSelected = false, isSatSelected = false, isGmatSelected = false;
    /**
     * Rows of the English table; row j pairs the j-th IELTS option as score1 with the j-th TOEFL
     * IBT option as score2.
     */
    ArrayList<EnglishScores> englishScoresarray = new ArrayList<>();
    /**
     * Index of the chosen English row, or -1 when none is chosen; validate refuses to go on with
     * -1 when the user said they hold no valid scores.
     */
    int selectedenglishpos = -1;
    /**
     * Empty until the have or don't-have question is answered, then the text selected; validate
     * checks it before anything else.
     */
    String examstatus = "";
    boolean isclicked=false;
    MiniProfileActivity.onChange listner;

    /**
     * Set through setListner. When true, init restores the answers saved by a previous submit, and
     * the exam options and English row are matched against them once the exam list arrives.
     */
    private boolean isEdit = false;

    /**
     * Stores the callback and the edit flag. Must run before onCreateView, because init reads
     * isEdit only while wiring the view.
     */
    public void setListner(MiniProfileActivity.onChange listner, boolean isEdit) {
        this.listner = listner;
        this.isEdit = isEdit;

    }

    /**
     * Option ids of the saved English row, read by ParseEnglishScore and compared by
     * setEditEnglishScore with each row's score1Id and score2Id.
     */
    private String IELTS_Score = "", TOEFL_Score = "";
    private boolean checked = false, isGre = false, isGmat = false, isSat = false;
    /**
     * Exam ids and score ids from the saved qualified exam scores, filled by Parse. setExamdata
     * pre-checks a checkbox whose exam id is in preValidExam and an option whose id is in
     * preValidScore.
     */
    private ArrayList<String> preValidExam = new ArrayList<>(), preValidScore = new ArrayList<>();

    /**
     * Builds the form and starts two server requests, the exam list from inside init and the agent
     * number right after. Both finish later through their listeners, so the exam rows and English
     * table appear only after the view has been returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_asia_mini_profile_step_two, container, false);
        init(view);
        getWhatsAppNumber();
        return view;
    }

    /**
     * maxCalendar is taken once in init and caps every date picker, so no exam date later than the
     * moment the view was built can be picked. myCalendar holds the last picked date and seeds the
     * next picker that opens.
     */
    Calendar maxCalendar, myCalendar;

    /**
     * Wires every view before any data is loaded. The order matters: forminit must finish before
     * setPreviousData, which writes saved text into the form fields, and setPreviousData must run
     * before the exam list response, which reads the lists and ids it fills.
     */
    private void init(final View view) {

        maxCalendar = Calendar.getInstance();
        scoreCard = view.findViewById(R.id.scoreCard);
        scrolllay = view.findViewById(R.id.scrolllay);
        scrolllay.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });
        englishscorelay = view.findViewById(R.id.englishscorelay);
        // The adapter is given englishScoresarray itself, so rows that setEnglishScore adds later
        // show up after notifyDataSetChanged without replacing the adapter.
        englishScoreAdapter = new EnglishScoreAdapter(getActivity(), englishScoresarray);
        englishScoreAdapter.setListner(englishlistner);
        englishexam = view.findViewById(R.id.englishexam);
        englishexam.setAdapter(englishScoreAdapter);
        englishexam.setFocusable(false);
        radiodont = view.findViewById(R.id.radiodont);
        radiohave = view.findViewById(R.id.radiohave);
        next = view.findViewById(R.id.next);
        next.setOnClickListener(this);
        validexamlay = view.findViewById(R.id.validexamlay);
        grelay = view.findViewById(R.id.grelay);
        gmatlay = view.findViewById(R.id.gmatlay);
        ieltslay = view.findViewById(R.id.ieltslay);
        ptelay = view.findViewById(R.id.ptelay);
        satlay = view.findViewById(R.id.satlay);
        educationradio = view.findViewById(R.id.educationradio);
        // Checking "have" rebuilds the dynamic exam list from validExamses. Checking "don't have"
        // unchecks and hides the exams, which drops their scores, and shows the English table.
        // clearCheck also reaches this listener with id -1, which matches no case and changes
        // nothing.
        educationradio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radiodont:
                        validexamlay.setVisibility(View.GONE);
                        hidealllay();
                        // Each child of validexamlay must be a ViewGroup whose first child is the
                        // exam CheckBox. Unchecking fires that row's listener, which also hides
                        // its radio group or form and empties the GRE, GMAT or SAT fields.
                        for (int j = 0; j < validexamlay.getChildCount(); j++)
                            ((CheckBox) ((ViewGroup) validexamlay.getChildAt(j)).getChildAt(0)).setChecked(false);
                        valid_scores = false;
                        examstatus = "selected";
                        englishscorelay.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radiohave:
                        validexamlay.setVisibility(View.VISIBLE);
                        valid_scores = true;
                        // When this runs before GetExams has answered, as during the edit restore
                        // in init, validExamses is still empty and no rows appear; the response
                        // builds them.
                        setExamdata();
                        examstatus = "selected";
                        englishscorelay.setVisibility(View.GONE);
                        break;
                }
            }
        });
        ieltscb = view.findViewById(R.id.ieltscb);
        ieltscb.setOnCheckedChangeListener(onCheckedChangeListener);
        toefibtlcb = view.findViewById(R.id.toefibtlcb);
        toefibtlcb.setOnCheckedChangeListener(onCheckedChangeListener);
        toefcbtlcb = view.findViewById(R.id.toefcbtlcb);
        toefcbtlcb.setOnCheckedChangeListener(onCheckedChangeListener);
        ptecb = view.findViewById(R.id.ptecb);
        ptecb.setOnCheckedChangeListener(onCheckedChangeListener);
        grecb = view.findViewById(R.id.grecb);
        grecb.setOnCheckedChangeListener(onCheckedChangeListener);
        gmatcb = view.findViewById(R.id.gmatcb);
        gmatcb.setOnCheckedChangeListener(onCheckedChangeListener);
        satcb = view.findViewById(R.id.satcb);
        satcb.setOnCheckedChangeListener(onCheckedChangeListener);
        // Must run first, because setPreviousData below writes saved text into the fields it looks
        // up.
        forminit(view);


        // Restoring here, before GetExams is even sent, means preValidExam, preValidScore and the
        // saved English ids are ready when the response builds the rows and the English table.
        if (isEdit) {
            setPreviousData();
            examstatus = "selected";
        }

        // Without a connection no exams load, so no rows or English table appear, and a new
        // profile cannot pass validate: the don't-have branch needs a chosen English row and the
        // have branch needs at least one checked exam.
        if (AppUtils.isConnectingToInternet(getActivity())) {
            GetExams();
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
        // Created after the pickers are wired, which is enough because myCalendar is read only
        // when a date field is tapped.
        myCalendar = Calendar.getInstance();

        if (!isEdit) {
            // A new profile starts with neither answer chosen, so examstatus stays empty and
            // validate first asks for an answer; the English table stays hidden until don't-have
            // is picked.
            educationradio.clearCheck();
            examstatus = "";
            englishscorelay.setVisibility(View.GONE);
        }

    }

    /**
     * Shared by the three date pickers. The picked day goes into myCalendar, so the next picker of
     * any kind opens on it, and then into whichever field opened the picker.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Each date field's click handler sets selectedview before showing the dialog, so it
            // names the field that asked for the date.
            if (selectedview != null)
                updateLabel(selectedview);
        }
    };
    EditText selectedview;

    /**
     * Writes myCalendar as year-month-day, with two-digit month and day, into the field whose id
     * matches the given view. The US locale keeps ASCII digits whatever the device language. An id
     * outside the three date fields changes no field.
     */
    private void updateLabel(EditText edittext) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        switch (edittext.getId()) {
            case R.id.gre_date:
                gre_date.setText(sdf.format(myCalendar.getTime()));
                break;
            case R.id.gmat_date:
                gmat_date.setText(sdf.format(myCalendar.getTime()));
                break;
            case R.id.sat_date:
                sat_date.setText(sdf.format(myCalendar.getTime()));
                break;
        }
    }

    /**
     * Looks up the GRE, GMAT and SAT form fields, adds this fragment as text watcher on the score
     * fields so typing clears their error marks, and makes each date field open a DatePickerDialog
     * capped at maxCalendar.
     */
    private void forminit(final View view) {
        rl_gre_date = view.findViewById(R.id.rl_gre_date);
        gre_date = view.findViewById(R.id.gre_date);
        gre_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedview = gre_date;
                // The dialog opens on myCalendar, which every date field shares, so after a GRE
                // date is picked the GMAT picker starts on that same day.
                DatePickerDialog d = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                d.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                d.show();
            }
        });
        gre_verbal = view.findViewById(R.id.gre_verbal);
        gre_verbal.addTextChangedListener(this);
        gre_verbal_percent = view.findViewById(R.id.gre_verbal_percent);
        gre_verbal_percent.addTextChangedListener(this);
        gre_quantative = view.findViewById(R.id.gre_quantative);
        gre_quantative.addTextChangedListener(this);
        gre_quantative_percentage = view.findViewById(R.id.gre_quantative_percentage);
        gre_quantative_percentage.addTextChangedListener(this);
        gre_analytical = view.findViewById(R.id.gre_analytical);
        gre_analytical.addTextChangedListener(this);
        gre_analytical_percent = view.findViewById(R.id.gre_analytical_percent);
        gre_analytical_percent.addTextChangedListener(this);

        rl_gmat_date = view.findViewById(R.id.rl_gmat_date);
        gmat_date = view.findViewById(R.id.gmat_date);
        gmat_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedview = gmat_date;
                DatePickerDialog d = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                d.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                d.show();
            }
        });
        gmat_date.addTextChangedListener(this);
        gmat_verbal = view.findViewById(R.id.gmat_verbal);
        gmat_verbal.addTextChangedListener(this);
        gmat_verbal_percent = view.findViewById(R.id.gmat_verbal_percent);
        gmat_verbal_percent.addTextChangedListener(this);
        gmat_quantative = view.findViewById(R.id.gmat_quantative);
        gmat_quantative.addTextChangedListener(this);
        gmat_quantative_percentm = view.findViewById(R.id.gmat_quantative_percent);
        gmat_quantative_percentm.addTextChangedListener(this);
        gmat_analytical = view.findViewById(R.id.gmat_analytical);
        gmat_analytical.addTextChangedListener(this);
        gmat_analytical_percentage = view.findViewById(R.id.gmat_analytical_percentage);
        gmat_analytical_percentage.addTextChangedListener(this);
        gmat_total_score = view.findViewById(R.id.gmat_total_score);
        gmat_total_score.addTextChangedListener(this);
        gmat_total_score_percentage = view.findViewById(R.id.gmat_total_score_percentage);
        gmat_total_score_percentage.addTextChangedListener(this);

        rl_sat_date = view.findViewById(R.id.rl_sat_date);
        sat_date = view.findViewById(R.id.sat_date);
        sat_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedview = sat_date;
                DatePickerDialog d = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                d.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                d.show();
            }
        });
        sat_date.addTextChangedListener(this);
        sat_rawscore = view.findViewById(R.id.sat_rawscore);
        sat_rawscore.addTextChangedListener(this);
        sat_mathscore = view.findViewById(R.id.sat_mathscore);
        sat_mathscore.addTextChangedListener(this);
        sat_readingscore = view.findViewById(R.id.sat_readingscore);
        sat_readingscore.addTextChangedListener(this);
        sat_writingscore = view.findViewById(R.id.sat_writingscore);
        sat_writingscore.addTextChangedListener(this);
        sat_languagescore = view.findViewById(R.id.sat_languagescore);
        sat_languagescore.addTextChangedListener(this);
    }

    /**
     * Shows a fixed exam layout while its static checkbox is checked and hides it when unchecked.
     * Any other id, such as the two TOEFL boxes, falls through and changes nothing.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.ieltscb:
                    ieltslay.setVisibility(b ? View.VISIBLE : View.GONE);
                    break;
                case R.id.ptecb:
                    ptelay.setVisibility(b ? View.VISIBLE : View.GONE);
                    break;
                case R.id.grecb:
                    grelay.setVisibility(b ? View.VISIBLE : View.GONE);
                    break;
                case R.id.gmatcb:
                    gmatlay.setVisibility(b ? View.VISIBLE : View.GONE);
                    break;
                case R.id.satcb:
                    satlay.setVisibility(b ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    };

    /**
     * Hides the five fixed layouts and unchecks the static boxes. Unchecking also fires
     * onCheckedChangeListener, which sets the same layouts to GONE again with no further effect.
     */
    private void hidealllay() {
        ieltslay.setVisibility(View.GONE);
        ptelay.setVisibility(View.GONE);
        grelay.setVisibility(View.GONE);
        gmatlay.setVisibility(View.GONE);
        satlay.setVisibility(View.GONE);
        ieltscb.setChecked(false);
        toefibtlcb.setChecked(false);
        toefcbtlcb.setChecked(false);
        ptecb.setChecked(false);
        grecb.setChecked(false);
        gmatcb.setChecked(false);
        satcb.setChecked(false);
    }

    /**
     * Requests the exam list for the current agent. On a 200 code it appends each exam with its
     * score options to validExamses, then builds the checkbox rows and the English table from it.
     * Any other code leaves the list empty with no message; a missing key throws inside the loop,
     * is printed, and stops before either build step.
     */
    private void GetExams() {
        String data = "";
        // If encoding throws, data stays empty and the request is still sent, without the agent
        // id.
        try {
            data = AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector connector = new ServerConnector(data);
        // Only this request sets the get flag; the upload and the number lookup leave it at
        // ServerConnector's default.
        connector.setIsget(true);
        connector.setDataDowmloadListner(response -> {
            AppLogger.logD("", "GetExams response " + response);
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("Code") == 200) {
                    JSONArray array = object.getJSONObject("Payload").getJSONArray("exams");

                    // Each exam carries id, title, sub_title and an inputparameters array; each
                    // parameter's id, title and value become a child ValidExams. An exam whose
                    // array is empty is handled as a form exam when its name is GRE, GMAT or SAT.
                    for (int i = 0; i < array.length(); i++) {
                        String id = array.getJSONObject(i).getString("id");
                        String title = array.getJSONObject(i).getString("title");
                        String subtitle = array.getJSONObject(i).getString("sub_title");
                        JSONArray parmas = array.getJSONObject(i).getJSONArray("inputparameters");
                        ArrayList<ValidExams> inputarray = new ArrayList<>();
                        for (int j = 0; j < parmas.length(); j++) {
                            String pid = parmas.getJSONObject(j).getString("id");
                            String pname = parmas.getJSONObject(j).getString("title");
                            String pvalue = parmas.getJSONObject(j).getString("value");
                            ValidExams exams = new ValidExams();
                            exams.setId(pid);
                            exams.setName(pname);
                            exams.setValue(pvalue);
                            inputarray.add(exams);
                        }

                        ValidExams model = new ValidExams();
                        model.setId(id);
                        model.setName(title);
                        model.setSub_title(subtitle);
                        model.setInputparams(inputarray);
                        // Entries are appended, so a second response in the same fragment would
                        // add the exams again.
                        validExamses.add(model);
                    }
                    // setExamdata runs before setEnglishScore and both need the filled list; in
                    // edit mode each one also applies the saved selections.
                    setExamdata();
                    setEnglishScore();


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.Valid_Exams);
    }

    /**
     * Builds the English table from two exams in validExamses, found by name ignoring case. Each
     * IELTS option makes a row holding its id as both id and score1Id, plus its name and value;
     * each TOEFL IBT option j then fills row j's score2 and score2Id. For example IELTS options A,
     * B, C and TOEFL options X, Y, Z give rows A/X, B/Y, C/Z. This needs IELTS earlier in the list
     * than TOEFL IBT, and no more TOEFL options than IELTS rows.
     */
    private void setEnglishScore() {
        for (int i = 0; i < validExamses.size(); i++) {
            if (validExamses.get(i).getName().equalsIgnoreCase("IELTS")) {
                for (int j = 0; j < validExamses.get(i).getInputparams().size(); j++) {
                    EnglishScores scores = new EnglishScores();
                    scores.setId(validExamses.get(i).getInputparams().get(j).getId());
                    scores.setScore1Id(validExamses.get(i).getInputparams().get(j).getId());
                    scores.setName(validExamses.get(i).getInputparams().get(j).getName());
                    scores.setScore1(validExamses.get(i).getInputparams().get(j).getValue());
                    englishScoresarray.add(scores);

                }
            } else if (validExamses.get(i).getName().equalsIgnoreCase("TOEFL IBT")) {
                for (int j = 0; j < validExamses.get(i).getInputparams().size(); j++) {
                    englishScoresarray.get(j).setScore2(validExamses.get(i).getInputparams().get(j).getValue());
                    englishScoresarray.get(j).setScore2Id(validExamses.get(i).getInputparams().get(j).getId());
                }
            }
        }

        // Edit mode marks the saved row before the adapter redraws, so the restored choice is
        // visible at once.
        if (isEdit) {
            setEditEnglishScore();
        }

        englishScoreAdapter.notifyDataSetChanged();
        AppUtils.setListViewHeightBasedOnChildren(englishexam);

    }

    /**
     * Marks each row whose score1Id and score2Id equal the saved IELTS and TOEFL ids, ignoring
     * case, and points selectedenglishpos at it; if several rows match, the last one wins. Any
     * exception ends the search and is printed, leaving earlier marks in place.
     */
    public void setEditEnglishScore() {
        try {
            for (int i = 0; i < englishScoresarray.size(); i++) {
                EnglishScores s = englishScoresarray.get(i);
                if (s.getScore1Id().equalsIgnoreCase(IELTS_Score) && s.getScore2Id().equalsIgnoreCase(TOEFL_Score)) {
                    s.setSelected(true);
                    selectedenglishpos = i;
                    englishScoresarray.set(i, s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one row selected: the tapped position is stored for validate, that row is marked,
     * every other row unmarked, and the list redraws.
     */
    EnglishScoreAdapter.onClick englishlistner = new EnglishScoreAdapter.onClick() {
        @Override
        public void onClick(int pos) {
            selectedenglishpos = pos;
            for (int i = 0; i < englishScoresarray.size(); i++) {
                if (i == pos) {
                    englishScoresarray.get(i).setSelected(true);
                } else
                    englishScoresarray.get(i).setSelected(false);
            }
            englishScoreAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Rebuilds the exam rows from validExamses. Each row gets a checkbox whose id is the exam's
     * position and a radio group with one button per score option, whose id is the option's
     * position. For example the exam at position 2 with three options gets checkbox id 2 and
     * buttons 0, 1 and 2; picking button 1 stores option 1's id under exam 2's id in
     * valid_exams_score. Nothing is built while the fragment has no context.
     */
    private void setExamdata() {
        if (getContext() != null) {
            // Old rows are removed first, so checking have again gives a fresh set instead of a
            // second copy.
            validexamlay.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < validExamses.size(); i++) {
                final ValidExams mainmodel = validExamses.get(i);
                final View view = inflater.inflate(R.layout.valid_exam_layout, null);
                final CheckBox cb = view.findViewById(R.id.cb);
                // The listener below reads the exam back through this id, so it must equal the
                // exam's index in validExamses.
                cb.setId(i);
                final RadioGroup rb = view.findViewById(R.id.rb);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // An exam with score options uses its radio group; one with none is
                        // handled by name as GRE, GMAT or SAT, and any other name without options
                        // does nothing.
                        if (validExamses.get(compoundButton.getId()).getInputparams().size() > 0) {
                            if (b) {
                                // Checking resets the group so no earlier pick shows. The entry is
                                // set to an empty string only if absent, so an id restored by
                                // Parse survives; in edit mode this runs before the buttons and
                                // the group listener exist, so the clear neither unchecks a
                                // restored button nor fires.
                                rb.clearCheck();
                                rb.setVisibility(View.VISIBLE);
                                if (valid_exams_score.get(mainmodel.getId()) == null)
                                    valid_exams_score.put(mainmodel.getId(), "");
                            } else {
                                rb.setVisibility(View.GONE);
                                // Unchecking removes the exam from the map, so an unchecked exam
                                // is neither validated nor saved.
                                valid_exams_score.remove(mainmodel.getId());
                            }
                        } else {
                            // Exams without score options are entered through their own form and marked "input"
                            if (validExamses.get(compoundButton.getId()).getName().equalsIgnoreCase("gre")) {
                                // The flag follows the box, turning GRE's form checks in validate
                                // on or off.
                                isGreSelected = b;
                                if (b) {
                                    grelay.setVisibility(View.VISIBLE);
                                    // The marker input counts as answered in validate's
                                    // every-exam-has-a-score check; the form checks then cover the
                                    // actual values.
                                    valid_exams_score.put(validExamses.get(compoundButton.getId()).getId(), "input");
                                } else {
                                    grelay.setVisibility(View.GONE);
                                    // Fields are emptied so an exam unchecked after typing is
                                    // uploaded with blank values.
                                    clearGre();
                                    valid_exams_score.remove(validExamses.get(compoundButton.getId()).getId());
                                }
                            } else if (validExamses.get(compoundButton.getId()).getName().equalsIgnoreCase("gmat")) {
                                isGmatSelected = b;
                                if (b) {
                                    valid_exams_score.put(validExamses.get(compoundButton.getId()).getId(), "input");
                                    gmatlay.setVisibility(View.VISIBLE);
                                } else {
                                    gmatlay.setVisibility(View.GONE);
                                    clearGMat();
                                    valid_exams_score.remove(validExamses.get(compoundButton.getId()).getId());
                                }
                            } else if (validExamses.get(compoundButton.getId()).getName().equalsIgnoreCase("sat")) {
                                isSatSelected = b;
                                if (b) {
                                    valid_exams_score.put(validExamses.get(compoundButton.getId()).getId(), "input");
                                    satlay.setVisibility(View.VISIBLE);
                                } else {
                                    satlay.setVisibility(View.GONE);
                                    clearSat();
                                    valid_exams_score.remove(validExamses.get(compoundButton.getId()).getId());
                                }
                            }
                        }
                    }
                });
                cb.setText(validExamses.get(i).getName());

                try {
                    // In edit mode a saved exam is checked again here, after its listener is
                    // attached, so its radio group or form opens just as if the user had checked
                    // it.
                    if (isEdit) {

                        if (preValidExam.contains(mainmodel.getId()))
                            cb.setChecked(true);
                        if (mainmodel.getName().contains("gre"))
                            isGre = true;
                        else if (mainmodel.getName().contains("gmat"))
                            isGmat = true;
                        else if (mainmodel.getName().contains("sat"))
                            isSat = true;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // One radio button per score option, labelled with the option's title and value
                // joined by a dash.
                for (int j = 0; j < mainmodel.getInputparams().size(); j++) {
                    final ValidExams model = validExamses.get(i).getInputparams().get(j);
                    AppCompatRadioButton i_rb = new AppCompatRadioButton(getActivity());
                    // The position doubles as the id so the group listener can index inputparams
                    // with it; ids repeat across rows, but each group reports only its own
                    // buttons.
                    i_rb.setId(j);
                    i_rb.setText(model.getName() + " - " + model.getValue());

                    try {
                        if (isEdit) {

                            // The option is pre-checked before the group listener is attached, so
                            // its score is put here. Parse wrote it too, but "don't have" drops it.
                            if (preValidScore.contains(model.getId())) {
                                i_rb.setChecked(true);
                                valid_exams_score.put(mainmodel.getId(), model.getId());
                                checked = true;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AppUtils.setbuttoncolor(getActivity(), i_rb);
                    rb.addView(i_rb);
                }
                // A new profile's group starts with nothing checked; the group listener is not
                // attached yet, so this touches no map entry.
                if (!isEdit)
                    rb.clearCheck();
                rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int i) {
                        // clearCheck reports -1, which is skipped so an empty entry stays empty
                        // and validate still asks for a score.
                        if (i != -1) {
                            valid_exams_score.put(mainmodel.getId(), mainmodel.getInputparams().get(i).getId());
                        }
                        AppLogger.logD("", "valid_exams_score " + valid_exams_score);
                    }
                });
                validexamlay.addView(view);
            }
        }
    }

    /**
     * Copies every form field into its str_ snapshot, then runs the checks in a fixed order and
     * stops at the first failure with a toast and focus on the view concerned. When all checks
     * pass, it saves the answers as JSON strings in MiniProfilePrefence and, when online, uploads
     * the profile.
     */
    private void validate(boolean isSaveOnlyStepOne) {
        // Reset first, so a red card from an earlier attempt clears once the question has been
        // answered.
        scoreCard.setCardBackgroundColor(getResources().getColor(R.color.white));
        str_gre_date = gre_date.getText().toString();
        str_gre_verbal = gre_verbal.getText().toString();
        str_gre_verbal_percent = gre_verbal_percent.getText().toString();
        str_gre_quantative = gre_quantative.getText().toString();
        str_gre_quantative_percentage = gre_quantative_percentage.getText().toString();
        str_gre_analytical = gre_analytical.getText().toString();
        str_gre_analytical_percent = gre_analytical_percent.getText().toString();
        str_gmat_date = gmat_date.getText().toString();
        str_gmat_verbal = gmat_verbal.getText().toString();
        str_gmat_verbal_percent = gmat_verbal_percent.getText().toString();
        str_gmat_quantative = gmat_quantative.getText().toString();
        str_gmat_quantative_percentm = gmat_quantative_percentm.getText().toString();
        str_gmat_analytical = gmat_analytical.getText().toString();
        str_gmat_analytical_percentage = gmat_analytical_percentage.getText().toString();
        str_gmat_total_score = gmat_total_score.getText().toString();
        str_gmat_total_score_percentage = gmat_total_score_percentage.getText().toString();
        str_sat_date = sat_date.getText().toString();
        str_sat_rawscore = sat_rawscore.getText().toString();
        str_sat_mathscore = sat_mathscore.getText().toString();
        str_sat_readingscore = sat_readingscore.getText().toString();
        str_sat_writingscore = sat_writingscore.getText().toString();
        str_sat_languagescore = sat_languagescore.getText().toString();

        // Stays true unless some checked exam still maps to an empty string; the form marker input
        // counts as chosen.
        boolean iseachselect = true;
        Iterator<String> keys = valid_exams_score.keySet().iterator();
        while (keys.hasNext()) {
            String k = keys.next();
            String v = valid_exams_score.get(k);
            if (v.equals(""))
                iseachselect = false;
        }

        if (examstatus.equals("")) {
            // Neither answer to the have or don't-have question has been picked yet.
            AppUtils.toast(getActivity(), "Do you have any exam score mention above");
            AppUtils.requestFocus(educationradio);
            scoreCard.setCardBackgroundColor(getResources().getColor(R.color.red));
            return;
        } else if (valid_scores && valid_exams_score.size() == 0) {
            // have was picked but no exam is checked.
            AppUtils.toast(getActivity(), "Select your exam and score");
            AppUtils.requestFocus(validexamlay);
            return;
        } else if (valid_scores && !iseachselect) {
            // An exam with options is checked but none of its options is picked.
            AppUtils.toast(getActivity(), "Select your exam score");
            AppUtils.requestFocus(validexamlay);
            return;
        } else if (isGreSelected && str_gre_date.isEmpty() && valid_scores) {
            // GRE checks run date first, then each score followed by its percentage, and only
            // while GRE is checked and have is the answer.
            AppUtils.toast(getActivity(), "Enter GRE exam Date");
            AppUtils.requestFocus(rl_gre_date);
            return;
        } else if (isGreSelected && str_gre_verbal.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE verbal score");
            AppUtils.requestFocus(gre_verbal);
            return;
        } else if (isGreSelected && parseD(str_gre_verbal) < 130 && valid_scores) {
            // parseD turns non-numeric text into 0, so text such as abc fails here; a verbal score
            // of 165 passes both bounds and 171 fails the next check.
            AppUtils.toast(getActivity(), "Enter valid GRE verbal score");
            AppUtils.requestFocus(gre_verbal);
            return;
        } else if (isGreSelected && parseD(str_gre_verbal) > 170 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE verbal score");
            AppUtils.requestFocus(gre_verbal);
            return;
        } else if (isGreSelected && str_gre_verbal_percent.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE verbal score percentage");
            AppUtils.requestFocus(gre_verbal_percent);
            return;
        } else if (isGreSelected && (parseD(str_gre_verbal_percent) < 1 || parseD(str_gre_verbal_percent) > 100) && valid_scores) {
            // Percentages must lie from 1 to 100 inclusive, so 0.5 fails and 100 passes.
            AppUtils.toast(getActivity(), "Enter valid GRE Verbal percentage");
            AppUtils.requestFocus(gre_verbal_percent);
            return;
        } else if (isGreSelected && str_gre_quantative.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE Quantitative Score");
            AppUtils.requestFocus(gre_quantative);
            return;
        } else if (isGreSelected && parseD(str_gre_quantative) < 130 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE Quantitative Score");
            AppUtils.requestFocus(gre_quantative);
            return;
        } else if (isGreSelected && parseD(str_gre_quantative) > 170 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE Quantitative Score");
            AppUtils.requestFocus(gre_quantative);
            return;
        } else if (isGreSelected && str_gre_quantative_percentage.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE Quantitative Score percentage");
            AppUtils.requestFocus(gre_quantative_percentage);
            return;
        } else if (isGreSelected && (parseD(str_gre_quantative_percentage) < 1 || parseD(str_gre_quantative_percentage) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE Quantitative Score percentage");
            AppUtils.requestFocus(gre_quantative_percentage);
            return;
        } else if (isGreSelected && str_gre_analytical.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE analytical score");
            AppUtils.requestFocus(gre_analytical);
            return;
        } else if (isGreSelected && (parseD(str_gre_analytical) < .001 || parseD(str_gre_analytical) > 6) && valid_scores) {
            // The analytical score must be at least 0.001 and at most 6, so 0 fails and 4.5
            // passes.
            AppUtils.toast(getActivity(), "Enter valid GRE analytical score");
            AppUtils.requestFocus(gre_analytical);
            return;
        } else if (isGreSelected && str_gre_analytical_percent.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE analytical percentage");
            AppUtils.requestFocus(gre_analytical_percent);
            return;
        } else if (isGreSelected && (parseD(str_gre_analytical_percent) < 1 || parseD(str_gre_analytical_percent) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE analytical percentage");
            AppUtils.requestFocus(gre_analytical_percent);
            return;
        } else if (isGmatSelected && str_gmat_date.isEmpty() && valid_scores) {
            // GMAT checks follow the same order and, for verbal and quantitative, the same 130 to
            // 170 window as GRE.
            AppUtils.toast(getActivity(), "Enter GMAT exam Date");
            AppUtils.requestFocus(rl_gmat_date);
            return;
        } else if (isGmatSelected && str_gmat_verbal.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT verbal score");
            AppUtils.requestFocus(gmat_verbal);
            return;
        } else if (isGmatSelected && parseD(str_gmat_verbal) < 130 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Verbal score");
            AppUtils.requestFocus(gmat_verbal);
            return;
        } else if (isGmatSelected && parseD(str_gmat_verbal) > 170 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Verbal score");
            AppUtils.requestFocus(gmat_verbal);
            return;
        } else if (isGmatSelected && str_gmat_verbal_percent.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Verbal percentage");
            AppUtils.requestFocus(gmat_verbal_percent);
            return;
        } else if (isGmatSelected && (parseD(str_gmat_verbal_percent) < 1 || parseD(str_gmat_verbal_percent) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Verbal percentage");
            AppUtils.requestFocus(gmat_verbal_percent);
            return;
        } else if (isGmatSelected && str_gmat_quantative.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Quantitative score");
            AppUtils.requestFocus(gmat_quantative);
            return;
        } else if (isGmatSelected && parseD(str_gmat_quantative) < 130 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Quantitative score");
            AppUtils.requestFocus(gmat_quantative);
            return;
        } else if (isGmatSelected && parseD(str_gmat_quantative) > 170 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Quantitative score");
            AppUtils.requestFocus(gmat_quantative);
            return;
        } else if (isGmatSelected && str_gmat_quantative_percentm.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Quantitative percentage");
            AppUtils.requestFocus(gmat_quantative_percentm);
            return;
        } else if (isGmatSelected && (parseD(str_gmat_quantative_percentm) < 1 || parseD(str_gmat_quantative_percentm) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Quantitative percentage");
            AppUtils.requestFocus(gmat_quantative_percentm);
            return;
        } else if (isGmatSelected && str_gmat_analytical.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT analytical score");
            AppUtils.requestFocus(gmat_analytical);
            return;
        } else if (isGmatSelected && (parseD(str_gmat_analytical) < .001 || parseD(str_gmat_analytical) > 6) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT analytical score");
            AppUtils.requestFocus(gmat_analytical);
            return;
        } else if (isGmatSelected && str_gmat_analytical_percentage.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT analytical percentage");
            AppUtils.requestFocus(gmat_analytical_percentage);
            return;
        } else if (isGmatSelected && (parseD(str_gmat_analytical_percentage) < 1 || parseD(str_gmat_analytical_percentage) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT analytical percentage");
            AppUtils.requestFocus(gmat_analytical_percentage);
            return;
        } else if (isGmatSelected && str_gmat_total_score.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Total score");
            AppUtils.requestFocus(gmat_total_score);
            return;
        } else if (isGmatSelected && parseD(str_gmat_total_score) < 1 && valid_scores) {
            // The total score only has to be at least 1; no upper bound applies.
            AppUtils.toast(getActivity(), "Enter valid GMAT Total score");
            AppUtils.requestFocus(gmat_total_score);
            return;
        } else if (isGmatSelected && str_gmat_total_score_percentage.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Total percentage");
            AppUtils.requestFocus(gmat_total_score_percentage);
            return;
        } else if (isGmatSelected && (parseD(str_gmat_total_score_percentage) < 1 || parseD(str_gmat_total_score_percentage) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Total percentage");
            AppUtils.requestFocus(gmat_total_score_percentage);
            return;
        } else if (isSatSelected && str_sat_date.isEmpty() && valid_scores) {
            // SAT needs a date and five scores, each at least 1, with no upper bounds.
            AppUtils.toast(getActivity(), "Enter SAT exam date");
            AppUtils.requestFocus(rl_sat_date);
            return;
        } else if (isSatSelected && str_sat_rawscore.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Raw score");
            AppUtils.requestFocus(sat_rawscore);
            return;
        } else if (isSatSelected && parseD(str_sat_rawscore) < 1 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid SAT Raw score");
            AppUtils.requestFocus(sat_rawscore);
            return;
        } else if (isSatSelected && str_sat_mathscore.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Math score");
            AppUtils.requestFocus(sat_mathscore);
            return;
        } else if (isSatSelected && parseD(str_sat_mathscore) < 1 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid SAT Math score");
            AppUtils.requestFocus(sat_mathscore);
            return;
        } else if (isSatSelected && str_sat_readingscore.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Reading score");
            AppUtils.requestFocus(sat_readingscore);
            return;
        } else if (isSatSelected && parseD(str_sat_readingscore) < 1 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid SAT Reading score");
            AppUtils.requestFocus(sat_readingscore);
            return;
        } else if (isSatSelected && str_sat_writingscore.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Writing score");
            AppUtils.requestFocus(sat_writingscore);
            return;
        } else if (isSatSelected && parseD(str_sat_writingscore) < 1 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid SAT Writing score");
            AppUtils.requestFocus(sat_writingscore);
            return;
        } else if (isSatSelected && str_sat_languagescore.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Language score");
            AppUtils.requestFocus(sat_languagescore);
            return;
        } else if (isSatSelected && parseD(str_sat_languagescore) < 1 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid SAT Language score");
            AppUtils.requestFocus(sat_languagescore);
            return;
        } else if (!valid_scores && selectedenglishpos == -1) {
            // don't-have was picked but no English row is selected.
            AppUtils.toast(getActivity(), "Select your english proficiency score");
            AppUtils.requestFocus(englishscorelay);
            return;
        }

        try {
            // Builds the nested scores JSON with one object each for gre, gmat and sat under str_
            // keys. ParseScore reads the same keys back in edit mode, so a key renamed here must
            // be renamed there too. On a fresh JSONObject, accumulate stores a single value just
            // as put does.
            JSONObject jsonObject = new JSONObject();
            JSONObject object = new JSONObject();
            object.accumulate("str_gre_date", str_gre_date);
            object.accumulate("str_gre_verbal", str_gre_verbal);
            object.accumulate("str_gre_verbal_percent", str_gre_verbal_percent);
            object.accumulate("str_gre_quantative", str_gre_quantative);
            object.accumulate("str_gre_quantative_percentage", str_gre_quantative_percentage);
            object.accumulate("str_gre_analytical", str_gre_analytical);
            object.accumulate("str_gre_analytical_percent", str_gre_analytical_percent);
            jsonObject.accumulate("gre", object);
            JSONObject object1 = new JSONObject();
            object1.accumulate("str_gmat_date", str_gmat_date);
            object1.accumulate("str_gmat_verbal", str_gmat_verbal);
            object1.accumulate("str_gmat_verbal_percent", str_gmat_verbal_percent);
            object1.accumulate("str_gmat_quantative", str_gmat_quantative);
            object1.accumulate("str_gmat_quantative_percentm", str_gmat_quantative_percentm);
            object1.accumulate("str_gmat_analytical", str_gmat_analytical);
            object1.accumulate("str_gmat_analytical_percentage", str_gmat_analytical_percentage);
            object1.accumulate("str_gmat_total_score", str_gmat_total_score);
            object1.accumulate("str_gmat_total_score_percentage", str_gmat_total_score_percentage);
            jsonObject.accumulate("gmat", object1);
            JSONObject object2 = new JSONObject();
            object2.accumulate("str_sat_date", str_sat_date);
            object2.accumulate("str_sat_rawscore", str_sat_rawscore);
            object2.accumulate("str_sat_mathscore", str_sat_mathscore);
            object2.accumulate("str_sat_readingscore", str_sat_readingscore);
            object2.accumulate("str_sat_writingscore", str_sat_writingscore);
            object2.accumulate("str_sat_languagescore", str_sat_languagescore);
            jsonObject.accumulate("sat", object2);

            // validscore gets an object with exam_id and score_id for each map entry, and
            // validexam the ids alone. HashMap order is unspecified, but both arrays are filled in
            // one pass, so position i names the same exam in each.
            JSONArray validscore = new JSONArray();
            JSONArray validexam = new JSONArray();
            Iterator<String> keys1 = valid_exams_score.keySet().iterator();
            while (keys1.hasNext()) {
                String k = keys1.next();
                JSONObject object3 = new JSONObject();
                String v = valid_exams_score.get(k);
                // Form exams are stored with score_id input and exams with options with the chosen
                // option id; both take the same shape.
                if (v.equals("input")) {
                    object3.accumulate("exam_id", k);
                    object3.accumulate("score_id", valid_exams_score.get(k));
                    validscore.put(object3);
                    validexam.put(k);
                } else {
                    object3.accumulate("exam_id", k);
                    object3.accumulate("score_id", valid_exams_score.get(k));
                    validscore.put(object3);
                    validexam.put(k);
                }
            }

            JSONObject object4 = new JSONObject();
            // The English level is written only when don't-have was chosen; otherwise the
            // preference keeps its earlier value, and that value is what the upload sends.
            if (!valid_scores) {
                try {
                    // selectedenglishpos is at least 0 here, because validate returned earlier
                    // when it was -1 with valid_scores false.
                    object4.accumulate("IELTS", englishScoresarray.get(selectedenglishpos).getScore1Id());
                    object4.accumulate("TOEFLIBT", englishScoresarray.get(selectedenglishpos).getScore2Id());
                } catch (Exception e) {
                    // If the row's ids cannot be read, empty strings are saved instead.
                    e.printStackTrace();
                    object4.accumulate("IELTS", "");
                    object4.accumulate("TOEFLIBT", "");

                }

                L.e("English Exam : " + object4);
                MiniProfilePrefence.setenglish_exam_leveles(getActivity(), object4.toString());
            }

            // These preferences must be written before UploadMiniProfile, which reads them back
            // instead of receiving the values directly.
            MiniProfilePrefence.setqualified_exams(getActivity(), validexam.toString());
            MiniProfilePrefence.setqualified_exam_scores(getActivity(), validscore.toString());
            MiniProfilePrefence.setScores(getActivity(), jsonObject.toString());
            // The map itself is saved as well as its JSON form.
            MiniProfilePrefence.saveMap(getActivity(), valid_exams_score);
            // Stored as the text true or false, which setPreviousData compares against true.
            MiniProfilePrefence.setvalid_scores(getActivity(), String.valueOf(valid_scores));
            if (AppUtils.isConnectingToInternet(getActivity()))
                UploadMiniProfile();
            else
                AppUtils.toast(getActivity(), "No internet connection");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only the next button is routed here; it starts validation and, when that passes, the upload.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                validate(false);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Any non-empty text clears the error marks on all form fields, not only the edited one;
     * clearing a field to empty leaves them as they are.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        if (editable.toString().length() > 0) {
            deselectall();
        }
    }

    private void deselectall() {
        gre_date.setError(null);
        gre_verbal.setError(null);
        gre_verbal_percent.setError(null);
        gre_quantative.setError(null);
        gre_quantative_percentage.setError(null);
        gre_analytical.setError(null);
        gre_analytical_percent.setError(null);
        gmat_date.setError(null);
        gmat_verbal.setError(null);
        gmat_verbal_percent.setError(null);
        gmat_quantative.setError(null);
        gmat_quantative_percentm.setError(null);
        gmat_analytical.setError(null);
        gmat_analytical_percentage.setError(null);
        gmat_total_score.setError(null);
        gmat_total_score_percentage.setError(null);
        sat_date.setError(null);
        sat_rawscore.setError(null);
        sat_mathscore.setError(null);
        sat_readingscore.setError(null);
        sat_writingscore.setError(null);
        sat_languagescore.setError(null);
    }

    /**
     * Restores the answers saved by an earlier validate. Parse, ParseEnglishScore and ParseScore
     * run before a radio is checked, so the map and saved ids already exist when the radio
     * listener fires. Checking a radio also runs the group listener, which sets valid_scores and
     * the English table visibility the same way.
     */
    public void setPreviousData() {
        String qualifiedExamScores = MiniProfilePrefence.getqualified_exam_scores(getActivity());
        MiniProfilePrefence.loadMap(getActivity());
        String englishExamLevel = MiniProfilePrefence.getenglish_exam_level(getActivity());
        String validScores = MiniProfilePrefence.getvalid_scores(getActivity());
        String scores = MiniProfilePrefence.getScores(getActivity());
        Parse(qualifiedExamScores);
        ParseEnglishScore(englishExamLevel);
        ParseScore(scores);


        // Compared with the text written by String.valueOf in validate; any other stored text
        // restores don't-have.
        if (validScores.equalsIgnoreCase("true")) {
            valid_scores = true;
            radiohave.setChecked(true);

            englishscorelay.setVisibility(View.GONE);
        } else {
            valid_scores = false;
            radiodont.setChecked(true);

            englishscorelay.setVisibility(View.VISIBLE);
        }

        examstatus = "selected";
    }

    /**
     * Reads the IELTS and TOEFLIBT ids that validate wrote for the chosen English row. On bad JSON
     * both fields keep their earlier values, empty by default, and the exception is printed.
     */
    public void ParseEnglishScore(final String json) {
        try {
            JSONObject object1 = new JSONObject(json);
            IELTS_Score = object1.getString("IELTS");
            TOEFL_Score = object1.getString("TOEFLIBT");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the array of exam_id and score_id pairs written by validate. For example a single
     * entry with exam_id 7 and score_id 21 adds 7 to preValidExam, 21 to preValidScore and maps 7
     * to 21 in valid_exams_score; a form exam brings score_id input. Parsing stops at the first
     * bad entry and keeps those before it.
     */
    public void Parse(final String json) {
        try {
            JSONArray dataJsonArray = new JSONArray(json);
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject jsonObject = dataJsonArray.getJSONObject(i);
                String exam_id = jsonObject.getString("exam_id");
                String score_id = jsonObject.getString("score_id");
                preValidExam.add(exam_id);
                preValidScore.add(score_id);
                valid_exams_score.put(jsonObject.getString("exam_id"), jsonObject.getString("score_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the saved gre, gmat and sat values back into the form, each block only if present.
     * Zero placeholders such as 0, 0.0 and 0.00, and the all-zero date, become empty text so the
     * fields show as unfilled. A missing key throws, and the rest of the restore is skipped.
     */
    public void ParseScore(final String json) {
        try {
            JSONObject rootJsonObject = new JSONObject(json);

            if (rootJsonObject.has("gre")) {
                JSONObject engJsonObject = rootJsonObject.getJSONObject("gre");
                gre_date.setText(engJsonObject.getString("str_gre_date"));
                gre_verbal.setText(engJsonObject.getString("str_gre_verbal"));
                gre_verbal_percent.setText(engJsonObject.getString("str_gre_verbal_percent"));
                gre_quantative.setText(engJsonObject.getString("str_gre_quantative"));
                gre_quantative_percentage.setText(engJsonObject.getString("str_gre_quantative_percentage"));
                gre_analytical.setText(engJsonObject.getString("str_gre_analytical"));
                gre_analytical_percent.setText(engJsonObject.getString("str_gre_analytical_percent"));

                if (gre_date.getText().toString().equalsIgnoreCase("0000-00-00"))
                    gre_date.setText("");
                if (gre_verbal.getText().toString().equalsIgnoreCase("0") || gre_verbal.getText().toString().equalsIgnoreCase("0.0") || gre_verbal.getText().toString().equalsIgnoreCase("0.00"))
                    gre_verbal.setText("");
                if (gre_verbal_percent.getText().toString().equalsIgnoreCase("0.0") || gre_verbal_percent.getText().toString().equalsIgnoreCase("0") || gre_verbal_percent.getText().toString().equalsIgnoreCase("0.00"))
                    gre_verbal_percent.setText("");
                if (gre_quantative.getText().toString().equalsIgnoreCase("0") || gre_quantative.getText().toString().equalsIgnoreCase("0.0") || gre_quantative.getText().toString().equalsIgnoreCase("0.00"))
                    gre_quantative.setText("");
                if (gre_quantative_percentage.getText().toString().equalsIgnoreCase("0.0") || gre_quantative_percentage.getText().toString().equalsIgnoreCase("0") || gre_quantative_percentage.getText().toString().equalsIgnoreCase("0.00"))
                    gre_quantative_percentage.setText("");
                if (gre_analytical.getText().toString().equalsIgnoreCase("0") || gre_analytical.getText().toString().equalsIgnoreCase("0.0") || gre_analytical.getText().toString().equalsIgnoreCase("0.00"))
                    gre_analytical.setText("");
                if (gre_analytical_percent.getText().toString().equalsIgnoreCase("0.0") || gre_analytical_percent.getText().toString().equalsIgnoreCase("0.00") || gre_analytical_percent.getText().toString().equalsIgnoreCase("0"))
                    gre_analytical_percent.setText("");

            }
            if (rootJsonObject.has("gmat")) {
                JSONObject gmatJsonObject = rootJsonObject.getJSONObject("gmat");
                gmat_date.setText(gmatJsonObject.getString("str_gmat_date"));
                gmat_verbal.setText(gmatJsonObject.getString("str_gmat_verbal"));
                gmat_verbal_percent.setText(gmatJsonObject.getString("str_gmat_verbal_percent"));
                gmat_quantative.setText(gmatJsonObject.getString("str_gmat_quantative"));
                gmat_quantative_percentm.setText(gmatJsonObject.getString("str_gmat_quantative_percentm"));
                gmat_analytical.setText(gmatJsonObject.getString("str_gmat_analytical"));
                gmat_analytical_percentage.setText(gmatJsonObject.getString("str_gmat_analytical_percentage"));
                gmat_total_score.setText(gmatJsonObject.getString("str_gmat_total_score"));
                gmat_total_score_percentage.setText(gmatJsonObject.getString("str_gmat_total_score_percentage"));

                if (gmat_date.getText().toString().equalsIgnoreCase("0000-00-00"))
                    gmat_date.setText("");
                if (gmat_verbal.getText().toString().equalsIgnoreCase("0") || gmat_verbal.getText().toString().equalsIgnoreCase("0.0") || gmat_verbal.getText().toString().equalsIgnoreCase("0.00"))
                    gmat_verbal.setText("");
                if (gmat_verbal_percent.getText().toString().equalsIgnoreCase("0.0") || gmat_verbal_percent.getText().toString().equalsIgnoreCase("0.00") || gmat_verbal_percent.getText().toString().equalsIgnoreCase("0"))
                    gmat_verbal_percent.setText("");
                if (gmat_quantative.getText().toString().equalsIgnoreCase("0") || gmat_quantative.getText().toString().equalsIgnoreCase("0.00") || gmat_quantative.getText().toString().equalsIgnoreCase("0.0"))
                    gmat_quantative.setText("");
                if (gmat_quantative_percentm.getText().toString().equalsIgnoreCase("0.0") || gmat_quantative_percentm.getText().toString().equalsIgnoreCase("0.00"))
                    gmat_quantative_percentm.setText("");
                if (gmat_analytical.getText().toString().equalsIgnoreCase("0") || gmat_analytical.getText().toString().equalsIgnoreCase("0.0") || gmat_analytical.getText().toString().equalsIgnoreCase("0.00"))
                    gmat_analytical.setText("");
                if (gmat_analytical_percentage.getText().toString().equalsIgnoreCase("0.0") || gmat_analytical_percentage.getText().toString().equalsIgnoreCase("0.00") || gmat_analytical_percentage.getText().toString().equalsIgnoreCase("0"))
                    gmat_analytical_percentage.setText("");

            }
            if (rootJsonObject.has("sat")) {
                JSONObject satJsonObject = rootJsonObject.getJSONObject("sat");
                sat_date.setText(satJsonObject.getString("str_sat_date"));
                sat_rawscore.setText(satJsonObject.getString("str_sat_rawscore"));
                sat_mathscore.setText(satJsonObject.getString("str_sat_mathscore"));
                sat_readingscore.setText(satJsonObject.getString("str_sat_readingscore"));
                sat_languagescore.setText(satJsonObject.getString("str_sat_languagescore"));
                sat_writingscore.setText(satJsonObject.getString("str_sat_writingscore"));

                if (sat_date.getText().toString().equalsIgnoreCase("0000-00-00"))
                    sat_date.setText("");
                if (sat_rawscore.getText().toString().equalsIgnoreCase("0.0") || sat_rawscore.getText().toString().equalsIgnoreCase("0.00") || sat_rawscore.getText().toString().equalsIgnoreCase("0"))
                    sat_rawscore.setText("");
                if (sat_mathscore.getText().toString().equalsIgnoreCase("0.0") || sat_mathscore.getText().toString().equalsIgnoreCase("0.00") || sat_mathscore.getText().toString().equalsIgnoreCase("0"))
                    sat_mathscore.setText("");
                if (sat_readingscore.getText().toString().equalsIgnoreCase("0.0") || sat_readingscore.getText().toString().equalsIgnoreCase("0.00") || sat_readingscore.getText().toString().equalsIgnoreCase("0"))
                    sat_readingscore.setText("");
                if (sat_languagescore.getText().toString().equalsIgnoreCase("0.0") || sat_languagescore.getText().toString().equalsIgnoreCase("0.00") || sat_languagescore.getText().toString().equalsIgnoreCase("0"))
                    sat_languagescore.setText("");
                if (sat_writingscore.getText().toString().equalsIgnoreCase("0.0") || sat_writingscore.getText().toString().equalsIgnoreCase("0.00") || sat_writingscore.getText().toString().equalsIgnoreCase("0"))
                    sat_writingscore.setText("");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number in the text, or 0.0 when it is empty or not a number, so an empty or
     * garbled field fails every lower bound in validate. Double.parseDouble ignores surrounding
     * whitespace, so a padded 150 reads as 150.
     */
    public double parseD(String df) {
        try {
            return Double.parseDouble(df);
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Empties the GRE fields when its exam checkbox is unchecked, so stale values are not
     * uploaded.
     */
    public void clearGre() {
        gre_date.setText("");
        gre_verbal.setText("");
        gre_verbal_percent.setText("");
        gre_quantative.setText("");
        gre_quantative_percentage.setText("");
        gre_analytical.setText("");
        gre_analytical_percent.setText("");
    }

    /**
     * Empties every GMAT field, including the total score and its percentage.
     */
    public void clearGMat() {
        gmat_date.setText("");
        gmat_verbal.setText("");
        gmat_verbal_percent.setText("");
        gmat_quantative.setText("");
        gmat_quantative_percentm.setText("");
        gmat_analytical.setText("");
        gmat_analytical_percentage.setText("");
        gmat_total_score.setText("");
        gmat_total_score_percentage.setText("");
    }

    /**
     * Empties all six SAT fields.
     */
    public void clearSat() {
        sat_date.setText("");
        sat_rawscore.setText("");
        sat_mathscore.setText("");
        sat_readingscore.setText("");
        sat_languagescore.setText("");
        sat_writingscore.setText("");
    }

    /**
     * Posts the whole mini profile as a form-encoded string. Earlier step answers and this step's
     * exam JSON are read from MiniProfilePrefence, while GRE, GMAT and SAT values come from the
     * str_ snapshots. A progress dialog ignores outside taps until the response arrives. On code
     * 200 the profile is marked complete and the closing dialog opens; any other code shows the
     * server message.
     */
    private void UploadMiniProfile() {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Please wait...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        String data = "";
        try {
            // Each value is URL-encoded as UTF-8 and joined with ampersands. Request names differ
            // from field names: a percentage field goes out under the plain name, such as
            // str_gre_verbal_percent as gre_verbal, while the score goes out as gre_verbal_score.
            // If any encoding throws, data stays empty and the request is still sent.
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&" + AppUtils.Key.KEY_AGENT_ID + "="
                    + URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8") + "&education_status="
                    + URLEncoder.encode(MiniProfilePrefence.geteducation_status(getActivity()), "UTF-8") + "&higher_education_name="
                    + URLEncoder.encode(MiniProfilePrefence.getstr_coursename(getActivity()), "UTF-8") + "&institution_name="
                    + URLEncoder.encode(MiniProfilePrefence.getstr_institutename(getActivity()), "UTF-8") + "&completed_educations="
                    + URLEncoder.encode(MiniProfilePrefence.getUserMiniData(getActivity(), "completed_educations"), "UTF-8") + "&"
                    + "sub_grading_system_percentage=" + URLEncoder.encode(MiniProfilePrefence.getUserMiniData(getActivity(), "sub_grading_system_percentage"), "UTF-8") + "&"

                    + "highest_education_level_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_education(getActivity()), "UTF-8") + "&"
                    + "last_education_country_id=" + URLEncoder.encode(MiniProfilePrefence.getstr_country(getActivity()), "UTF-8") + "&"
                    + "grading_system_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_grade(getActivity()), "UTF-8") + "&"
                    + "sub_grading_system_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_subgrade(getActivity()), "UTF-8") + "&"
                    + "apply_education_level_id=" + URLEncoder.encode(MiniProfilePrefence.getInterestedEducation(getActivity()), "UTF-8") + "&"
                    + "apply_course_type_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_coursetype(getActivity()), "UTF-8") + "&"

                    + "interested_year=" + URLEncoder.encode(MiniProfilePrefence.getselectedyear(getActivity()), "UTF-8") + "&"
                    + "interested_category_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_areaofstudy(getActivity()), "UTF-8") + "&"
                    + "interested_category_id_option2=" + URLEncoder.encode(MiniProfilePrefence.getselected_areaofstudyOption2(getActivity()), "UTF-8") + "&"
                    + "valid_scores=" + URLEncoder.encode(MiniProfilePrefence.getvalid_scores(getActivity()), "UTF-8") + "&"
                    + "qualified_exams=" + URLEncoder.encode(MiniProfilePrefence.getqualified_exams(getActivity()), "UTF-8") + "&"
                    + "qualified_exam_scores=" + URLEncoder.encode(MiniProfilePrefence.getqualified_exam_scores(getActivity()), "UTF-8") + "&"
                    + "interested_country=" + URLEncoder.encode(MiniProfilePrefence.getselected_interested_countrys(getActivity()), "UTF-8") + "&"
                    + "english_exam_level=" + URLEncoder.encode(MiniProfilePrefence.getenglish_exam_level(getActivity()), "UTF-8") + "&"
                    + "gre_exam_date=" + URLEncoder.encode(str_gre_date, "UTF-8") + "&"
                    + "gre_verbal_score=" + URLEncoder.encode(str_gre_verbal, "UTF-8") + "&"
                    + "gre_verbal=" + URLEncoder.encode(str_gre_verbal_percent, "UTF-8") + "&"
                    + "gre_quantitative_score=" + URLEncoder.encode(str_gre_quantative, "UTF-8") + "&"
                    + "gre_quantitative=" + URLEncoder.encode(str_gre_quantative_percentage, "UTF-8") + "&"
                    + "gre_analytical_writing_score=" + URLEncoder.encode(str_gre_analytical, "UTF-8") + "&"
                    + "gre_analytical_writing=" + URLEncoder.encode(str_gre_analytical_percent, "UTF-8") + "&"
                    + "gmat_exam_date=" + URLEncoder.encode(str_gmat_date, "UTF-8") + "&"
                    + "gmat_verbal_score=" + URLEncoder.encode(str_gmat_verbal, "UTF-8") + "&"
                    + "gmat_verbal=" + URLEncoder.encode(str_gmat_verbal_percent, "UTF-8") + "&"
                    + "gmat_quantitative_score=" + URLEncoder.encode(str_gmat_quantative, "UTF-8") + "&"
                    + "gmat_quantitative=" + URLEncoder.encode(str_gmat_quantative_percentm, "UTF-8") + "&"
                    + "gmat_analytical_writing_score=" + URLEncoder.encode(str_gmat_analytical, "UTF-8") + "&"
                    + "gmat_analytical_writing=" + URLEncoder.encode(str_gmat_analytical_percentage, "UTF-8") + "&"
                    + "gmat_total_score=" + URLEncoder.encode(str_gmat_total_score, "UTF-8") + "&"
                    + "gmat_total_percentage=" + URLEncoder.encode(str_gmat_total_score_percentage, "UTF-8") + "&"
                    + "sat_exam_date=" + URLEncoder.encode(str_sat_date, "UTF-8") + "&"
                    + "sat_raw_score=" + URLEncoder.encode(str_sat_rawscore, "UTF-8") + "&"
                    + "sat_math_score=" + URLEncoder.encode(str_sat_mathscore, "UTF-8") + "&"
                    + "sat_reading_score=" + URLEncoder.encode(str_sat_readingscore, "UTF-8") + "&"
                    + "sat_writing_score=" + URLEncoder.encode(str_sat_writingscore, "UTF-8") + "&"
                    + "sat_writing_language_score=" + URLEncoder.encode(str_sat_languagescore, "UTF-8") + "&"
                    + "inr_budget_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_inr_budget(getActivity()), "UTF-8") + "&"
                    + "budget_id=" + URLEncoder.encode(MiniProfilePrefence.getselected_budget(getActivity()), "UTF-8");
            // Logs the full encoded request body.
            L.e("Mini Profile Data : " + data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(response -> {
            try {
                // Dismissed before parsing, so the dialog closes even when the response is not
                // valid JSON.
                if (pd != null)
                    pd.dismiss();
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("Code");
                String message = jsonObject.getString("Message");
                if (code == 200) {
                    // Recorded before the dialog opens, so the completed flag is set even if the
                    // user leaves without choosing a button.
                    AppPreferences.setIsMiniProfileComplete(getActivity(), true);
                    if (isEdit)
                        Toast.makeText(getActivity(), "Profile updated", Toast.LENGTH_SHORT).show();

                    OpenCommonDailog();
                } else {
                    AppUtils.showToastShort(getActivity(), message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.ASIACreateMiniProfile);

    }

    /**
     * Ends the flow with a dialog that cannot be cancelled. Both buttons restart HomeActivity in a
     * new, cleared task, so back cannot return to these steps; Continue sets the search course tab
     * redirection to 0 and passes 3 as activityToBeOpened, Close passes 1.
     */
    private void OpenCommonDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Thanks for telling us about your preferences we will now recommend you a few options based on your preferences ").setCancelable(false)
                .setPositiveButton("Continue", (dialog, id) -> {
                    AppUtils.setSearchCourseTabRediretion(getActivity(), 0);
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("activityToBeOpened", 3);
                    startActivity(intent);
                })
                .setNegativeButton("Close", (dialog, id) -> {
                    Intent intent = new Intent(getActivity(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("activityToBeOpened", 1);
                    startActivity(intent);
                });
        builder.create().show();
    }

    /**
     * Opens a chat with the agent's number in the WhatsApp app when its package is installed; the
     * jid is the number with separators stripped plus the app's address suffix. Without the app it
     * shows a toast and opens the store listing for it.
     */
    private void openWhatsApp() {
        if (whatsappInstalledOrNot("com.whatsapp")) {
            Intent sendIntent = new Intent("android.intent.action.MAIN");
            sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
            sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(agent_whatsapp_number) + "@s.whatsapp.net");
            startActivity(sendIntent);

        } else {
            Uri uri = Uri.parse("market://details?id=com.whatsapp");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            Toast.makeText(getActivity(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
            startActivity(goToMarket);
        }
    }

    /**
     * Returns true when the package manager finds the given package name and false when it throws
     * NameNotFoundException.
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

    /**
     * Empty until getWhatsAppNumber finds a usable number, and stored without plus signs.
     */
    private String agent_whatsapp_number = "";

    /**
     * Asks the job abroad endpoint for the agent's contact number. The code is compared as text,
     * which also matches a numeric 200 because JSONObject.getString converts numbers. The nested
     * job_abroad and whatsapp_number keys are optional, and an empty value or the literal text
     * null leaves the number unchanged. Other codes show the server message.
     */
    private void getWhatsAppNumber() {
        String data = "";
        try {
            data = "user_id=" + URLEncoder.encode(AppPreferences.getID(getActivity()), "UTF-8") + "&"
                    + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(getActivity()), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector connector = new ServerConnector(data);
        connector.setDataDowmloadListner(response -> {
            try {
                L.e(response);

                JSONObject jsonObject1 = new JSONObject(response);
                if ("200".equalsIgnoreCase(jsonObject1.getString("Code"))) {
                    JSONObject payloadJsonObject = jsonObject1.getJSONObject("Payload");
                    if (payloadJsonObject.has("job_abroad")) {
                        JSONObject jobAbroadJsonObject = payloadJsonObject.getJSONObject("job_abroad");
                        if (jobAbroadJsonObject.has("whatsapp_number")) {
                            String whatsappNumber = jobAbroadJsonObject.getString("whatsapp_number");
                            if (!("").equals(whatsappNumber) && !("null").equals(whatsappNumber)) {
                                // Every plus sign is removed, so +12 34 becomes 12 34; spaces and
                                // other separators are stripped later when the chat opens.
                                agent_whatsapp_number = whatsappNumber.replace("+", "");
                            }
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), jsonObject1.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        connector.execute(AppUtils.JOB_ABROAD);
    }

}
