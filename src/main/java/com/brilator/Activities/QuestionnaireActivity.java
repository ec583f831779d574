/*
 * Loads the yes/no questions of one course from the server, builds one row per question under
 * quesLayout, and later posts the collected answers back. onCreate reads the course id, wires
 * Submit and starts the load. Each parsed question adds a QuesResponse to responses in the same
 * order its row is added, and that row's radio group writes into the same object, so responses is
 * the state shared between the load callback and sendAnswers. Both requests carry the same user,
 * course and agent parameters from params().
 */
package com.brilator.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Models.QuesResponse;
import com.brilator.R;
import com.brilator.Utils.AppPreferences;
import com.brilator.Utils.AppUtils;
import com.brilator.async.ServerConnector;
import com.brilator.log.L;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shown after a course application went through (extra "course_id"): the course's yes/no
 * questions from the server, each answer kept as a QuesResponse; Submit sends them and closes.
 */
public class QuestionnaireActivity extends AppCompatActivity {

    /**
     * One entry per loaded question, in server order; the radio listeners change these entries in
     * place, so sendAnswers reads the current choices without touching the views.
     */
    private final ArrayList<QuesResponse> responses = new ArrayList<>();
    private String courseId;
    private LinearLayout quesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Questionnaire");
        // A missing extra becomes an empty string so URLEncoder.encode in params() never receives
        // null.
        courseId = getIntent().getStringExtra("course_id");
        if (courseId == null) {
            courseId = "";
        }
        TextView messageTxt = (TextView) findViewById(R.id.messageTxt);
        messageTxt.setText("Your application has been received. Please answer these questions about the course.");
        quesLayout = (LinearLayout) findViewById(R.id.quesLayout);
        Button doneBtn = (Button) findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(v -> sendAnswers());
        getQuestions();
    }

    /**
     * Builds the form body shared by both requests: user id, course id and the agent id under
     * AppUtils.Key.KEY_AGENT_ID, each URL-encoded as UTF-8, so a course id "a b" goes out as
     * course_id=a+b.
     */
    private String params() throws Exception {
        return "user_id=" + URLEncoder.encode(AppPreferences.getID(this), "UTF-8") +
                "&course_id=" + URLEncoder.encode(courseId, "UTF-8") +
                "&" + AppUtils.Key.KEY_AGENT_ID + "=" + URLEncoder.encode(AppPreferences.getAgentID(this), "UTF-8");
    }

    /**
     * The listener parses the reply, shows the server's Message and stops on any Code other than
     * 200; otherwise it appends one row and one response per question.
     */
    private void getQuestions() {
        String authString = "";
        try {
            authString = params();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(authString);
        serverConnector.setDataDowmloadListner(response -> {
            try {
                L.e("Questions : " + response);
                JSONObject object = new JSONObject(response);
                if (object.getInt("Code") != 200) {
                    AppUtils.toast(this, object.getString("Message"));
                    return;
                }
                JSONArray questions = object.getJSONObject("Payload").getJSONArray("questions");
                for (int i = 0; i < questions.length(); i++) {
                    QuesResponse answer = new QuesResponse();
                    answer.setQuesId(questions.getJSONObject(i).getString("id"));
                    // Every question starts as unanswered, so a row the user never touches is
                    // still sent, carrying that marker.
                    answer.setAnswer(QuesResponse.QUES_UNANSWERED);
                    responses.add(answer);
                    // Inflating with attachToRoot false gives the row quesLayout's layout params
                    // without attaching it; addView below attaches it.
                    View row = LayoutInflater.from(this).inflate(R.layout.item_question, quesLayout, false);
                    ((TextView) row.findViewById(R.id.quesTxt)).setText(questions.getJSONObject(i).getString("question"));
                    ((RadioGroup) row.findViewById(R.id.answerGroup)).setOnCheckedChangeListener((group, checkedId) ->
                            answer.setAnswer(checkedId == R.id.yesBtn ? QuesResponse.QUES_ANS_YES : QuesResponse.QUES_ANS_NO));
                    quesLayout.addView(row);
                }
            } catch (Exception e) {
                // A malformed entry or missing key ends the loop here; rows already added stay on
                // screen and their entries stay in responses.
                e.printStackTrace();
            }
        });
        serverConnector.execute(AppUtils.CourseQuestions);
    }

    /** Sends every answer, unanswered ones included; the server refuses an incomplete set. */
    private void sendAnswers() {
        String authString = "";
        try {
            JSONArray answers = new JSONArray();
            for (QuesResponse response : responses) {
                // Each answer becomes an object with ques_id and answer, and the whole array
                // travels as one URL-encoded JSON string in the answers field.
                answers.put(new JSONObject().put("ques_id", response.getQuesId()).put("answer", response.getAnswer()));
            }
            authString = params() + "&answers=" + URLEncoder.encode(answers.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ServerConnector serverConnector = new ServerConnector(authString);
        serverConnector.setDataDowmloadListner(response -> {
            try {
                JSONObject object = new JSONObject(response);
                // The Message is shown whatever the Code; only 200 closes the screen, so after a
                // refusal the user can change answers and submit again.
                AppUtils.toast(this, object.getString("Message"));
                if (object.getInt("Code") == 200) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        serverConnector.execute(AppUtils.SaveQuestionnaire);
    }
}
