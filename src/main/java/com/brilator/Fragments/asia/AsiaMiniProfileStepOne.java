/*
 * Collects step one of the mini profile through spinners, two text fields and a country picker
 * dialog. Each spinner is backed by a list whose row 0 is a prompt with id "", so position maps a
 * stored id to a row and selectedId maps a row back to an id, with the prompt meaning nothing
 * chosen. Countries and areas load synchronously before edit-mode answers are restored. Education
 * levels and course types arrive later from the network and restore their own selections when they
 * do. validate reads the selections back as ids and, if every required answer is present, writes
 * them to MiniProfilePrefence and notifies the listener.
 */
package com.brilator.Fragments.asia;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.brilator.Activities.MiniProfileActivity;
import com.brilator.Adapters.CourseTypeAdapter;
import com.brilator.Models.Country;
import com.brilator.Models.CourseModel;
import com.brilator.R;
import com.brilator.Utils.AppLogger;
import com.brilator.Utils.AppUtils;
import com.brilator.Utils.MiniProfilePrefence;
import com.brilator.async.ServerConnector;
import com.brilator.db.CountryManager;
import com.brilator.db.DbManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * First step of the mini profile: the student's education (status, highest level, course,
 * institution, country) and what they want to study (level, course type, year of admission, two
 * areas of study, countries). The levels come from Educations, the course types from COURSE_TYPE,
 * the areas from the local Areastudy table and the countries from CountryManager. "Next" stores
 * the answers in MiniProfilePrefence and moves to step two; in edit mode the stored answers are
 * shown first. The grading system and budgets are kept as loaded.
 */
public class AsiaMiniProfileStepOne extends Fragment implements View.OnClickListener {

    RelativeLayout next;
    RadioGroup statusRadio;
    AppCompatRadioButton statusCompleted, statusPursuing;
    Spinner highestEducation, applyEducation, courseType, interestedYear, areaOfStudy, areaOfStudy2, lastCountry;
    EditText courseName, institutionName;
    TextView interestedCountries;

    /**
     * Told onChange(1) after a successful save. It is null unless setListner was called.
     */
    MiniProfileActivity.onChange listner;
    private boolean isEdit = false;

    /**
     * These lists are the live data of their adapters and always keep the prompt at index 0, which
     * position and selectedId skip.
     */
    ArrayList<CourseModel> educations = new ArrayList<>();
    ArrayList<CourseModel> courseTypes = new ArrayList<>();
    ArrayList<CourseModel> areas = new ArrayList<>();
    ArrayList<CourseModel> countries = new ArrayList<>();
    /**
     * The prompt followed by the current year and the next three. If the year is Y, the entries
     * are Y, Y+1, Y+2 and Y+3.
     */
    ArrayList<String> years = new ArrayList<>();
    /** Ids of the countries the student would study in. */
    ArrayList<String> selectedCountries = new ArrayList<>();

    /**
     * Must be called before the view is created, because init reads isEdit to decide whether the
     * stored answers are shown.
     */
    public void setListner(MiniProfileActivity.onChange listner, boolean isEdit) {
        this.listner = listner;
        this.isEdit = isEdit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_asia_mini_profile_step_one, container, false);
        init(view);
        return view;
    }

    /**
     * Order matters here: setPreviousData maps stored ids to rows, so the country, area and year
     * lists must be filled before it runs. showCountries runs after it so the restored countries
     * are shown.
     */
    private void init(View view) {
        next = view.findViewById(R.id.next);
        next.setOnClickListener(this);
        statusRadio = view.findViewById(R.id.statusRadio);
        statusCompleted = view.findViewById(R.id.statusCompleted);
        statusPursuing = view.findViewById(R.id.statusPursuing);
        AppUtils.setbuttoncolor(getActivity(), statusCompleted);
        AppUtils.setbuttoncolor(getActivity(), statusPursuing);
        highestEducation = view.findViewById(R.id.highestEducation);
        applyEducation = view.findViewById(R.id.applyEducation);
        courseType = view.findViewById(R.id.courseType);
        interestedYear = view.findViewById(R.id.interestedYear);
        areaOfStudy = view.findViewById(R.id.areaOfStudy);
        areaOfStudy2 = view.findViewById(R.id.areaOfStudy2);
        lastCountry = view.findViewById(R.id.lastCountry);
        courseName = view.findViewById(R.id.courseName);
        institutionName = view.findViewById(R.id.institutionName);
        interestedCountries = view.findViewById(R.id.interestedCountries);
        interestedCountries.setOnClickListener(this);

        educations.add(placeholder("Select level of education"));
        courseTypes.add(placeholder("Select Course Type"));
        // Both education spinners share one list, so adding rows to it serves both.
        setSpinner(highestEducation, educations);
        setSpinner(applyEducation, educations);
        setSpinner(courseType, courseTypes);
        loadCountries();
        setSpinner(lastCountry, countries);
        loadAreas();
        setSpinner(areaOfStudy, areas);
        setSpinner(areaOfStudy2, areas);

        // The year list has no network dependency, so it is ready before edit-mode values are
        // restored.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        years.add("Interested Year Of Admission");
        for (int j = 0; j < 4; j++) {
            years.add(String.valueOf(year + j));
        }
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, years);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        interestedYear.setAdapter(yearAdapter);

        if (isEdit) {
            setPreviousData();
        }
        showCountries();

        // Offline, the education and course type spinners keep only their prompt, so validate
        // cannot get past the highest-level check.
        if (AppUtils.isConnectingToInternet(getActivity())) {
            GetEducation();
            GetCourseType();
        } else {
            AppUtils.toast(getActivity(), "No internet connection");
        }
    }

    /**
     * An empty id is what selectedId and showCountries treat as no real choice.
     */
    private CourseModel placeholder(String name) {
        CourseModel model = new CourseModel();
        model.setId("");
        model.setName(name);
        return model;
    }

    /**
     * Makes a new adapter over the same list each time. GetEducation and GetCourseType call this
     * again after their lists grow, so the spinners show the new rows.
     */
    private void setSpinner(Spinner spinner, ArrayList<CourseModel> list) {
        spinner.setAdapter(new CourseTypeAdapter(getActivity(), R.layout.spinner_rows, list, getResources()));
    }

    /** The spinner row whose id is the given one, or 0 (the prompt). */
    private int position(ArrayList<CourseModel> list, String id) {
        // Starts at 1 so the prompt never matches, and compares ignoring case. For example, with
        // rows [prompt, "4", "9"], id "9" gives 2, while "" or an unknown id gives 0.
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).getId().equalsIgnoreCase(id)) {
                return i;
            }
        }
        return 0;
    }

    private String selectedId(Spinner spinner, ArrayList<CourseModel> list) {
        int pos = spinner.getSelectedItemPosition();
        // Position 0 is the prompt, and -1 means no selection at all; both give "".
        return pos > 0 && pos < list.size() ? list.get(pos).getId() : "";
    }

    /** The first id of a stored JSON array such as ["3"], or "". */
    private String firstId(String jsonArray) {
        try {
            JSONArray array = new JSONArray(jsonArray);
            // Stored "[]" or unparsable text both give "". Only the first element is used, which
            // matches how validate stores one area per option.
            return array.length() > 0 ? array.getString(0) : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Countries keep the order CountryManager returns; the picker dialog and showCountries list
     * them in that same order.
     */
    private void loadCountries() {
        countries.add(placeholder("Select country"));
        List<Country> list = CountryManager.getCountries();
        for (Country country : list) {
            CourseModel model = new CourseModel();
            model.setId(country.getId());
            model.setName(country.getName());
            countries.add(model);
        }
    }

    private void loadAreas() {
        areas.add(placeholder("Select area of study"));
        Cursor cursor = null;
        try {
            // The database is opened for this single query. finally closes the cursor and the
            // database even after a failure, and any rows already added are kept.
            DbManager.getInstance().openDatabase();
            cursor = DbManager.getInstance().getDetails("Select * from Areastudy");
            while (cursor != null && cursor.moveToNext()) {
                CourseModel model = new CourseModel();
                // Reads the Areastudy columns named id and name.
                model.setId(cursor.getString(cursor.getColumnIndex("id")));
                model.setName(cursor.getString(cursor.getColumnIndex("name")));
                areas.add(model);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            DbManager.getInstance().closeDatabase();
        }
    }

    /** Shows the answers stored in MiniProfilePrefence (loaded from getMiniprofile). */
    private void setPreviousData() {
        String status = MiniProfilePrefence.geteducation_status(getActivity());
        // These two strings are the same ones validate stores, so the radio group round-trips. Any
        // other value leaves both unchecked.
        if ("completed".equalsIgnoreCase(status)) {
            statusCompleted.setChecked(true);
        } else if ("pursuing".equalsIgnoreCase(status)) {
            statusPursuing.setChecked(true);
        }
        courseName.setText(MiniProfilePrefence.getstr_coursename(getActivity()));
        institutionName.setText(MiniProfilePrefence.getstr_institutename(getActivity()));
        lastCountry.setSelection(position(countries, MiniProfilePrefence.getstr_country(getActivity())));
        areaOfStudy.setSelection(position(areas, firstId(MiniProfilePrefence.getselected_areaofstudy(getActivity()))));
        areaOfStudy2.setSelection(position(areas, firstId(MiniProfilePrefence.getselected_areaofstudyOption2(getActivity()))));
        // indexOf gives -1 for a stored year outside the current four-year window, and 0 for the
        // prompt. Both land on the prompt, so an outdated year has to be picked again.
        int yearPos = years.indexOf(MiniProfilePrefence.getselectedyear(getActivity()));
        interestedYear.setSelection(yearPos > 0 ? yearPos : 0);
        try {
            // Adds to the list rather than replacing it. A parse failure leaves no countries
            // selected.
            JSONArray array = new JSONArray(MiniProfilePrefence.getselected_interested_countrys(getActivity()));
            for (int i = 0; i < array.length(); i++) {
                selectedCountries.add(array.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Levels of education (Payload.degree), for the highest and the wanted level. */
    private void GetEducation() {
        ServerConnector connector = new ServerConnector("");
        connector.setDataDowmloadListner(output -> {
            AppLogger.logD("MiniStepOne", "Education response " + output);
            try {
                JSONObject object = new JSONObject(output);
                // Any other code adds no rows, but the spinners are still rebuilt below.
                if (object.getInt("Code") == 200) {
                    JSONArray degree = object.getJSONObject("Payload").getJSONArray("degree");
                    for (int i = 0; i < degree.length(); i++) {
                        CourseModel model = new CourseModel();
                        model.setId(degree.getJSONObject(i).getString("id"));
                        model.setName(degree.getJSONObject(i).getString("name"));
                        educations.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The answer can arrive after the fragment is detached. The list has already grown by
            // then, but nothing touches the views or preferences.
            if (getActivity() == null) {
                return;
            }
            String highest = isEdit ? MiniProfilePrefence.getselected_education(getActivity()) : "";
            String apply = isEdit ? MiniProfilePrefence.getInterestedEducation(getActivity()) : "";
            // Rebuilding the adapters and setting the selection after the rows arrive is what lets
            // edit mode restore levels that were not loaded during setPreviousData. Outside edit
            // mode position("") returns 0, which also resets any choice made before the answer
            // came.
            setSpinner(highestEducation, educations);
            setSpinner(applyEducation, educations);
            highestEducation.setSelection(position(educations, highest));
            applyEducation.setSelection(position(educations, apply));
        });
        connector.execute(AppUtils.Educations);
    }

    /** Course types (Payload.courses_type). */
    private void GetCourseType() {
        ServerConnector connector = new ServerConnector("");
        connector.setIsget(true);
        connector.setDataDowmloadListner(output -> {
            try {
                JSONObject object = new JSONObject(output);
                if (object.getInt("Code") == 200) {
                    JSONArray types = object.getJSONObject("Payload").getJSONArray("courses_type");
                    for (int i = 0; i < types.length(); i++) {
                        CourseModel model = new CourseModel();
                        model.setId(types.getJSONObject(i).getString("id"));
                        model.setName(types.getJSONObject(i).getString("name"));
                        courseTypes.add(model);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (getActivity() == null) {
                return;
            }
            setSpinner(courseType, courseTypes);
            // Course type is restored only here, because its rows do not exist when
            // setPreviousData runs.
            if (isEdit) {
                courseType.setSelection(position(courseTypes, MiniProfilePrefence.getselected_coursetype(getActivity())));
            }
        });
        connector.execute(AppUtils.COURSE_TYPE);
    }

    private void showCountries() {
        StringBuilder names = new StringBuilder();
        for (CourseModel country : countries) {
            // Walks the countries list, so names appear in list order rather than the order they
            // were ticked. The prompt's empty id is skipped, and selected ids with no matching
            // country are not shown but stay stored.
            if (selectedCountries.contains(country.getId()) && !"".equals(country.getId())) {
                names.append(names.length() > 0 ? ", " : "").append(country.getName());
            }
        }
        interestedCountries.setText(names.length() > 0 ? names.toString() : "Select countries");
    }

    /** A list of every country with a box each; OK keeps the ticked ones. */
    private void chooseCountries() {
        // Leaves out the prompt, so dialog item i corresponds to countries entry i + 1.
        final int count = countries.size() - 1;
        final String[] names = new String[count];
        final boolean[] checked = new boolean[count];
        for (int i = 0; i < count; i++) {
            names[i] = countries.get(i + 1).getName();
            checked[i] = selectedCountries.contains(countries.get(i + 1).getId());
        }
        new AlertDialog.Builder(getActivity())
                .setTitle("Countries you would study in")
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton("OK", (dialog, which) -> {
                    // The ticked set replaces the previous selection instead of merging with it.
                    selectedCountries.clear();
                    for (int i = 0; i < count; i++) {
                        if (checked[i]) {
                            selectedCountries.add(countries.get(i + 1).getId());
                        }
                    }
                    showCountries();
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                validate();
                break;
            case R.id.interestedCountries:
                chooseCountries();
                break;
        }
    }

    /**
     * Checks run in screen order and stop at the first gap; nothing is stored unless every check
     * passes. The second area of study is optional.
     */
    private void validate() {
        // Maps the checked radio button to "completed" or "pursuing"; with neither checked it
        // stays "", which fails the first check.
        String status = statusRadio.getCheckedRadioButtonId() == R.id.statusCompleted ? "completed"
                : statusRadio.getCheckedRadioButtonId() == R.id.statusPursuing ? "pursuing" : "";
        String highest = selectedId(highestEducation, educations);
        String country = selectedId(lastCountry, countries);
        String apply = selectedId(applyEducation, educations);
        String type = selectedId(courseType, courseTypes);
        // The year is stored as the chosen text itself, such as the string "Y+1" entry, not as an
        // id.
        String year = interestedYear.getSelectedItemPosition() > 0 ? (String) interestedYear.getSelectedItem() : "";
        String area = selectedId(areaOfStudy, areas);
        // Not checked below; an empty second area is saved as "[]".
        String area2 = selectedId(areaOfStudy2, areas);

        if (status.isEmpty()) {
            AppUtils.toast(getActivity(), "Select your education status");
            AppUtils.requestFocus(statusRadio);
            return;
        } else if (highest.isEmpty()) {
            AppUtils.toast(getActivity(), "Select your highest level of education");
            AppUtils.requestFocus(highestEducation);
            return;
        } else if (courseName.getText().toString().trim().isEmpty()) {
            AppUtils.toast(getActivity(), "Enter your course name");
            AppUtils.requestFocus(courseName);
            return;
        } else if (institutionName.getText().toString().trim().isEmpty()) {
            AppUtils.toast(getActivity(), "Enter your institution name");
            AppUtils.requestFocus(institutionName);
            return;
        } else if (country.isEmpty()) {
            AppUtils.toast(getActivity(), "Select the country of your last education");
            AppUtils.requestFocus(lastCountry);
            return;
        } else if (apply.isEmpty()) {
            AppUtils.toast(getActivity(), "Select level of education");
            AppUtils.requestFocus(applyEducation);
            return;
        } else if (type.isEmpty()) {
            AppUtils.toast(getActivity(), "Select Course Type");
            AppUtils.requestFocus(courseType);
            return;
        } else if (year.isEmpty()) {
            AppUtils.toast(getActivity(), "Select Interested Year Of Admission");
            AppUtils.requestFocus(interestedYear);
            return;
        } else if (area.isEmpty()) {
            AppUtils.toast(getActivity(), "Select area of study");
            AppUtils.requestFocus(areaOfStudy);
            return;
        } else if (selectedCountries.isEmpty()) {
            AppUtils.toast(getActivity(), "Select the countries you would study in");
            AppUtils.requestFocus(interestedCountries);
            return;
        }

        // Countries are stored as a JSON array of id strings, for example ["5","12"], and
        // setPreviousData parses them back.
        JSONArray countryArray = new JSONArray();
        for (String id : selectedCountries) {
            countryArray.put(id);
        }
        MiniProfilePrefence.seteducation_status(getActivity(), status);
        MiniProfilePrefence.setselected_education(getActivity(), highest);
        MiniProfilePrefence.setstr_coursename(getActivity(), courseName.getText().toString().trim());
        MiniProfilePrefence.setstr_institutename(getActivity(), institutionName.getText().toString().trim());
        MiniProfilePrefence.setstr_country(getActivity(), country);
        MiniProfilePrefence.setInterestedEducation(getActivity(), apply);
        MiniProfilePrefence.setselected_coursetype(getActivity(), type);
        MiniProfilePrefence.setselectedyear(getActivity(), year);
        // Each area is wrapped in a one-element array, for example "7" becomes ["7"]; firstId
        // reads it back.
        MiniProfilePrefence.setselected_areaofstudy(getActivity(), new JSONArray().put(area).toString());
        MiniProfilePrefence.setselected_areaofstudyOption2(getActivity(), area2.isEmpty() ? "[]" : new JSONArray().put(area2).toString());
        MiniProfilePrefence.setselected_interested_countrys(getActivity(), countryArray.toString());

        // Without a listener the answers are still saved, but nothing moves on to step two.
        if (listner != null) {
            listner.onChange(1);
        }
    }
}
