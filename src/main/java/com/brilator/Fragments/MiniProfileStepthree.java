/*
 * Runs the exam-score step of a multi-step profile form. The user first says whether they hold
 * valid exam scores. With scores, they tick exams fetched from the server and pick a score option
 * for each, or fill in a typed GRE, GMAT or SAT form; without them, they pick one English
 * proficiency row pairing an IELTS level with a TOEFL IBT level. init wires the views, restores
 * saved answers in edit mode, then requests the exam list; the response builds the checkbox rows
 * in setExamdata and the English rows in setEnglishScore. Choices collect in shared fields,
 * chiefly valid_exams_score and selectedenglishpos. validate checks them in a fixed order and, on
 * success, writes everything to MiniProfilePrefence before updating the profile or telling the
 * host to move on.
 */
package com.brilator.Fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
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

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.brilator.Activities.MiniProfileActivity;
import com.brilator.Adapters.EnglishScoreAdapter;
import com.brilator.Models.EnglishScores;
import com.brilator.Models.ValidExams;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.MiniProfilePrefence;
import com.brilator.Utils.UpdateMiniProfile;
import com.brilator.async.ServerConnector;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the Next and Save buttons and as the one TextWatcher for
 * the typed score fields, so edits in every registered field reach afterTextChanged.
 */
public class MiniProfileStepthree extends Fragment implements View.OnClickListener, TextWatcher {
    RadioGroup educationradio;
    AppCompatRadioButton radiodont, radiohave;
    RelativeLayout next, save_rl;
    LinearLayout validexamlay;
    /**
     * Exams from the server, kept in response order. Each exam's input params are its selectable
     * score options; an exam with no params is filled in through a typed form instead. Positions
     * in this list double as checkbox ids in setExamdata.
     */
    ArrayList<ValidExams> validExamses = new ArrayList<>();
    /**
     * True while the "have scores" radio is chosen. It decides which checks validate runs and
     * whether exam entries or the English selection get saved.
     */
    boolean valid_scores = false;
    /**
     * Maps an exam id to its chosen value: a score param id, "" for a ticked exam whose score is
     * not picked yet, or "input" for a form-based exam. validate rejects the answer while any
     * value is "".
     */
    HashMap<String, String> valid_exams_score = new HashMap<>();
    //ielts
    CheckBox ieltscb;
    CardView ieltslay;
    //pte
    CheckBox ptecb;
    CardView ptelay;
    //gre
    CheckBox grecb;
    CardView grelay;
    EditText gre_date, gre_verbal, gre_verbal_percent, gre_quantative, gre_quantative_percentage, gre_analytical, gre_analytical_percent;
    RelativeLayout rl_gre_date,rl_gmat_date,rl_sat_date;
    /**
     * myCalendar holds the last picked date and is shared by all three date pickers, so a new
     * picker opens on whatever day was chosen last. maxCalendar is captured once in init and caps
     * every picker.
     */
    Calendar myCalendar, maxCalendar;
    /**
     * The date field that the shared date listener writes into; each date field's click handler
     * sets it just before its picker is shown.
     */
    EditText selectedview;
    //gmat
    CheckBox gmatcb;
    CardView gmatlay;
    EditText gmat_date, gmat_verbal, gmat_verbal_percent, gmat_quantative, gmat_quantative_percentm, gmat_analytical, gmat_analytical_percentage, gmat_total_score, gmat_total_score_percentage;
    //sat
    CheckBox satcb;
    CardView satlay;
    EditText sat_date, sat_rawscore, sat_mathscore, sat_readingscore, sat_writingscore, sat_languagescore;
    //toefl ibt
    CheckBox toefibtlcb, toefcbtlcb;
    ScrollView scrolllay;
    /**
     * Host callback told to advance after a successful Next. It stays null unless setListner is
     * called, and then Next saves the answers without moving on.
     */
    MiniProfileActivity.onChange listner;

    /**
     * init reads isEdit while it builds the view, so this must run before onCreateView for saved
     * answers to be restored.
     */
    public void setListner(MiniProfileActivity.onChange listner, boolean isEdit) {
        this.listner = listner;
        this.isEdit = isEdit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.miniprofilestepthree, container, false);
        init(v);
        return v;
    }


    /**
     * Wires every view and listener, then creates the typed form fields, then restores saved
     * answers in edit mode, and only then requests the exam list. The order matters:
     * setPreviousData writes into the form fields and fills preValidExam and preValidScore, and
     * setExamdata reads those lists when the exam response arrives.
     */
    private void init(final View v) {
        maxCalendar = Calendar.getInstance();
        scrolllay = (ScrollView) v.findViewById(R.id.scrolllay);
        scrolllay.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
            }
        });
        englishscorelay = (CardView) v.findViewById(R.id.englishscorelay);

        //eanglish proficiency
        englishScoreAdapter = new EnglishScoreAdapter(getActivity(), englishScoresarray);
        // The adapter shares englishScoresarray, which stays empty until the exam response fills
        // it; row taps go to englishlistner.
        englishScoreAdapter.setListner(englishlistner);
        englishexam = (ListView) v.findViewById(R.id.englishexam);
        englishexam.setAdapter(englishScoreAdapter);
        englishexam.setFocusable(false);

        radiodont = (AppCompatRadioButton) v.findViewById(R.id.radiodont);
        radiohave = (AppCompatRadioButton) v.findViewById(R.id.radiohave);
        next = (RelativeLayout) v.findViewById(R.id.next);
        next.setOnClickListener(this);
        save_rl = (RelativeLayout) v.findViewById(R.id.save_rl);
        save_rl.setOnClickListener(this);
        // The Save button appears only once the mini profile has been completed before; otherwise
        // only Next is offered.
        if (AppPreferences.getIsMiniProfileComplete(getContext())) {
            save_rl.setVisibility(View.VISIBLE);
        } else {
            save_rl.setVisibility(View.GONE);
        }
        validexamlay = (LinearLayout) v.findViewById(R.id.validexamlay);

        //cardview
        grelay = (CardView) v.findViewById(R.id.grelay);
        gmatlay = (CardView) v.findViewById(R.id.gmatlay);
        ieltslay = (CardView) v.findViewById(R.id.ieltslay);
        ptelay = (CardView) v.findViewById(R.id.ptelay);
        satlay = (CardView) v.findViewById(R.id.satlay);
        educationradio = (RadioGroup) v.findViewById(R.id.educationradio);
        // Both choices set examstatus, which validate uses to tell whether the question was
        // answered at all.
        educationradio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.radiodont:
                        // "Don't have": hide the exam list, hide the cards and uncheck the static
                        // exam boxes, then show the English proficiency list in its place.
                        validexamlay.setVisibility(View.GONE);
                        hidealllay();
                        valid_scores = false;
                        examstatus = "selected";
                        englishscorelay.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radiohave:
                        // "Have": rebuild the exam rows from validExamses. If the exam response
                        // has not arrived yet the list is empty, and the response calls
                        // setExamdata again once it lands.
                        validexamlay.setVisibility(View.VISIBLE);
                        valid_scores = true;
                        setExamdata();
                        examstatus = "selected";
                        englishscorelay.setVisibility(View.GONE);
                        break;
                }
            }
        });

        ieltscb = (CheckBox) v.findViewById(R.id.ieltscb);
        // Every static exam box shares onCheckedChangeListener, which shows or hides the matching
        // card by view id.
        ieltscb.setOnCheckedChangeListener(onCheckedChangeListener);
        toefibtlcb = (CheckBox) v.findViewById(R.id.toefibtlcb);
        toefibtlcb.setOnCheckedChangeListener(onCheckedChangeListener);
        toefcbtlcb = (CheckBox) v.findViewById(R.id.toefcbtlcb);
        toefcbtlcb.setOnCheckedChangeListener(onCheckedChangeListener);
        ptecb = (CheckBox) v.findViewById(R.id.ptecb);
        ptecb.setOnCheckedChangeListener(onCheckedChangeListener);
        grecb = (CheckBox) v.findViewById(R.id.grecb);
        grecb.setOnCheckedChangeListener(onCheckedChangeListener);
        gmatcb = (CheckBox) v.findViewById(R.id.gmatcb);
        gmatcb.setOnCheckedChangeListener(onCheckedChangeListener);
        satcb = (CheckBox) v.findViewById(R.id.satcb);
        satcb.setOnCheckedChangeListener(onCheckedChangeListener);
        // The form fields must exist before setPreviousData, because ParseScore writes the saved
        // values into them.
        forminit(v);
        if (isEdit) {
            // Restoring answers checks one of the two radios, which fires the radio listener
            // above. The matching layout is therefore set before the exam list arrives.
            setPreviousData();
            examstatus = "selected";
        }

        // With no connection the exam list is never requested, so both the exam checkbox rows and
        // the English list stay empty.
        if (AppUtils.isConnectingToInternet(getActivity())) {
            GetExams();
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
        // The date click handlers already exist here, but they read myCalendar only when tapped,
        // and by then it is set.
        myCalendar = Calendar.getInstance();

        // For a new profile no radio starts checked and examstatus is reset, so validate insists
        // on an explicit answer. clearCheck reports id -1, which matches no case in the radio
        // listener.
        if (!isEdit) {
            educationradio.clearCheck();
            examstatus = "";
            englishscorelay.setVisibility(View.GONE);
        }
    }

    /**
     * Formats myCalendar as yyyy-MM-dd into the date field whose id matches egdatetext. Locale.US
     * keeps the digits Western whatever the device locale. Calendar months are zero-based and the
     * pattern adds one, so month index 2 from the picker prints as 03.
     */
    private void updateLabel(EditText egdatetext) {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        switch (egdatetext.getId()) {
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
     * Shared by all three date pickers. It stores the picked day in myCalendar, then writes it to
     * whichever field selectedview names; with no field recorded nothing is written.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            if (selectedview != null) {
                updateLabel(selectedview);
            }
        }

    };

    /**
     * Looks up the GRE, GMAT and SAT form fields and gives each date field a picker capped at
     * maxCalendar. It registers the text fields with this fragment's TextWatcher, so typing clears
     * the error marks.
     */
    private void forminit(final View view) {
        rl_gre_date=view.findViewById(R.id.rl_gre_date);
        gre_date = (EditText) view.findViewById(R.id.gre_date);
        gre_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the dialog is shown so the shared date listener knows which
                // field to fill.
                selectedview = gre_date;
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the moment init ran, so no future exam date can be chosen.
                datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        gre_verbal = (EditText) view.findViewById(R.id.gre_verbal);
        gre_verbal.addTextChangedListener(this);
        gre_verbal_percent = (EditText) view.findViewById(R.id.gre_verbal_percent);
        gre_verbal_percent.addTextChangedListener(this);
        gre_quantative = (EditText) view.findViewById(R.id.gre_quantative);
        gre_quantative.addTextChangedListener(this);
        gre_quantative_percentage = (EditText) view.findViewById(R.id.gre_quantative_percentage);
        gre_quantative_percentage.addTextChangedListener(this);
        gre_analytical = (EditText) view.findViewById(R.id.gre_analytical);
        gre_analytical.addTextChangedListener(this);
        gre_analytical_percent = (EditText) view.findViewById(R.id.gre_analytical_percent);
        gre_analytical_percent.addTextChangedListener(this);

        rl_gmat_date=view.findViewById(R.id.rl_gmat_date);
        gmat_date = (EditText) view.findViewById(R.id.gmat_date);
        gmat_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedview = gmat_date;
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                datePickerDialog.show();
            }
        });
        // The GMAT date field is watched too, so a picked date clears any error marks.
        gmat_date.addTextChangedListener(this);

        gmat_verbal = (EditText) view.findViewById(R.id.gmat_verbal);
        gmat_verbal.addTextChangedListener(this);
        gmat_verbal_percent = (EditText) view.findViewById(R.id.gmat_verbal_percent);
        gmat_verbal_percent.addTextChangedListener(this);
        gmat_quantative = (EditText) view.findViewById(R.id.gmat_quantative);
        gmat_quantative.addTextChangedListener(this);
        gmat_quantative_percentm = (EditText) view.findViewById(R.id.gmat_quantative_percent);
        gmat_quantative_percentm.addTextChangedListener(this);
        gmat_analytical = (EditText) view.findViewById(R.id.gmat_analytical);
        gmat_analytical.addTextChangedListener(this);
        gmat_analytical_percentage = (EditText) view.findViewById(R.id.gmat_analytical_percentage);
        gmat_analytical_percentage.addTextChangedListener(this);
        gmat_total_score = (EditText) view.findViewById(R.id.gmat_total_score);
        gmat_total_score.addTextChangedListener(this);
        gmat_total_score_percentage = (EditText) view.findViewById(R.id.gmat_total_score_percentage);
        gmat_total_score_percentage.addTextChangedListener(this);

        rl_sat_date=view.findViewById(R.id.rl_sat_date);
        sat_date = (EditText) view.findViewById(R.id.sat_date);
        sat_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedview = sat_date;
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
                datePickerDialog.show();

            }
        });
        sat_date.addTextChangedListener(this);
        sat_rawscore = (EditText) view.findViewById(R.id.sat_rawscore);
        sat_rawscore.addTextChangedListener(this);
        sat_mathscore = (EditText) view.findViewById(R.id.sat_mathscore);
        sat_mathscore.addTextChangedListener(this);
        sat_readingscore = (EditText) view.findViewById(R.id.sat_readingscore);
        sat_readingscore.addTextChangedListener(this);
        sat_writingscore = (EditText) view.findViewById(R.id.sat_writingscore);
        sat_writingscore.addTextChangedListener(this);
        sat_languagescore = (EditText) view.findViewById(R.id.sat_languagescore);
        sat_languagescore.addTextChangedListener(this);
    }

    /**
     * Resets the static layout. It hides all five cards and unchecks all seven static boxes; each
     * uncheck also fires onCheckedChangeListener, which hides its card again. The dynamic exam
     * rows and valid_exams_score are left as they are.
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
     * Requests the exam catalogue with a GET to AppUtils.Valid_Exams. The expected response holds
     * Code, then Payload.exams, each exam with id, title, sub_title and inputparameters, and each
     * parameter with id, title and value. Only Code 200 is processed; any other code changes
     * nothing. A parse error is printed and stops processing at that point.
     */
    private void GetExams() {
        ServerConnector serverPost = new ServerConnector("");
        serverPost.setIsget(true);
        serverPost.setDataDowmloadListner(new ServerConnector.onAsyncTaskComplete() {
            @Override
            public void OnResponse(String response) {
                AppLogger.logD("", "GetExams response " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("Code");
                    if (code == 200) {
                        JSONObject Payload = object.getJSONObject("Payload");
                        JSONArray exams = Payload.getJSONArray("exams");
                        // Each exam becomes one ValidExams whose input params, also ValidExams
                        // objects with the title stored as name, are its selectable score options.
                        for (int i = 0; i < exams.length(); i++) {
                            String examid = exams.getJSONObject(i).getString("id");
                            String examtitle = exams.getJSONObject(i).getString("title");
                            String examSubTitle = exams.getJSONObject(i).getString("sub_title");
                            JSONArray inputparameters = exams.getJSONObject(i).getJSONArray("inputparameters");
                            ArrayList<ValidExams> inparams = new ArrayList<>();
                            for (int j = 0; j < inputparameters.length(); j++) {
                                String id = inputparameters.getJSONObject(j).getString("id");
                                String title = inputparameters.getJSONObject(j).getString("title");
                                String value = inputparameters.getJSONObject(j).getString("value");
                                ValidExams inparam = new ValidExams();
                                inparam.setId(id);
                                inparam.setName(title);
                                inparam.setValue(value);
                                inparams.add(inparam);
                            }
                            ValidExams exam = new ValidExams();
                            exam.setId(examid);
                            exam.setName(examtitle);
                            exam.setSub_title(examSubTitle);
                            exam.setInputparams(inparams);
                            validExamses.add(exam);
                        }
                        // Both views are built from the freshly filled validExamses, the checkbox
                        // rows first and then the English rows.
                        setExamdata();
                        setEnglishScore();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        serverPost.execute(AppUtils.Valid_Exams);

    }

    //eanglish proficiency
    CardView englishscorelay;
    EnglishScoreAdapter englishScoreAdapter;
    ListView englishexam;
    ArrayList<EnglishScores> englishScoresarray = new ArrayList<>();
    /**
     * -1 means no English row is chosen; validate refuses to save a "don't have" answer while it
     * stays -1.
     */
    int selectedenglishpos = -1;
    /**
     * Set by the dynamic GRE, GMAT and SAT checkboxes. validate checks a form's fields only while
     * its flag is true.
     */
    boolean isGreSelected = false, isSatSelected = false, isGmatSelected = false;
    /**
     * Adds one English row per IELTS score param, then pairs the TOEFL IBT params onto those rows
     * by position, so the j-th TOEFL param becomes score2 of the j-th row. For example, IELTS
     * params A and B with TOEFL params X and Y give rows A/X and B/Y. The pairing expects IELTS to
     * come before TOEFL IBT in validExamses with at least as many params; otherwise get(j) throws
     * into GetExams' catch.
     */
    private void setEnglishScore() {
        for (int i = 0; i < validExamses.size(); i++) {
            if (validExamses.get(i).getName().equalsIgnoreCase("IELTS")) {
                for (int j = 0; j < validExamses.get(i).getInputparams().size(); j++) {
                    EnglishScores englishScores = new EnglishScores();
                    englishScores.setId(validExamses.get(i).getInputparams().get(j).getId());
                    englishScores.setScore1Id(validExamses.get(i).getInputparams().get(j).getId());
                    englishScores.setName(validExamses.get(i).getInputparams().get(j).getName());
                    englishScores.setScore1(validExamses.get(i).getInputparams().get(j).getValue());
                    englishScoresarray.add(englishScores);
                }

            } else if (validExamses.get(i).getName().equalsIgnoreCase("TOEFL IBT")) {
                for (int j = 0; j < validExamses.get(i).getInputparams().size(); j++) {
                    englishScoresarray.get(j).setScore2(validExamses.get(i).getInputparams().get(j).getValue());
                    englishScoresarray.get(j).setScore2Id(validExamses.get(i).getInputparams().get(j).getId());

                }
            }
        }
        // In edit mode the saved pair is marked only after the rows exist, since matching needs
        // their ids.
        if(isEdit)
        {
            setEditEnglishScore();
        }
        englishScoreAdapter.notifyDataSetChanged();
        AppUtils.setListViewHeightBasedOnChildren(englishexam);
    }
    /**
     * Marks each row whose IELTS id and TOEFL id both equal the saved pair and stores its index in
     * selectedenglishpos. If several rows match, the last one sets the position. Any exception is
     * printed and leaves the marks made so far.
     */
    public void setEditEnglishScore(){
        try {
            for (int i = 0; i < englishScoresarray.size(); i++) {
                EnglishScores englishScores = englishScoresarray.get(i);
                if (englishScores.getScore1Id().equalsIgnoreCase(IELTS_Score) && englishScores.getScore2Id().equalsIgnoreCase(TOEFL_Score)) {
                    englishScores.setSelected(true);
                    selectedenglishpos=i;
                    englishScoresarray.set(i, englishScores);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the exam checkbox rows on every call: one inflated row per exam, with that exam's
     * score options as radio buttons.
     */
    private void setExamdata() {
        // This also runs from the async response. A detached fragment has no context to inflate
        // with, so it returns.
        if (getContext() == null) {
            return;
        }
        // Cleared first, so repeated calls, such as choosing "have" again, don't stack duplicate
        // rows.
        validexamlay.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        for (int loop = 0; loop < validExamses.size(); loop++) {
            final ValidExams vexam = validExamses.get(loop);
            View view = inflater.inflate(R.layout.valid_exam_layout, null);
            final CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
            // the checkbox id is the exam's position in validExamses
            cb.setId(loop);
            final RadioGroup rb = (RadioGroup) view.findViewById(R.id.rb);
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // An exam with score params keeps its choice in the radio group; an exam
                    // without params opens a typed form instead.
                    if (validExamses.get(buttonView.getId()).getInputparams().size() > 0) {
                        if (isChecked) {
                            // A newly ticked exam starts with no radio selected; clearCheck
                            // reports -1, which the group listener ignores. A value already in the
                            // map, such as one restored by Parse, is kept; otherwise "" marks the
                            // exam as ticked but not yet scored.
                            rb.clearCheck();
                            rb.setVisibility(View.VISIBLE);
                            if (valid_exams_score.get(vexam.getId()) == null) {
                                valid_exams_score.put(vexam.getId(), "");
                            }
                        } else {
                            rb.setVisibility(View.GONE);
                            // Unticking drops the exam entirely, so it no longer counts in
                            // validate or in the saved lists.
                            valid_exams_score.remove(vexam.getId());
                        }
                    } else {
                        if (validExamses.get(buttonView.getId()).getName().equalsIgnoreCase("gre")) {
                            // The flag and the map entry change together. "input" marks the exam
                            // as filled by its form, which passes validate's check for "" values.
                            isGreSelected = isChecked;
                            if (isChecked) {
                                grelay.setVisibility(View.VISIBLE);
                                valid_exams_score.put(validExamses.get(buttonView.getId()).getId(), "input");
                            } else {
                                grelay.setVisibility(View.GONE);
                                // Unticking hides the form, empties its fields and removes the
                                // exam's entry, so stale values are neither validated nor saved.
                                clearGre();
                                valid_exams_score.remove(validExamses.get(buttonView.getId()).getId());
                            }
                        } else if (validExamses.get(buttonView.getId()).getName().equalsIgnoreCase("gmat")) {

                            isGmatSelected = isChecked;
                            if (isChecked) {
                                valid_exams_score.put(validExamses.get(buttonView.getId()).getId(), "input");
                                gmatlay.setVisibility(View.VISIBLE);
                            } else {
                                gmatlay.setVisibility(View.GONE);
                                clearGMat();
                                valid_exams_score.remove(validExamses.get(buttonView.getId()).getId());
                            }
                        } else if (validExamses.get(buttonView.getId()).getName().equalsIgnoreCase("sat")) {

                            isSatSelected = isChecked;
                            if (isChecked) {
                                valid_exams_score.put(validExamses.get(buttonView.getId()).getId(), "input");
                                satlay.setVisibility(View.VISIBLE);
                            } else {
                                satlay.setVisibility(View.GONE);
                                clearSat();
                                valid_exams_score.remove(validExamses.get(buttonView.getId()).getId());
                            }
                        }
                    }
                }
            });
            cb.setText(validExamses.get(loop).getName());

            // In edit mode the saved exams are re-ticked here. This runs before the radio buttons
            // are added, so the clearCheck in the listener above works on an empty group and
            // cannot wipe the restored score.
            try {
                if (isEdit) {
                    if (preValidExam.contains(vexam.getId()))
                        cb.setChecked(true);

                    if (vexam.getName().contains("gre")) {
                        isGre = true;
                    } else if (vexam.getName().contains("gmat")) {
                        isGmat = true;
                    } else if (vexam.getName().contains("sat")) {
                        isSat = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Adds one radio button per score param, labelled with the param's name and value
            // joined by " - ".
            for (int i = 0; i < vexam.getInputparams().size(); i++) {
                final ValidExams vparam = validExamses.get(loop).getInputparams().get(i);
                AppCompatRadioButton rbutton = new AppCompatRadioButton(getActivity());
                // the radio button id is the score's position in the exam's input params
                rbutton.setId(i);
                rbutton.setText(vparam.getName() + " - " + vparam.getValue());
                try {
                    // Restores a saved score by finding the param id anywhere in preValidScore,
                    // not per exam.
                    if (isEdit && preValidScore.contains(vparam.getId())) {
                        rbutton.setChecked(true);
                        checked = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppUtils.setbuttoncolor(getActivity(), rbutton);
                rb.addView(rbutton);


            }
            // New profiles start every group with nothing selected.
            if (!isEdit) {
                rb.clearCheck();
            }

            // The listener is attached only after the buttons are built, so restoring checked
            // buttons writes nothing here; Parse has already put those values in the map.
            rb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // The checked id is the button's position, so selecting the second button, id
                    // 1, stores the id of the exam's second score param. A cleared group reports
                    // -1, which is skipped and leaves the map unchanged.
                    if (i != -1) {
                        valid_exams_score.put(vexam.getId(), vexam.getInputparams().get(i).getId());
                    }
                    AppLogger.logD("", "valid_exams_score " + valid_exams_score);
                }
            });
            validexamlay.addView(view);
        }
    }

    /**
     * Saved IELTS and TOEFL score ids from ParseEnglishScore, matched against row ids in
     * setEditEnglishScore.
     */
    private String IELTS_Score = "", TOEFL_Score = "";
    private boolean checked = false;
    private boolean isGre = false, isGmat = false, isSat = false;
    /**
     * Saved exam ids and score ids from Parse, consulted when setExamdata re-ticks boxes and radio
     * buttons in edit mode.
     */
    private ArrayList<String> preValidExam = new ArrayList<>();
    private ArrayList<String> preValidScore = new ArrayList<>();

    /**
     * Reads back the saved array of exam_id and score_id objects, the same shape validate writes,
     * into the two lists and valid_exams_score; form-based exams come back as "input". A malformed
     * entry stops the loop and keeps what was read before it.
     */
    public void Parse(String s) {
        try {
            JSONArray Payload = new JSONArray(s);
            for (int i = 0; i < Payload.length(); i++) {
                JSONObject object = Payload.getJSONObject(i);
                preValidExam.add(object.getString("exam_id"));
                preValidScore.add(object.getString("score_id"));
                valid_exams_score.put(object.getString("exam_id"), object.getString("score_id"));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the IELTS and TOEFLIBT id pair written by validate. If TOEFLIBT is missing,
     * IELTS_Score is already set and TOEFL_Score keeps its previous value.
     */
    public void ParseEnglishScore(String s) {
        try {
            JSONObject object = new JSONObject(s);
            IELTS_Score = object.getString("IELTS");
            TOEFL_Score = object.getString("TOEFLIBT");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty until the have or don't-have question is answered; validate will not proceed while it
     * is empty.
     */
    String examstatus = "";
    boolean isclicked = false;

    /**
     * Save and Next run the same validation and differ only in what happens after a successful
     * save.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_rl:
                validate(true);
                break;
            case R.id.next:
                validate(false);
                break;
        }
    }

    /**
     * Checks run as one else-if chain in a fixed order, so only the first problem is reported, as
     * a toast with focus moved to the offending view. Form checks apply only when that exam is
     * ticked and "have" is chosen; the English check applies only to "don't have".
     */
    private void validate(boolean isSaveOnlyStepOne) {
        boolean isallselected = true;
        // Any ticked exam still holding "" means one of its score options has not been picked.
        for (String key : valid_exams_score.keySet()) {
            if (valid_exams_score.get(key).equals("")) {
                isallselected = false;
            }
        }
        // Every field is read even when its exam is not ticked, because all three forms are saved
        // below either way.
        String gmat_dateval = gmat_date.getText().toString();
        String gmat_verbalval = gmat_verbal.getText().toString();
        String gmat_verbal_percentval = gmat_verbal_percent.getText().toString();
        String gmat_quantativeval = gmat_quantative.getText().toString();
        String gmat_quantative_percentmval = gmat_quantative_percentm.getText().toString();
        String gmat_analyticalval = gmat_analytical.getText().toString();
        String gmat_analytical_percentageval = gmat_analytical_percentage.getText().toString();
        String gmat_total_scoreval = gmat_total_score.getText().toString();
        String gmat_total_score_percentageval = gmat_total_score_percentage.getText().toString();
        String gre_dateval = gre_date.getText().toString();
        String gre_verbalval = gre_verbal.getText().toString();
        String gre_verbal_percentval = gre_verbal_percent.getText().toString();
        String gre_quantativeval = gre_quantative.getText().toString();
        String gre_quantative_percentageval = gre_quantative_percentage.getText().toString();
        String gre_analyticalval = gre_analytical.getText().toString();
        String gre_analytical_percentval = gre_analytical_percent.getText().toString();
        String sat_dateval = sat_date.getText().toString();
        String sat_rawscoreval = sat_rawscore.getText().toString();
        String sat_mathscoreval = sat_mathscore.getText().toString();
        String sat_readingscoreval = sat_readingscore.getText().toString();
        String sat_writingscoreval = sat_writingscore.getText().toString();
        String sat_languagescoreval = sat_languagescore.getText().toString();
        if (examstatus.equals("")) {
            AppUtils.toast(getActivity(), "Do you have any exam score mention above");
            AppUtils.requestFocus(educationradio);
        } else if (valid_scores && valid_exams_score.size() == 0) {
            AppUtils.toast(getActivity(), "Select your exam and score");
            AppUtils.requestFocus(validexamlay);
        } else if (valid_scores && !isallselected) {
            AppUtils.toast(getActivity(), "Select your exam score");
            AppUtils.requestFocus(validexamlay);
        } else if (isGreSelected && gre_dateval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE exam Date");
            AppUtils.requestFocus(rl_gre_date);
        } else if (isGreSelected && gre_verbalval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE verbal score");
            AppUtils.requestFocus(gre_verbal);
        } else if (isGreSelected && parseD(gre_verbalval) < 130 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE verbal score");
            AppUtils.requestFocus(gre_verbal);
        } else if (isGreSelected && parseD(gre_verbalval) > 170 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE verbal score");
            AppUtils.requestFocus(gre_verbal);
        } else if (isGreSelected && gre_verbal_percentval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE verbal score percentage");
            AppUtils.requestFocus(gre_verbal_percent);
        } else if (isGreSelected && (parseD(gre_verbal_percentval) < 1 || parseD(gre_verbal_percentval) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE Verbal percentage");
            AppUtils.requestFocus(gre_verbal_percent);
        } else if (isGreSelected && gre_quantativeval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE Quantitative Score");
            AppUtils.requestFocus(gre_quantative);
        } else if (isGreSelected && parseD(gre_quantativeval) < 130 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE Quantitative Score");
            AppUtils.requestFocus(gre_quantative);
        } else if (isGreSelected && parseD(gre_quantativeval) > 170 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE Quantitative Score");
            AppUtils.requestFocus(gre_quantative);
        } else if (isGreSelected && gre_quantative_percentageval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE Quantitative Score percentage");
            AppUtils.requestFocus(gre_quantative_percentage);
        } else if (isGreSelected && (parseD(gre_quantative_percentageval) < 1 || parseD(gre_quantative_percentageval) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE Quantitative Score percentage");
            AppUtils.requestFocus(gre_quantative_percentage);
        } else if (isGreSelected && gre_analyticalval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE analytical score");
            AppUtils.requestFocus(gre_analytical);
        } else if (isGreSelected && (parseD(gre_analyticalval) < 0.001 || parseD(gre_analyticalval) > 6) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE analytical score");
            AppUtils.requestFocus(gre_analytical);
        } else if (isGreSelected && gre_analytical_percentval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GRE analytical percentage");
            AppUtils.requestFocus(gre_analytical_percent);
        } else if (isGreSelected && (parseD(gre_analytical_percentval) < 1 || parseD(gre_analytical_percentval) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GRE analytical percentage");
            AppUtils.requestFocus(gre_analytical_percent);
        } else if (isGmatSelected && gmat_dateval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT exam Date");
            AppUtils.requestFocus(rl_gmat_date);
        } else if (isGmatSelected && gmat_verbalval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT verbal score");
            AppUtils.requestFocus(gmat_verbal);
        } else if (isGmatSelected && parseD(gmat_verbalval) < 130 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Verbal score");
            AppUtils.requestFocus(gmat_verbal);
        } else if (isGmatSelected && parseD(gmat_verbalval) > 170 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Verbal score");
            AppUtils.requestFocus(gmat_verbal);
        } else if (isGmatSelected && gmat_verbal_percentval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Verbal percentage");
            AppUtils.requestFocus(gmat_verbal_percent);
        } else if (isGmatSelected && (parseD(gmat_verbal_percentval) < 1 || parseD(gmat_verbal_percentval) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Verbal percentage");
            AppUtils.requestFocus(gmat_verbal_percent);
        } else if (isGmatSelected && gmat_quantativeval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Quantitative score");
            AppUtils.requestFocus(gmat_quantative);
        } else if (isGmatSelected && parseD(gmat_quantativeval) < 130 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Quantitative score");
            AppUtils.requestFocus(gmat_quantative);
        } else if (isGmatSelected && parseD(gmat_quantativeval) > 170 && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Quantitative score");
            AppUtils.requestFocus(gmat_quantative);
        } else if (isGmatSelected && gmat_quantative_percentmval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Quantitative percentage");
            AppUtils.requestFocus(gmat_quantative_percentm);
        } else if (isGmatSelected && (parseD(gmat_quantative_percentmval) < 1 || parseD(gmat_quantative_percentmval) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Quantitative percentage");
            AppUtils.requestFocus(gmat_quantative_percentm);
        } else if (isGmatSelected && gmat_analyticalval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT analytical score");
            AppUtils.requestFocus(gmat_analytical);
        } else if (isGmatSelected && (parseD(gmat_analyticalval) < 0.001 || parseD(gmat_analyticalval) > 6) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT analytical score");
            AppUtils.requestFocus(gmat_analytical);
        } else if (isGmatSelected && gmat_analytical_percentageval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT analytical percentage");
            AppUtils.requestFocus(gmat_analytical_percentage);
        } else if (isGmatSelected && (parseD(gmat_analytical_percentageval) < 1 || parseD(gmat_analytical_percentageval) > 100) && valid_scores) {
            AppUtils.toast(getActivity(), "Enter valid GMAT analytical percentage");
            AppUtils.requestFocus(gmat_analytical_percentage);
        } else if (isGmatSelected && gmat_total_scoreval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Total score");
            AppUtils.requestFocus(gmat_total_score);
        } else if (isGmatSelected && (parseD(gmat_total_scoreval) < 1 && valid_scores)) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Total score");
            AppUtils.requestFocus(gmat_total_score);
        } else if (isGmatSelected && gmat_total_score_percentageval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter GMAT Total percentage");
            AppUtils.requestFocus(gmat_total_score_percentage);
        } else if (isGmatSelected && ((parseD(gmat_total_score_percentageval) < 1 || parseD(gmat_total_score_percentageval) > 100) && valid_scores)) {
            AppUtils.toast(getActivity(), "Enter valid GMAT Total percentage");
            AppUtils.requestFocus(gmat_total_score_percentage);
        } else if (isSatSelected && sat_dateval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT exam date");
            AppUtils.requestFocus(rl_sat_date);
        } else if (isSatSelected && sat_rawscoreval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Raw score");
            AppUtils.requestFocus(sat_rawscore);
        } else if (isSatSelected && (parseD(sat_rawscoreval) < 1 && valid_scores)) {
            AppUtils.toast(getActivity(), "Enter valid SAT Raw score");
            AppUtils.requestFocus(sat_rawscore);
        } else if (isSatSelected && sat_mathscoreval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Math score");
            AppUtils.requestFocus(sat_mathscore);
        } else if (isSatSelected && (parseD(sat_mathscoreval) < 1 && valid_scores)) {
            AppUtils.toast(getActivity(), "Enter valid SAT Math score");
            AppUtils.requestFocus(sat_mathscore);
        } else if (isSatSelected && sat_readingscoreval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Reading score");
            AppUtils.requestFocus(sat_readingscore);
        } else if (isSatSelected && (parseD(sat_readingscoreval) < 1 && valid_scores)) {
            AppUtils.toast(getActivity(), "Enter valid SAT Reading score");
            AppUtils.requestFocus(sat_readingscore);
        } else if (isSatSelected && sat_writingscoreval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Writing score");
            AppUtils.requestFocus(sat_writingscore);
        } else if (isSatSelected && (parseD(sat_writingscoreval) < 1 && valid_scores)) {
            AppUtils.toast(getActivity(), "Enter valid SAT Writing score");
            AppUtils.requestFocus(sat_writingscore);
        } else if (isSatSelected && sat_languagescoreval.isEmpty() && valid_scores) {
            AppUtils.toast(getActivity(), "Enter SAT Language score");
            AppUtils.requestFocus(sat_languagescore);
        } else if (isSatSelected && (parseD(sat_languagescoreval) < 1 && valid_scores)) {
            AppUtils.toast(getActivity(), "Enter valid SAT Language score");
            AppUtils.requestFocus(sat_languagescore);

        }   else if (!valid_scores && selectedenglishpos==-1) {
                AppUtils.toast(getActivity(), "Select your english proficiency score");
                AppUtils.requestFocus(englishscorelay);

        } else {
            try {
                // All three forms are stored, empty strings included, so ParseScore can restore
                // them later. accumulate on a fresh key acts like put.
                JSONObject Scores = new JSONObject();
                JSONObject gre = new JSONObject();
                gre.accumulate("str_gre_date", gre_dateval);
                gre.accumulate("str_gre_verbal", gre_verbalval);
                gre.accumulate("str_gre_verbal_percent", gre_verbal_percentval);
                gre.accumulate("str_gre_quantative", gre_quantativeval);
                gre.accumulate("str_gre_quantative_percentage", gre_quantative_percentageval);
                gre.accumulate("str_gre_analytical", gre_analyticalval);
                gre.accumulate("str_gre_analytical_percent", gre_analytical_percentval);
                Scores.accumulate("gre", gre);
                JSONObject gmat = new JSONObject();
                gmat.accumulate("str_gmat_date", gmat_dateval);
                gmat.accumulate("str_gmat_verbal", gmat_verbalval);
                gmat.accumulate("str_gmat_verbal_percent", gmat_verbal_percentval);
                gmat.accumulate("str_gmat_quantative", gmat_quantativeval);
                gmat.accumulate("str_gmat_quantative_percentm", gmat_quantative_percentmval);
                gmat.accumulate("str_gmat_analytical", gmat_analyticalval);
                gmat.accumulate("str_gmat_analytical_percentage", gmat_analytical_percentageval);
                gmat.accumulate("str_gmat_total_score", gmat_total_scoreval);
                gmat.accumulate("str_gmat_total_score_percentage", gmat_total_score_percentageval);
                Scores.accumulate("gmat", gmat);
                JSONObject sat = new JSONObject();
                sat.accumulate("str_sat_date", sat_dateval);
                sat.accumulate("str_sat_rawscore", sat_rawscoreval);
                sat.accumulate("str_sat_mathscore", sat_mathscoreval);
                sat.accumulate("str_sat_readingscore", sat_readingscoreval);
                sat.accumulate("str_sat_writingscore", sat_writingscoreval);
                sat.accumulate("str_sat_languagescore", sat_languagescoreval);
                Scores.accumulate("sat", sat);
                JSONArray qualifiedexams = new JSONArray();
                JSONArray qualifiedExamScore = new JSONArray();
                // Writes one entry per map key. Form-based exams are saved with score_id "input",
                // so Parse restores the same marker in edit mode. "Don't have" saves none, whatever
                // was checked under "have".
                for (String key : valid_scores ? valid_exams_score.keySet() : new ArrayList<String>()) {
                    JSONObject exams = new JSONObject();
                    if (valid_exams_score.get(key).equals("input")) {
                        exams.accumulate("exam_id", key);
                        exams.accumulate("score_id", valid_exams_score.get(key));
                        qualifiedExamScore.put(exams);
                        qualifiedexams.put(key);
                    } else {
                        exams.accumulate("exam_id", key);
                        exams.accumulate("score_id", valid_exams_score.get(key));
                        qualifiedExamScore.put(exams);
                        qualifiedexams.put(key);
                    }
                }
                if (!valid_scores) {
                    JSONObject englishscores = new JSONObject();
                    // selectedenglishpos is valid here, because the chain above rejects -1 in this
                    // case.
                    englishscores.accumulate("IELTS", englishScoresarray.get(selectedenglishpos).getScore1Id());
                    englishscores.accumulate("TOEFLIBT", englishScoresarray.get(selectedenglishpos).getScore2Id());
                    MiniProfilePrefence.setenglish_exam_leveles(getActivity(), englishscores.toString());
                }
                // These preference values are what setPreviousData reads back in edit mode.
                MiniProfilePrefence.setqualified_exams(getActivity(), qualifiedexams.toString());
                MiniProfilePrefence.setqualified_exam_scores(getActivity(), qualifiedExamScore.toString());
                MiniProfilePrefence.setScores(getActivity(), Scores.toString());
                MiniProfilePrefence.saveMap(getActivity(), valid_exams_score);
                MiniProfilePrefence.setvalid_scores(getActivity(), String.valueOf(valid_scores));
                // Save updates the stored profile through UpdateMiniProfile; Next instead tells
                // the host to move on by passing 3.
                if (isSaveOnlyStepOne) {
                    new UpdateMiniProfile(getActivity()).update();
                } else {
                    if (listner != null) {
                        listner.onChange(3);
                    }
                }

            } catch (Exception e) {
                // A JSON or preference failure is only printed, so the user sees no message and
                // stays on this step.
                e.printStackTrace();
            }
        }
    }

    /**
     * True when reopening an already saved profile; set through setListner.
     */
    private boolean isEdit = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().length() > 0) {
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
     * Restores this step from preferences: the saved exam entries, the English pair and the form
     * values, then the have or don't-have radio. Checking a radio fires its listener, which
     * rebuilds or hides the exam rows before the visibility set here.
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
        // The flag is stored as the text of a boolean. Only "true", in any case, counts as "have";
        // anything else restores "don't have".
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
     * Fills the form fields from the saved Scores object and blanks zero placeholders, so the user
     * sees empty fields instead of 0 or 0000-00-00. Each block is optional, but a missing key
     * inside a block throws and skips the rest of the restore.
     */
    public void ParseScore(String s) {
        try {
            JSONObject object = new JSONObject(s);
            if (object.has("gre")) {
                JSONObject gre = object.getJSONObject("gre");
                gre_date.setText(gre.getString("str_gre_date"));
                gre_verbal.setText(gre.getString("str_gre_verbal"));
                gre_verbal_percent.setText(gre.getString("str_gre_verbal_percent"));
                gre_quantative.setText(gre.getString("str_gre_quantative"));
                gre_quantative_percentage.setText(gre.getString("str_gre_quantative_percentage"));
                gre_analytical.setText(gre.getString("str_gre_analytical"));
                gre_analytical_percent.setText(gre.getString("str_gre_analytical_percent"));
                // A zero date means none was given.
                if (gre_date.getText().toString().equalsIgnoreCase("0000-00-00")) {
                    gre_date.setText("");
                }
                // Only the spellings 0, 0.0 and 0.00 count as zero here; a real score like 150 is
                // kept.
                if (gre_verbal.getText().toString().equalsIgnoreCase("0") || gre_verbal.getText().toString().equalsIgnoreCase("0.0") || gre_verbal.getText().toString().equalsIgnoreCase("0.00")) {
                    gre_verbal.setText("");
                }
                if (gre_verbal_percent.getText().toString().equalsIgnoreCase("0.0") || gre_verbal_percent.getText().toString().equalsIgnoreCase("0") || gre_verbal_percent.getText().toString().equalsIgnoreCase("0.00")) {
                    gre_verbal_percent.setText("");
                }
                if (gre_quantative.getText().toString().equalsIgnoreCase("0") || gre_quantative.getText().toString().equalsIgnoreCase("0.0") || gre_quantative.getText().toString().equalsIgnoreCase("0.00")) {
                    gre_quantative.setText("");
                }
                if (gre_quantative_percentage.getText().toString().equalsIgnoreCase("0.0") || gre_quantative_percentage.getText().toString().equalsIgnoreCase("0") || gre_quantative_percentage.getText().toString().equalsIgnoreCase("0.00")) {
                    gre_quantative_percentage.setText("");
                }
                if (gre_analytical.getText().toString().equalsIgnoreCase("0") || gre_analytical.getText().toString().equalsIgnoreCase("0.0") || gre_analytical.getText().toString().equalsIgnoreCase("0.00")) {
                    gre_analytical.setText("");
                }
                if (gre_analytical_percent.getText().toString().equalsIgnoreCase("0.0") || gre_analytical_percent.getText().toString().equalsIgnoreCase("0.00") || gre_analytical_percent.getText().toString().equalsIgnoreCase("0")) {
                    gre_analytical_percent.setText("");
                }
            }
            if (object.has("gmat")) {
                JSONObject gmat = object.getJSONObject("gmat");
                gmat_date.setText(gmat.getString("str_gmat_date"));
                gmat_verbal.setText(gmat.getString("str_gmat_verbal"));
                gmat_verbal_percent.setText(gmat.getString("str_gmat_verbal_percent"));
                gmat_quantative.setText(gmat.getString("str_gmat_quantative"));
                gmat_quantative_percentm.setText(gmat.getString("str_gmat_quantative_percentm"));
                gmat_analytical.setText(gmat.getString("str_gmat_analytical"));
                gmat_analytical_percentage.setText(gmat.getString("str_gmat_analytical_percentage"));
                gmat_total_score.setText(gmat.getString("str_gmat_total_score"));
                gmat_total_score_percentage.setText(gmat.getString("str_gmat_total_score_percentage"));
                if (gmat_date.getText().toString().equalsIgnoreCase("0000-00-00")) {
                    gmat_date.setText("");
                }
                if (gmat_verbal.getText().toString().equalsIgnoreCase("0") || gmat_verbal.getText().toString().equalsIgnoreCase("0.0") || gmat_verbal.getText().toString().equalsIgnoreCase("0.00")) {
                    gmat_verbal.setText("");
                }
                if (gmat_verbal_percent.getText().toString().equalsIgnoreCase("0.0") || gmat_verbal_percent.getText().toString().equalsIgnoreCase("0.00") || gmat_verbal_percent.getText().toString().equalsIgnoreCase("0")) {
                    gmat_verbal_percent.setText("");
                }
                if (gmat_quantative.getText().toString().equalsIgnoreCase("0") || gmat_quantative.getText().toString().equalsIgnoreCase("0.00") || gmat_quantative.getText().toString().equalsIgnoreCase("0.0")) {
                    gmat_quantative.setText("");
                }
                if (gmat_quantative_percentm.getText().toString().equalsIgnoreCase("0.0") || gmat_quantative_percentm.getText().toString().equalsIgnoreCase("0.00")) {
                    gmat_quantative_percentm.setText("");
                }
                if (gmat_analytical.getText().toString().equalsIgnoreCase("0") || gmat_analytical.getText().toString().equalsIgnoreCase("0.0") || gmat_analytical.getText().toString().equalsIgnoreCase("0.00")) {
                    gmat_analytical.setText("");
                }
                if (gmat_analytical_percentage.getText().toString().equalsIgnoreCase("0.0") || gmat_analytical_percentage.getText().toString().equalsIgnoreCase("0.00") || gmat_analytical_percentage.getText().toString().equalsIgnoreCase("0")) {
                    gmat_analytical_percentage.setText("");
                }
            }
            if (object.has("sat")) {
                JSONObject sat = object.getJSONObject("sat");
                sat_date.setText(sat.getString("str_sat_date"));
                sat_rawscore.setText(sat.getString("str_sat_rawscore"));
                sat_mathscore.setText(sat.getString("str_sat_mathscore"));
                sat_readingscore.setText(sat.getString("str_sat_readingscore"));
                sat_languagescore.setText(sat.getString("str_sat_languagescore"));
                sat_writingscore.setText(sat.getString("str_sat_writingscore"));
                if (sat_date.getText().toString().equalsIgnoreCase("0000-00-00")) {
                    sat_date.setText("");
                }
                if (sat_rawscore.getText().toString().equalsIgnoreCase("0.0") || sat_rawscore.getText().toString().equalsIgnoreCase("0.00") || sat_rawscore.getText().toString().equalsIgnoreCase("0")) {
                    sat_rawscore.setText("");
                }
                if (sat_mathscore.getText().toString().equalsIgnoreCase("0.0") || sat_mathscore.getText().toString().equalsIgnoreCase("0.00") || sat_mathscore.getText().toString().equalsIgnoreCase("0")) {
                    sat_mathscore.setText("");
                }
                if (sat_readingscore.getText().toString().equalsIgnoreCase("0.0") || sat_readingscore.getText().toString().equalsIgnoreCase("0.00") || sat_readingscore.getText().toString().equalsIgnoreCase("0")) {
                    sat_readingscore.setText("");
                }
                if (sat_languagescore.getText().toString().equalsIgnoreCase("0.0") || sat_languagescore.getText().toString().equalsIgnoreCase("0.00") || sat_languagescore.getText().toString().equalsIgnoreCase("0")) {
                    sat_languagescore.setText("");
                }
                if (sat_writingscore.getText().toString().equalsIgnoreCase("0.0") || sat_writingscore.getText().toString().equalsIgnoreCase("0.00") || sat_writingscore.getText().toString().equalsIgnoreCase("0")) {
                    sat_writingscore.setText("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the card for each static exam box by view id. The two TOEFL boxes have no
     * case, so toggling them changes no layout.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.ieltscb:
                    if (isChecked) {
                        ieltslay.setVisibility(View.VISIBLE);
                    } else {
                        ieltslay.setVisibility(View.GONE);
                    }
                    break;
                case R.id.ptecb:
                    if (isChecked) {
                        ptelay.setVisibility(View.VISIBLE);
                    } else {
                        ptelay.setVisibility(View.GONE);
                    }
                    break;
                case R.id.grecb:
                    if (isChecked) {
                        grelay.setVisibility(View.VISIBLE);
                    } else {
                        grelay.setVisibility(View.GONE);
                    }
                    break;
                case R.id.gmatcb:
                    if (isChecked) {
                        gmatlay.setVisibility(View.VISIBLE);
                    } else {
                        gmatlay.setVisibility(View.GONE);
                    }
                    break;
                case R.id.satcb:
                    if (isChecked) {
                        satlay.setVisibility(View.VISIBLE);
                    } else {
                        satlay.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };
    /**
     * Keeps exactly one English row selected: the tapped position is stored, every other row is
     * cleared, and the list is then refreshed.
     */
    EnglishScoreAdapter.onClick englishlistner = new EnglishScoreAdapter.onClick() {
        @Override
        public void onClick(int pos) {
            selectedenglishpos = pos;
            for (int i = 0; i < englishScoresarray.size(); i++) {
                if (i == pos) {
                    englishScoresarray.get(i).setSelected(true);
                } else {
                    englishScoresarray.get(i).setSelected(false);
                }
            }
            englishScoreAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Parses a score and returns 0 for empty or non-numeric text, so the range checks treat such
     * input as 0.
     */
    public double parseD(String s) {
        double value = 0;
        try {
            value = Double.parseDouble(s);
        } catch (Exception e) {
            return value;
        }
        return value;
    }

    /**
     * Empties every GRE field, date included, when the exam is unticked. Setting empty text does
     * not run deselectall, since afterTextChanged acts only on non-empty text.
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
     * Empties all nine GMAT fields so that untick leaves no values behind for validate to save.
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
     * Empties the SAT date and all five score fields, for the same reason as clearGre.
     */
    public void clearSat() {
        sat_date.setText("");
        sat_rawscore.setText("");
        sat_mathscore.setText("");
        sat_readingscore.setText("");
        sat_languagescore.setText("");
        sat_writingscore.setText("");
    }


}
