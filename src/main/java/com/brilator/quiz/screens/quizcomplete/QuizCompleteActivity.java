/*
 * Shows the quiz result: how many questions were attempted and unattempted, then the score
 * percentage once the upload answers. onCreate builds the presenter, whose loadData() waits for a
 * database read and then calls onDataLoad(). onDataLoad() tallies the answers and starts the
 * upload. The upload goes through JobQuizUploadService on API 26 and up, or QuizUploadService
 * below that, and both are given the QuizResultReceiver. The receiver fills in the percentage or
 * an error message from the JSON response and enables the done button. With no network, a dialog
 * that cannot be cancelled offers Retry, which repeats the check.
 */
package com.brilator.quiz.screens.quizcomplete;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brilator.R;
import com.brilator.Utils.AppUtils;
import com.brilator.log.L;
import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.services.JobQuizUploadService;
import com.brilator.quiz.commons.services.QuizUploadService;
import com.brilator.quiz.commons.session.QuizSessionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizCompleteActivity extends AppCompatActivity implements QuizCompleteView, View.OnClickListener {

    TextView attemptText, unattemptText, percentageTV, imagesize, message;
    LinearLayout resultSuccessMessage;
    ProgressBar progressBar;
    Button doneQuiz;

    RecyclerView answerRecyclerView;

    QuizCompletePresenter quizCompletePresenter;

    QuizSessionManager quizSessionManager;
    HashMap<String, String> quizUser;

    QuizResultReceiver quizResultReceiver;

    /**
     * Each is incremented once per question in onDataLoad(). They start at zero and onDataLoad()
     * does not reset them.
     */
    int attemptCount = 0;
    int unattemptCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_complete);

        quizSessionManager = new QuizSessionManager(this);
        quizUser = quizSessionManager.getQuizLoginDetails();

        quizCompletePresenter = new QuizCompletePresenterImpl(this);

        attemptText = (TextView) findViewById(R.id.attemptText);
        unattemptText = (TextView) findViewById(R.id.unattemptText);
        percentageTV = (TextView) findViewById(R.id.percentageTV);

        resultSuccessMessage = (LinearLayout) findViewById(R.id.resultSuccessMessage);

        progressBar = findViewById(R.id.progressBar);

        message = findViewById(R.id.message);
        message.setTextColor(getResources().getColor(R.color.app_red));

        doneQuiz = (Button) findViewById(R.id.doneQuiz);
        doneQuiz.setOnClickListener(this);
        // Done stays disabled and half-transparent until QuizResultReceiver gets a
        // DOWNLOAD_SUCCESS result.
        doneQuiz.setEnabled(false);
        doneQuiz.setAlpha((float)0.5);

        // new Handler() binds to the looper of the thread running onCreate, the main thread, so
        // onReceiveResult can touch views.
        quizResultReceiver = new QuizResultReceiver(new Handler());
        try {
            AppUtils.isConnectingToInternet(this);
            // loadData() joins its worker thread, so onDataLoad() and the start of the upload both
            // happen before onCreate returns. If the thread is interrupted, onDataLoad() is not
            // called.
            quizCompletePresenter.loadData(this);
            quizCompletePresenter.loadImage(this);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onDataLoad(ArrayList<QuestionData> list) {
        try {
            JSONArray array = new JSONArray();
            for (QuestionData questionData:list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("question_id", questionData.getqId());
                boolean isSelected = false;
                int answerId = -1;
                for (AnswerData answerData:questionData.getAnswerList()){
                    if (answerData.isSelected()){
                        answerId = answerData.getaId();
                        isSelected = true;
                    }
                }
                if (isSelected){
                    attemptCount+=1;
                }else {
                    unattemptCount+=1;
                }
                // -1 marks "no selection" and is written as an empty string rather than a number.
                jsonObject.put("answer_id", (answerId==-1)?"":answerId);
                array.put(jsonObject);
            }
            //show result
            L.e("Result Array : "+array.toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            // This is a separate try block, so the counts are shown and the upload starts even if
            // building the JSON threw.
            attemptText.setText(""+attemptCount);
            unattemptText.setText(""+unattemptCount);
            //Start result receiver here
            startQuizUploadForResult(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onImageLoad(int count) {
    }

    @Override
    public void onImageAvailable(File[] files) {
        try{
            // A null or empty array does nothing; otherwise only the first file is used.
            if (files!=null&&files.length>0){
                if (files.length>0){
                    File file = files[0];
                    if (file.exists()){
                        BitmapFactory.decodeFile(file.getAbsolutePath());
                    }
                    L.e("Image Files : "+file.getAbsolutePath());
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Done only closes this screen; it is reachable only after a successful upload result
            // has enabled it.
            case R.id.doneQuiz:
                finish();
                break;
        }
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //Result sync

    public void startQuizUploadForResult(Context context){
        // The network is checked before the upload starts. The progress bar shown here is hidden
        // only in the DOWNLOAD_SUCCESS branch of QuizResultReceiver.
        if (AppUtils.isConnectingToInternet(this)){
            progressBar.setVisibility(View.VISIBLE);
            // API 26 and up go through JobQuizUploadService. Older versions start
            // QuizUploadService directly with ACTION_UPLOAD_QUIZ, and the receiver goes in the
            // "receiver" extra.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                JobQuizUploadService.startQuizUploadWithResultReceiver(QuizCompleteActivity.this, quizResultReceiver);
            }else {
                Intent intent = new Intent(context, QuizUploadService.class);
                intent.setAction(QuizUploadService.ACTION_UPLOAD_QUIZ);
                intent.putExtra("receiver", quizResultReceiver);
                context.startService(intent);
            }
        }else {
            showNoNetworkConnectionBox();
        }
    }

    public void showNoNetworkConnectionBox(){
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(QuizCompleteActivity.this);
            alertDialog.setTitle("No Network Connection !");
            alertDialog.setMessage(getResources().getString(R.string.quiz_submission_no_network_connection_msg));
            // Not cancellable, so Retry is the only way out. Retry calls
            // startQuizUploadForResult() again, which opens a new dialog if the device is still
            // offline.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Retry", (dialog, which) -> {
                startQuizUploadForResult(QuizCompleteActivity.this);
                dialog.dismiss();
            });
            alertDialog.create().show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A non-static inner class, so it can reach the activity's views. Results arrive through the
     * Handler passed in onCreate.
     */
    public class QuizResultReceiver extends ResultReceiver {

        public QuizResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Both message areas are hidden first. Any result code other than DOWNLOAD_SUCCESS
            // leaves them hidden and the progress bar showing.
            message.setVisibility(View.GONE);
            resultSuccessMessage.setVisibility(View.GONE);

            if (resultCode == QuizUploadService.DOWNLOAD_SUCCESS) {
                try {
                    // Done is enabled before the response is parsed, so even a response that fails
                    // to parse lets the user leave.
                    doneQuiz.setEnabled(true);
                    doneQuiz.setAlpha((float)1);

                    String rawResult = resultData.getString("response");
                    JSONObject jsonObject = new JSONObject(rawResult);

                    // Code is compared as text, and org.json's getString turns a numeric 200 into
                    // "200". With Code 200, the percentage comes from
                    // Payload.quiz_student_percentage. Any other Code shows Message in red. A
                    // response with no Code key is only logged.
                    if(jsonObject.has("Code")){
                        if ("200".equals(jsonObject.getString("Code"))){
                            if (jsonObject.has("Payload")){
                                JSONObject object = jsonObject.getJSONObject("Payload");
                                if (object.has("quiz_student_percentage")){
                                    percentageTV.setText(object.getString("quiz_student_percentage"));
                                }
                                if (jsonObject.has("Message")){
                                    String msg = jsonObject.getString("Message");
                                }
                            }
                        }else {
                            message.setVisibility(View.VISIBLE);
                            resultSuccessMessage.setVisibility(View.VISIBLE);
                            message.setTextColor(getResources().getColor(R.color.app_red));
                            message.setText(jsonObject.getString("Message"));
                        }
                    }
                    L.e("Result Receiver Response : "+jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // In the success branch, the progress bar is hidden whether or not parsing
                    // succeeded.
                    progressBar.setVisibility(View.GONE);
                }
            }
            super.onReceiveResult(resultCode, resultData);
        }
    }
}
