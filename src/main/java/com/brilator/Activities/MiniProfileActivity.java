/*
 * Loads the signed-in user's mini profile from the server and writes each field into
 * MiniProfilePrefence, then builds a step-by-step pager of form pages. Control runs onCreate, then
 * init, then getProfileData, whose network callback parses the payload, stores it and only then
 * calls setUpviewPagerAsia. Until that callback succeeds, viewpager is null, so back handling and
 * page selection must cope with no pager. Pages move only through the onChange callback, the back
 * key or the toolbar arrow; each page change recolours the step indicators and retitles the
 * toolbar.
 */
package com.brilator.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.brilator.Adapters.MiniProfileAdapter;
import com.brilator.Adapters.asia.AsiaMiniProfileAdapter;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.CustomViewPager;
import com.brilator.Utils.MiniProfilePrefence;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Four-step adapter, created only by setUpviewPager; the flow driven from init builds the Asia
     * adapter instead.
     */
    MiniProfileAdapter miniProfileAdapter;
    AsiaMiniProfileAdapter asiaMiniProfileAdapter;
    CustomViewPager viewpager;
    Toolbar toolbar;
    /**
     * Step indicator tiles. They are appended to rl in page order so that index i in rl is the
     * tile for page i.
     */
    RelativeLayout rl1, rl2, rl3, rl4;
    ArrayList<RelativeLayout> rl = new ArrayList<>();
    private View line1, line2, line3;
    /**
     * Connector lines between tiles: hLines entry i joins rl entries i and i+1, so hLines must
     * hold exactly one fewer view than rl for settabselection to index it.
     */
    ArrayList<View> hLines = new ArrayList<View>();
    LinearLayout activity_mini_profile;
    /**
     * Handed to both adapters so the pages can jump the pager to a given position; setCurrentItem
     * then fires onPageSelected, which updates tiles and title.
     */
    onChange listner = new onChange() {
        @Override
        public void onChange(int pos) {
            viewpager.setCurrentItem(pos);
        }
    };

    /**
     * Passed unchanged into the adapter constructor when the pager is built.
     */
    private boolean isEdit = false;


    /**
     * Works only for an Activity context; any other Context fails the cast, and the exception is
     * caught and printed, leaving the keyboard open.
     */
    public static void hideKeyboard(Context context) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(
                    INPUT_METHOD_SERVICE);
            View currentFocusedView = ((Activity) context).getCurrentFocus();
            if (currentFocusedView != null) {
                inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout must contain toolbar, viewpager, rl1, rl2 and line1, because
        // setUpviewPagerAsia looks them up by id.
        setContentView(R.layout.activity_mini_profile_asia);
        init();
    }

    private void init() {
        if (getIntent().getExtras() != null) {

            isEdit = getIntent().getBooleanExtra("isEdit", false);
        }
        // The arrow listener set just below is replaced later in this method, so its finish call
        // never takes effect.
        toolbar = findViewById(R.id.toolbar);
        activity_mini_profile = findViewById(R.id.activity_mini_profile);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Initial title; onPageSelected later rewrites it as position plus one, so page 0 reads
        // Step-1.
        getSupportActionBar().setTitle("Step-1");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        // The pager is built only inside the network callback, so when offline no pages appear and
        // back presses simply close the screen.
        if (AppUtils.isConnectingToInternet(MiniProfileActivity.this)) {
            // Online loads always go in with isEdit true, whatever the intent extra held.
            isEdit = true;
            getProfileData();
        } else {
            AppUtils.toast(MiniProfileActivity.this, "No internet connection");
        }

        // Replaces the listener set above, so the toolbar arrow steps back one page through onback
        // instead of finishing at once.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onback();
            }
        });
    }

    /**
     * Four-step variant: wires rl1 to rl4 and line1 to line3, giving rl four entries and hLines
     * three.
     */
    public void setUpviewPager() {
        miniProfileAdapter = new MiniProfileAdapter(getSupportFragmentManager(), listner, isEdit);

        viewpager = (CustomViewPager) findViewById(R.id.viewpager);
        // Swiping is turned off, so the user can change pages only through the onChange callback,
        // the back key or the toolbar arrow.
        viewpager.setPagingEnabled(false);

        viewpager.setAdapter(miniProfileAdapter);
        // Retains up to four pages on either side of the current one, so every page of this pager
        // keeps its fragment and entered values while off screen.
        viewpager.setOffscreenPageLimit(4);

        // The same page-change handling as the Asia variant: recolour tiles, retitle as
        // Step-(position+1) and close the keyboard.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                settabselection(position);
                getSupportActionBar().setTitle("Step-" + String.valueOf(position + 1));
                hideKeyboard(MiniProfileActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Tiles use this activity as click listener, whose onClick is empty, so tapping a tile
        // does not change pages.
        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl1.setOnClickListener(this);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setOnClickListener(this);
        rl3 = (RelativeLayout) findViewById(R.id.rl3);
        rl3.setOnClickListener(this);
        rl4 = (RelativeLayout) findViewById(R.id.rl4);
        rl4.setOnClickListener(this);

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        line3 = findViewById(R.id.line3);

        hLines.add(line1);
        hLines.add(line2);
        hLines.add(line3);

        rl.add(rl1);
        rl.add(rl2);
        rl.add(rl3);
        rl.add(rl4);
    }

    /**
     * Two-step variant used after a successful load: two tiles and one connector line.
     */
    public void setUpviewPagerAsia() {
        asiaMiniProfileAdapter = new AsiaMiniProfileAdapter(getSupportFragmentManager(), listner, isEdit);

        viewpager = (CustomViewPager) findViewById(R.id.viewpager);
        viewpager.setPagingEnabled(false);

        viewpager.setAdapter(asiaMiniProfileAdapter);
        // A limit of 2 retains the neighbouring pages on both sides, which is enough to keep both
        // pages alive.
        viewpager.setOffscreenPageLimit(2);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                settabselection(position);
                getSupportActionBar().setTitle("Step-" + String.valueOf(position + 1));
                hideKeyboard(MiniProfileActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        rl1 = (RelativeLayout) findViewById(R.id.rl1);
        rl1.setOnClickListener(this);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rl2.setOnClickListener(this);

        line1 = findViewById(R.id.line1);

        // Appends rather than replaces, so the list contents depend on how many times a setup
        // method runs.
        hLines.add(line1);

        rl.add(rl1);
        rl.add(rl2);
    }

    /**
     * Steps back one page when possible, otherwise leaves the screen. Example: on page 1 it moves
     * to page 0; on page 0 it closes the activity.
     */
    private void onback() {
        try {
            if (viewpager != null) {
                int pos = viewpager.getCurrentItem();
                if (pos != 0) {
                    int prev = pos - 1;
                    viewpager.setCurrentItem(prev);
                } else {
                    // Calls the superclass directly, because this class's own onBackPressed calls
                    // onback and would loop.
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        onback();
    }

    /**
     * Colours every tile up to pos as selected and the rest as unselected; connector st-1 takes
     * #4DB748 when tile st is reached, #112445 otherwise. Example with two tiles and pos 0: tile 0
     * selected, tile 1 unselected, line1 #112445; with pos 1 both tiles are selected and line1 is
     * #4DB748.
     */
    private void settabselection(int pos) {
        for (int st = 0; st < rl.size(); st++) {
            if (st <= pos) {
                if (rl.get(st) != null) {
                    rl.get(st).setBackgroundResource(R.drawable.tab_idicator_selected);
                }
                if (st > 0) {
                    hLines.get(st - 1).setBackgroundColor(Color.parseColor("#4DB748"));
                }
            } else {
                if (rl.get(st) != null) {
                    rl.get(st).setBackgroundResource(R.drawable.tabindicator_unselected);
                }
                if (st > 0) {
                    hLines.get(st - 1).setBackgroundColor(Color.parseColor("#112445"));
                }
            }
        }
        // Requires viewpager to be set, which holds because this runs only from onPageSelected on
        // an existing pager.
        viewpager.setCurrentItem(pos, true);

    }


    /**
     * Required by View.OnClickListener; tile taps land here and are ignored.
     */
    @Override
    public void onClick(View view) {

    }


    /**
     * Single-method callback the adapters receive to request a page position.
     */
    public interface onChange {
        void onChange(int pos);
    }

    /**
     * Shows a blocking progress dialog, posts the user and agent ids to the mini profile endpoint,
     * and on a 200 code stores each field then builds the pager.
     */
    private void getProfileData() {
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Please wait...");
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        String params = "";
        try {

            // Form-encoded body such as user_id=12&<agent key>=34, with each value URL-encoded as
            // UTF-8. If building throws, params stays empty and the request still goes out.
            params = "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") + "&" +
                    AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(params);
        // The listener has to be set before execute at the end of this method, since the response
        // is delivered through it.
        serverConnector.setDataDowmloadListner(new ServerConnector.DataDownloadListner() {
            @Override
            public void onsuccess(String response) {
                L.e("Mini Pro file" + response);
                // Dismissed before parsing, so the dialog closes even when the JSON below fails to
                // parse.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    JSONObject jsonStatus = new JSONObject(response);
                    int Code = jsonStatus.getInt("Code");
                    if (Code == 200) {
                        // Defaults used when a key is absent, so preferences receive "[]" or "{}"
                        // instead of nothing; for example a missing interested_category_id is
                        // stored as [].
                        JSONArray interestedcountry = new JSONArray();
                        JSONObject englishexamlevel = new JSONObject();
                        JSONArray interested_category_id = new JSONArray();
                        JSONArray interested_category_id_option2 = new JSONArray();
                        JSONArray qualifiedexams = new JSONArray();
                        JSONArray qualifiedexamsscore = new JSONArray();
                        boolean validScores = false;
                        JSONObject jsonPayLoad = jsonStatus.getJSONObject("Payload");
                        // These getString calls throw if a key is missing; control then jumps to
                        // the outer catch, so nothing is stored and no pager is built.
                        String education_status = jsonPayLoad.getString("education_status");
                        String higher_education_name = jsonPayLoad.getString("higher_education_name");
                        String institution_name = jsonPayLoad.getString("institution_name");
                        String highest_education_level_id = jsonPayLoad.getString("highest_education_level_id");
                        String last_education_country_id = jsonPayLoad.getString("last_education_country_id");
                        String grading_system_id = jsonPayLoad.getString("grading_system_id");
                        String sub_grading_system_id = jsonPayLoad.getString("sub_grading_system_id");
                        String apply_education_level_id = jsonPayLoad.getString("apply_education_level_id");
                        String apply_course_type_id = jsonPayLoad.getString("apply_course_type_id");
                        String interested_year = jsonPayLoad.getString("interested_year");
                        // Budget keys are optional and are stored as an empty string when absent.
                        String budget_id = "";
                        if (jsonPayLoad.has("budget_id")) {
                            budget_id = jsonPayLoad.getString("budget_id");
                        }
                        String inrbudget_id = "";
                        if (jsonPayLoad.has("inr_budget_id")) {
                            inrbudget_id = jsonPayLoad.getString("inr_budget_id");
                        }

                        
                        // Reduces the array of objects to their ids; for example
                        // [{"id":"5"},{"id":"9"}] becomes ["5","9"].
                        if(jsonPayLoad.has("interested_country")) {
                            ArrayList<String> interested_country = new ArrayList<>();
                            JSONArray jsonArray = jsonPayLoad.getJSONArray("interested_country");
                            for (int st = 0; st < jsonArray.length(); st++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(st);
                                String id=jsonObject1.getString("id");
                                interested_country.add(id);

                            }
                            for (String id:interested_country) {
                                interestedcountry.put(id);
                            }

                        }

                        // Copies only the IELTS and TOEFLIBT entries; if the object is present but
                        // lacks either, the whole load aborts.
                        if (jsonPayLoad.has("english_exam_level")) {
                            JSONObject jsonObject = jsonPayLoad.getJSONObject("english_exam_level");
                            englishexamlevel.accumulate("IELTS", jsonObject.getString("IELTS"));
                            englishexamlevel.accumulate("TOEFLIBT", jsonObject.getString("TOEFLIBT"));
                        }

                        // Fills two arrays in the same order: exam ids alone and exam_id/score_id
                        // pairs. For example one entry {exam_id 3, score_id 7} gives ["3"] and
                        // [{"exam_id":"3","score_id":"7"}].
                        if (jsonPayLoad.has("qualified_exams")) {
                            JSONArray jsonArray = jsonPayLoad.getJSONArray("qualified_exams");
                            for (int st = 0; st < jsonArray.length(); st++) {
                                JSONObject expscore = jsonArray.getJSONObject(st);
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.accumulate("exam_id", expscore.getString("exam_id"));
                                jsonObject.accumulate("score_id", expscore.getString("score_id"));
                                qualifiedexamsscore.put(jsonObject);
                                qualifiedexams.put(expscore.getString("exam_id"));

                            }
                        }

                        if (jsonPayLoad.has("interested_category_id")) {
                            interested_category_id = jsonPayLoad.getJSONArray("interested_category_id");
                        }
                        if (jsonPayLoad.has("interested_category_id_option2")) {
                            interested_category_id_option2 = jsonPayLoad.getJSONArray("interested_category_id_option2");
                        }

                        // Read in its own try so a missing or non-boolean valid_scores leaves
                        // false rather than aborting the load.
                        try {
                            validScores = jsonPayLoad.getBoolean("valid_scores");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // All fields are written before setUpviewPagerAsia runs, so the
                        // preferences are already in place when the pages are created.
                        MiniProfilePrefence.seteducation_status(MiniProfileActivity.this, education_status);
                        MiniProfilePrefence.setstr_coursename(MiniProfileActivity.this, higher_education_name);
                        MiniProfilePrefence.setstr_institutename(MiniProfileActivity.this, institution_name);
                        MiniProfilePrefence.setselected_education(MiniProfileActivity.this, highest_education_level_id);
                        MiniProfilePrefence.setstr_country(MiniProfileActivity.this, last_education_country_id);
                        MiniProfilePrefence.setselected_grade(MiniProfileActivity.this, grading_system_id);
                        MiniProfilePrefence.setselected_subgrade(MiniProfileActivity.this, sub_grading_system_id);
                        MiniProfilePrefence.setInterestedEducation(MiniProfileActivity.this, apply_education_level_id);
                        MiniProfilePrefence.setselected_coursetype(MiniProfileActivity.this, apply_course_type_id);
                        MiniProfilePrefence.setselectedyear(MiniProfileActivity.this, interested_year);
                        MiniProfilePrefence.setselected_areaofstudy(MiniProfileActivity.this, interested_category_id.toString());
                        MiniProfilePrefence.setselected_areaofstudyOption2(MiniProfileActivity.this, interested_category_id_option2.toString());
                        MiniProfilePrefence.setenglish_exam_leveles(MiniProfileActivity.this, englishexamlevel.toString());
                        MiniProfilePrefence.setqualified_exams(MiniProfileActivity.this, qualifiedexams.toString());
                        MiniProfilePrefence.setqualified_exam_scores(MiniProfileActivity.this, qualifiedexamsscore.toString());
                        // Stored as an empty string when any exam key is missing, since setScores
                        // returns "" on failure.
                        MiniProfilePrefence.setScores(MiniProfileActivity.this, setScores(jsonPayLoad));
                        MiniProfilePrefence.setValidScoreStatus(MiniProfileActivity.this, validScores);
                        // The same flag is kept both as a boolean and as the text "true" or
                        // "false".
                        MiniProfilePrefence.setvalid_scores(MiniProfileActivity.this, String.valueOf(validScores));
                        MiniProfilePrefence.setselected_budget(MiniProfileActivity.this, budget_id);
                        MiniProfilePrefence.setselected_inr_budget(MiniProfileActivity.this, inrbudget_id);
                        MiniProfilePrefence.setselected_interested_countrys(MiniProfileActivity.this,interestedcountry.toString());
                        // The whole payload is also stored as raw JSON text.
                        MiniProfilePrefence.setUserMiniData(MiniProfileActivity.this, jsonPayLoad.toString());


                        setUpviewPagerAsia();


                    } else {
                        // A non-200 code shows the server Message and builds no pager; a missing
                        // Message throws into the catch below.
                        String Message = jsonStatus.getString("Message");
                        AppUtils.toast(MiniProfileActivity.this, Message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        serverConnector.execute(AppUtils.getMiniprofile);
    }

    /**
     * Method used to get scores
     * */
    public String setScores(JSONObject jsonPayLoad) {
        // Builds {"gre":{...},"gmat":{...},"sat":{...}}, copying payload values under the str_ key
        // names. Every key is read with getString, so a single missing one discards the whole
        // result and "" is returned.
        try {
            JSONObject jsonObjectMain = new JSONObject();

            JSONObject jsonObjectGre = new JSONObject();
            // accumulate on a new object acts as a plain put for the first value of each key.
            jsonObjectGre.accumulate("str_gre_date", jsonPayLoad.getString("gre_exam_date"));
            jsonObjectGre.accumulate("str_gre_verbal", jsonPayLoad.getString("gre_verbal_score"));
            jsonObjectGre.accumulate("str_gre_verbal_percent", jsonPayLoad.getString("gre_verbal"));

            jsonObjectGre.accumulate("str_gre_quantative", jsonPayLoad.getString("gre_quantitative_score"));
            jsonObjectGre.accumulate("str_gre_quantative_percentage", jsonPayLoad.getString("gre_quantitative"));

            jsonObjectGre.accumulate("str_gre_analytical", jsonPayLoad.getString("gre_analytical_writing_score"));
            jsonObjectGre.accumulate("str_gre_analytical_percent", jsonPayLoad.getString("gre_analytical_writing"));

            jsonObjectMain.accumulate("gre", jsonObjectGre);

            JSONObject jsonObjectGmat = new JSONObject();

            jsonObjectGmat.accumulate("str_gmat_date", jsonPayLoad.getString("gmat_exam_date"));
            jsonObjectGmat.accumulate("str_gmat_verbal", jsonPayLoad.getString("gmat_verbal_score"));
            jsonObjectGmat.accumulate("str_gmat_verbal_percent", jsonPayLoad.getString("gmat_verbal"));

            jsonObjectGmat.accumulate("str_gmat_quantative", jsonPayLoad.getString("gmat_quantitative_score"));
            jsonObjectGmat.accumulate("str_gmat_quantative_percentm", jsonPayLoad.getString("gmat_quantitative"));

            jsonObjectGmat.accumulate("str_gmat_analytical", jsonPayLoad.getString("gmat_analytical_writing_score"));
            jsonObjectGmat.accumulate("str_gmat_analytical_percentage", jsonPayLoad.getString("gmat_analytical_writing"));

            jsonObjectGmat.accumulate("str_gmat_total_score", jsonPayLoad.getString("gmat_total_score"));
            jsonObjectGmat.accumulate("str_gmat_total_score_percentage", jsonPayLoad.getString("gmat_total_percentage"));

            jsonObjectMain.accumulate("gmat", jsonObjectGmat);


            JSONObject jsonObjectSat = new JSONObject();
            jsonObjectSat.accumulate("str_sat_date", jsonPayLoad.getString("sat_exam_date"));

            jsonObjectSat.accumulate("str_sat_rawscore", jsonPayLoad.getString("sat_raw_score"));
            jsonObjectSat.accumulate("str_sat_mathscore", jsonPayLoad.getString("sat_math_score"));
            jsonObjectSat.accumulate("str_sat_readingscore", jsonPayLoad.getString("sat_reading_score"));
            jsonObjectSat.accumulate("str_sat_writingscore", jsonPayLoad.getString("sat_writing_score"));
            jsonObjectSat.accumulate("str_sat_languagescore", jsonPayLoad.getString("sat_writing_language_score"));

            jsonObjectMain.accumulate("sat", jsonObjectSat);

            return jsonObjectMain.toString();

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return "";
    }


    /**
     * Hides the soft keyboard when a touch ends outside the focused EditText, after normal
     * dispatch has already run.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // Focus is read before dispatch and again after. The keyboard is hidden only if an
        // EditText had focus when the touch arrived and a view still has it after.
        boolean ret = super.dispatchTouchEvent(ev);

        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts screen coordinates into the view's parent coordinates. Example: a view with
            // left 20 sitting at screen x 100, touched at raw x 90, gives x = 90 + 20 - 100 = 10,
            // which is left of 20 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];


            // Checked only on finger lift, so a drag that starts in the field does not close the
            // keyboard midway.
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }
}
