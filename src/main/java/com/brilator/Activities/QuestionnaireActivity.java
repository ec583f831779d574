package com.brilator.Activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.R;

/**
 * Shown after a course application went through (extra "course_id"): tells the student the
 * application is in; Done closes it.
 */
public class QuestionnaireActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Questionnaire");
        String courseId = getIntent().getStringExtra("course_id");
        TextView messageTxt = (TextView) findViewById(R.id.messageTxt);
        messageTxt.setText("Your application for course " + (courseId == null ? "" : courseId) + " has been received.");
        Button doneBtn = (Button) findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(v -> finish());
    }
}
