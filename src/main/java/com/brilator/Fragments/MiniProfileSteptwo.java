/*
 * Second step of a mini-profile form, collecting a level of education, a course type, a year of
 * admission and an area of study, each kept in a field that its widget's listener updates. The
 * education radio buttons and the course-type spinner are filled from two server requests, the
 * year spinner is built from the current year, and the area suggestions come from the local
 * Areastudy table. onActivityCreated fixes the order: when editing, restore saved values first,
 * then attach adapters, then fetch the remote lists, then load local areas. validate checks the
 * fields in a fixed order, writes them to MiniProfilePrefence, and then either pushes the profile
 * to the server or asks the host activity to advance.
 */
package com.brilator.Fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.brilator.Activities.MiniProfileActivity;
import com.brilator.Adapters.CourseTypeAdapter;
import com.brilator.Models.CourseModel;
import com.brilator.Models.HighereducationBean;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.MiniProfilePrefence;
import com.brilator.Utils.UpdateMiniProfile;
import com.brilator.async.ServerConnector;
import com.brilator.db.DbManager;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget references and selection state shared by the listeners, the server callbacks and
 * validate; the selection fields are declared further down, next to the methods that use them.
 */
public class MiniProfileSteptwo extends Fragment implements View.OnClickListener {
    RelativeLayout next, save_rl;
    LinearLayout educationlay, studyLevelInterested_ll, courseType_ll, interestedYear_ll, areaOfStudy_ll;
    /**
     * Receives onChange(2) when Next passes validation; when it is null the step stays put after
     * saving.
     */
    MiniProfileActivity.onChange listner;
    Spinner interestedyear, coursetype;
    /**
     * Replaced on each successful education response; a radio button's id is its index here, which
     * is how the checked listener finds the degree.
     */
    ArrayList<HighereducationBean> educations = new ArrayList<>();
    CourseTypeAdapter adapter;
    /**
     * Index 0 is always the placeholder row with id "0", so a spinner position is also an index
     * into this list.
     */
    ArrayList<CourseModel> course_types = new ArrayList<>();
    ArrayList<CourseModel> all_area_of_study = new ArrayList<>();
    /**
     * Filled in step with areaofstudy, so the same index gives an area's id and its name.
     */
    ArrayList<String> Parallelcourse_typesId = new ArrayList<>();
    ArrayList<String> areaofstudy = new ArrayList<>();
    ArrayAdapter<String> adp;
    AutoCompleteTextView mt;
    /**
     * Length of the area text before each edit, compared after the edit to detect a deletion.
     */
    int lengthBefore = 0;

    /**
     * Must be called before onActivityCreated, because isEdit decides whether saved values are
     * restored and preselected.
     */
    public void setListner(MiniProfileActivity.onChange listner, boolean isEdit) {
        this.listner = listner;
        this.isEdit = isEdit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.miniprofilesteptwo, container, false);
        init(v);
        return v;
    }

    private void init(View view) {
        next = view.findViewById(R.id.next);
        next.setOnClickListener(this);


        save_rl = view.findViewById(R.id.save_rl);
        save_rl.setOnClickListener(this);
        // Save is shown only once the mini profile has been completed; it stores this step and
        // updates the profile without moving on.
        save_rl.setVisibility(AppPreferences.getIsMiniProfileComplete(getContext()) ? View.VISIBLE : View.GONE);

        educationlay = view.findViewById(R.id.educationlay);
        interestedyear = view.findViewById(R.id.interestedyear);
        studyLevelInterested_ll = view.findViewById(R.id.studyLevelInterested_ll);
        courseType_ll = view.findViewById(R.id.courseType_ll);
        interestedYear_ll = view.findViewById(R.id.interestedYear_ll);
        areaOfStudy_ll = view.findViewById(R.id.areaOfStudy_ll);

        coursetype = view.findViewById(R.id.coursetype);
        // setcourseadapter later replaces this listener with one that behaves the same, so both
        // map position 0 to no selection.
        coursetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                try {
                    // An empty string is what validate reads as "no course type chosen".
                    if (position == 0) {
                        selected_coursetype = "";
                    } else {
                        if (course_types.size() > 0)
                            selected_coursetype = course_types.get(position).getId();
                        selected_coursetype = course_types.get(position).getId();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        mt = view.findViewById(R.id.areaofstudy);
        mt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error marker as soon as any text is present.
                if (s.toString().length() > 0) {
                    mt.setError(null);
                }
            }
        });
        // The dropdown is closed at once and again after 100 ms, and the chosen name is then
        // turned into its id through the database.
        mt.setOnItemClickListener((parent, view1, position, id) -> {
            mt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mt.dismissDropDown();
                }
            }, 100);
            mt.dismissDropDown();
            String text = adp.getItem(position).toString();

            // Picking from the list keeps only one area, replacing any that were restored from
            // earlier saves.
            if (selectedcategory.size() > 0)
                selectedcategory.clear();
            selectedcategory.add(getAreaIdFromName(text));
        });
        // Deleting text invalidates the area picked from the dropdown
        mt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lengthBefore = s.length();
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any shrink clears the picked ids, so "Arts" edited to "Art" (4 to 3 characters)
                // must be chosen from the list again before validate accepts it; typing more
                // leaves the ids alone.
                if (s.length() < lengthBefore)
                    selectedcategory.clear();
            }

            public void afterTextChanged(Editable e) {
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restoring first sets selectedyear before yearadapter matches it, and sets
        // selected_coursetype and selected_education before the server callbacks use them to
        // preselect.
        if (isEdit) {
            setPreviousData();
        }
        setcourseadapter();
        yearadapter();

        // Both remote lists are fetched only when online; the area suggestions come from the local
        // database either way.
        if (AppUtils.isConnectingToInternet(getActivity())) {
            GetEducation();
            GetCourseType();
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }

        getAreaOFStudy("");
    }

    /**
     * Copies the four stored values into the fields; areas are stored as a JSON array of ids, and
     * every id is put in selectedcategory so a restored profile passes validation without
     * re-picking.
     */
    public void setPreviousData() {
        String interested_education = MiniProfilePrefence.getInterestedEducation(getActivity());
        String course_type = MiniProfilePrefence.getselected_coursetype(getActivity());
        String selectedyear = MiniProfilePrefence.getselectedyear(getActivity());
        String selected_areaofstudy = MiniProfilePrefence.getselected_areaofstudy(getActivity());

        Log.e("Profile", interested_education + " : " + course_type + " : " + selectedyear + " : " + selected_areaofstudy);

        this.selectedyear = selectedyear;
        selected_coursetype = course_type;
        this.selected_areaofstudy = selected_areaofstudy;

        // Integer.valueOf throws on an empty or non-numeric value; the exception is caught and
        // selected_education keeps its previous value, -1 unless something was picked.
        try {
            this.selected_education = Integer.valueOf(interested_education);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String areaofstudyName = "";
        try {
            JSONArray studyarray = new JSONArray(selected_areaofstudy);
            for (int i = 0; i < studyarray.length(); i++) {
                // Each id costs one database lookup, and its name is appended to the text shown in
                // the area field.
                areaofstudyName = areaofstudyName + getAreaNameFromId("" + studyarray.getInt(i));

                previousArea.add("" + studyarray.getInt(i));
                selectedcategory.add("" + studyarray.getInt(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Drops a leading comma so the shown text doesn't start with a separator.
        if (areaofstudyName.startsWith(",")) {
            areaofstudyName = areaofstudyName.substring(1, areaofstudyName.length());
        }
        // Setting this text runs both text watchers; the longer text is not a deletion, so the ids
        // just restored are kept.
        mt.setText(areaofstudyName);
    }

    /**
     * Wraps the shared course_types list; it runs once when the list may still be empty and again
     * after the server reply refills it, so the spinner always shows the current list.
     */
    private void setcourseadapter() {
        if (getActivity() != null) {
            adapter = new CourseTypeAdapter(getActivity(), R.layout.spinner_rows, course_types, getResources());
            coursetype.setAdapter(adapter);
            coursetype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                    try {
                        // Position 0 is the placeholder and clears the choice; any other position
                        // indexes course_types directly.
                        if (position > 0) {
                            selected_coursetype = course_types.get(position).getId();
                        } else {
                            selected_coursetype = "";
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Linear search for the saved course-type id, ignoring case; for example, a saved id at index
     * 3 gives 3, and an id that is absent gives 0, the placeholder row.
     */
    public int FindPos1() {
        int posi = 0;
        for (int i = 0; i < course_types.size(); i++) {
            if ((course_types.get(i).getId()).equalsIgnoreCase(selected_coursetype)) {
                posi = i;
                break;
            }
        }
        return posi;
    }

    String selectedyear = "", selected_coursetype = "";

    /**
     * Builds a prompt row followed by four years starting with the current one; if the year is Y,
     * the rows are the prompt, Y, Y+1, Y+2 and Y+3.
     */
    private void yearadapter() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String[] years = new String[5];
        years[0] = "Interested Year Of Admission";
        for (int j = 1; j < 5; j++) {
            years[j] = (j - 1 + year) + "";
        }
        ArrayAdapter<String> adapete = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, years);
        adapete.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        interestedyear.setAdapter(adapete);

        interestedyear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // Reset first, so that choosing the prompt row clears any earlier year.
                selectedyear = "";
                if (position > 0) {
                    selectedyear = (String) parent.getItemAtPosition(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A saved year is reselected only if it still falls within the four-year window; otherwise
        // the spinner stays on the prompt row, and the prompt row leaves selectedyear empty.
        if (isEdit) {
            if (selectedyear.equalsIgnoreCase(years[1])) {
                interestedyear.setSelection(1);
            } else if (selectedyear.equalsIgnoreCase(years[2])) {
                interestedyear.setSelection(2);
            } else if (selectedyear.equalsIgnoreCase(years[3])) {
                interestedyear.setSelection(3);
            } else if (selectedyear.equalsIgnoreCase(years[4])) {
                interestedyear.setSelection(4);
            }
        }
    }

    /**
     * Inflates a radio group and adds one button per degree, with the button id set to the index
     * so the checked listener can map back; each call appends another group to educationlay.
     */
    private void setEducationdata() {
        try {
            if (getContext() != null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.highereducation, null);
                RadioGroup education = v.findViewById(R.id.education);
                for (int i = 0; i < educations.size(); i++) {
                    AppCompatRadioButton btn = new AppCompatRadioButton(getActivity());
                    btn.setId(i);
                    btn.setText(educations.get(i).getName());
                    // selected_education is an int, so it is turned into a string to compare with
                    // the server's string id.
                    if (isEdit && educations.get(i).getId().equalsIgnoreCase(selected_education + ""))
                        btn.setChecked(true);
                    else
                        btn.setChecked(false);
                    AppUtils.setbuttoncolor(getActivity(), btn);
                    education.addView(btn);
                }
                // checkedId is the index assigned above; a non-numeric degree id is caught and
                // leaves the previous selection in place.
                education.setOnCheckedChangeListener((group, checkedId) -> {
                    try {
                        selected_education = Integer.valueOf((educations.get(checkedId).getId()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                educationlay.addView(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The rows of a 200 answer replace educations; setEducationdata runs even when the code is not
     * 200 or parsing fails.
     */
    private void GetEducation() {
        // The listener runs with the raw response text; a malformed body is caught, and the radio
        // buttons are still built from whatever educations holds.
        ServerConnector connector = new ServerConnector("");
        connector.setDataDowmloadListner(output -> {
            AppLogger.logD("Mini1", "Education response " + output);
            try {
                JSONObject object = new JSONObject(output);
                // getInt throws when "Code" is missing, which falls through to the catch with
                // educations left unchanged.
                int Code = object.getInt("Code");
                if (Code == 200) {
                    JSONObject payload = object.getJSONObject("Payload");
                    JSONArray degree = payload.getJSONArray("degree");
                    educations.clear();
                    for (int i = 0; i < degree.length(); i++) {
                        String id = degree.getJSONObject(i).getString("id");
                        String degree_name = degree.getJSONObject(i).getString("name");
                        HighereducationBean bean = new HighereducationBean();
                        bean.setId(id);
                        bean.setName(degree_name);
                        educations.add(bean);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            setEducationdata();
        });
        connector.execute(AppUtils.Educations);
    }

    /**
     * GET request for course types; the list is reset to only the placeholder before parsing, so a
     * failed or non-200 reply still leaves a usable prompt row.
     */
    private void GetCourseType() {
        ServerConnector connector = new ServerConnector("");
        connector.setIsget(true);
        connector.setDataDowmloadListner(output -> {
            try {
                course_types.clear();
                CourseModel model;
                model = new CourseModel();
                model.setId("0");
                model.setName("Select Course Type");
                course_types.add(model);
                JSONObject object = new JSONObject(output);
                int Code = object.getInt("Code");
                if (Code == 200) {
                    JSONObject payload = object.getJSONObject("Payload");
                    JSONArray courses_type = payload.getJSONArray("courses_type");
                    for (int i = 0; i < courses_type.length(); i++) {
                        String id = courses_type.getJSONObject(i).getString("id");
                        String name = courses_type.getJSONObject(i).getString("name");
                        model = new CourseModel();
                        model.setId(id);
                        model.setName(name);
                        course_types.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The spinner is re-bound to the refilled list before any preselection.
            setcourseadapter();
            if (isEdit) {
                // The selection is posted so it is applied after the spinner has taken up the new
                // adapter; FindPos1 then maps the restored id to its row.
                coursetype.post(() -> {
                    coursetype.setSelection(FindPos1());
                });
            }
        });
        connector.execute(AppUtils.COURSE_TYPE);
    }

    /**
     * Reads every Areastudy row into the parallel name and id lists and feeds the names to the
     * autocomplete; the cursor and the database are released in finally, even after an error.
     */
    private void getAreaOFStudy(String filter) {
        Cursor cursor = null;
        try {
            DbManager.getInstance().openDatabase();
            cursor = DbManager.getInstance().getDetails("Select * from Areastudy");
            // The name and id lists are cleared first, so a repeat load doesn't duplicate
            // suggestions.
            areaofstudy.clear();
            Parallelcourse_typesId.clear();
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String id = cursor.getString(cursor.getColumnIndex("id"));
                CourseModel model = new CourseModel();
                model.setId(id);
                model.setName(name);
                all_area_of_study.add(model);
                Parallelcourse_typesId.add(id);
                areaofstudy.add(name);
            }
            setstudyadapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DbManager.getInstance().closeDatabase();
        }
    }

    /**
     * Looks up one area's name by id and returns "" when there is no row or the query fails; the
     * database is opened and closed around each call.
     */
    private String getAreaNameFromId(String value) {
        Cursor cursor = null;
        String name = "";
        try {
            DbManager.getInstance().openDatabase();
            String sql = "Select * from Areastudy where id = " + value;
            cursor = DbManager.getInstance().getDetails(sql);
            if (cursor != null && cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DbManager.getInstance().closeDatabase();
        }
        return name;
    }

    /**
     * Reverse lookup from a displayed name to its id, returning "" when nothing matches or the
     * query fails.
     */
    private String getAreaIdFromName(String value) {
        Cursor cursor = null;
        String id = "";
        try {
            DbManager.getInstance().openDatabase();
            // Escape single quotes so the name can't break out of the SQL literal
            String sql = "Select * from Areastudy where name = '" + String.valueOf(value).replace("'", "''") + "'";
            cursor = DbManager.getInstance().getDetails(sql);
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getString(cursor.getColumnIndex("id"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DbManager.getInstance().closeDatabase();
        }
        return id;
    }

    /**
     * Area ids that will be saved; validate refuses an empty list and writes the contents as a
     * JSON array.
     */
    ArrayList<String> selectedcategory = new ArrayList<>();

    /**
     * A threshold of 1 shows suggestions after the first character typed.
     */
    private void setstudyadapter() {
        adp = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, areaofstudy);
        mt.setThreshold(1);
        mt.setAdapter(adp);
        adp.notifyDataSetChanged();
    }

    /**
     * Holds the raw text of the area field at validation time; only the ids in selectedcategory
     * are stored.
     */
    String selected_areaofstudy = "";

    @Override
    public void onClick(View view) {
        // Both buttons validate and store this step; Save then updates the server, and Next moves
        // to the following step.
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
     * -1 means no level chosen; validate rejects both -1 and 0.
     */
    int selected_education = -1;

    /**
     * Checks the level, course type, year, area text and area ids in that order; the first failure
     * shows a toast, focuses its row and returns without saving anything.
     */
    private void validate(boolean isSaveOlyStepOne) {
        selected_areaofstudy = mt.getText().toString();
        if (selected_education != -1 && selected_education != 0) {
            if (selected_coursetype.equals("")) {
                AppUtils.toast(getActivity(), "Select Course Type");
                AppUtils.requestFocus(courseType_ll);
                return;
            }
            if (selectedyear.equals("")) {
                AppUtils.toast(getActivity(), "Select Interested Year Of Admission");
                AppUtils.requestFocus(interestedYear_ll);
                return;
            }
            if (selected_areaofstudy.equals("")) {
                AppUtils.toast(getActivity(), "Select area of study");
                AppUtils.requestFocus(areaOfStudy_ll);
                return;
            }
            if (selectedcategory.size() == 0) {
                AppUtils.toast(getActivity(), "Select valid area of study");
                AppUtils.requestFocus(areaOfStudy_ll);
                return;
            }

            // The ids are written as strings, for example ["4"], which setPreviousData later reads
            // back with getInt.
            JSONArray studyarray = new JSONArray();
            for (String s : selectedcategory) {
                studyarray.put(s);
            }
            MiniProfilePrefence.setInterestedEducation(getActivity(), String.valueOf(selected_education));
            MiniProfilePrefence.setselected_coursetype(getActivity(), selected_coursetype);
            MiniProfilePrefence.setselectedyear(getActivity(), selectedyear);
            MiniProfilePrefence.setselected_areaofstudy(getActivity(), studyarray.toString());

            // true comes from the Save button: the profile is sent at once instead of advancing to
            // the next step.
            if (isSaveOlyStepOne) {
                new UpdateMiniProfile(getActivity()).update();
            } else {
                if (listner != null) {
                    listner.onChange(2);
                }
            }
        } else {
            AppUtils.toast(getActivity(), "Select level of education");
            AppUtils.requestFocus(studyLevelInterested_ll);
        }
    }

    /**
     * Set only through setListner; when true, saved values are restored and preselected.
     */
    private boolean isEdit = false;
    /**
     * Collects the ids restored by setPreviousData.
     */
    private ArrayList<String> previousArea = new ArrayList<>();
}
