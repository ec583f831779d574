/*
 * Runs the timed quiz on the main thread. onCreate registers the headset receiver, marks the quiz
 * running and loads the questions on a worker thread; updateQuizData then starts the video, the
 * snapshot chain and the first question. Each question is a chain of handler posts: play its
 * audio, stop it after the computed length, wait the gap, show the next, until the list runs out
 * and completeQuiz opens the result screen. Choices reach the presenter as they are made and
 * snapshots are tagged with the current question. Since every timed step goes through the one
 * handler, clearing it in stopQuiz halts the whole sequence.
 */
package com.brilator.quiz.screens.quiz;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brilator.R;
import com.brilator.log.L;
import com.brilator.quiz.commons.camera.QuizCamera;
import com.brilator.quiz.commons.listeners.AnswerSelectionListener;
import com.brilator.quiz.commons.listeners.CameraCaptureResponses;
import com.brilator.quiz.commons.listeners.HeadsetListener;
import com.brilator.quiz.commons.listeners.VideoRecordingListener;
import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.receivers.HeadsetReceiver;
import com.brilator.quiz.commons.utils.AppFileUtils;
import com.brilator.quiz.commons.utils.AudioInfo;
import com.brilator.quiz.commons.utils.MediaConfig;
import com.brilator.quiz.commons.utils.QuizConfig;
import com.brilator.quiz.commons.utils.QuizStatus;
import com.brilator.quiz.screens.quizcomplete.QuizCompleteActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * The quiz: shows the stored questions one by one, plays each question's audio and keeps the
 * option chosen, takes the snapshots and the short video, then opens QuizCompleteActivity. Each
 * question lasts its audio's length plus MediaConfig.AudioConfig.ADD_EXTRA_TIME.
 */
public class QuizActivity extends AppCompatActivity implements QuizView, AnswerSelectionListener,
        CameraCaptureResponses, VideoRecordingListener, HeadsetListener {

    QuizPresenter presenter;
    TextView questionNumber, questionTitle, questionContent;
    RadioGroup answerGroup;
    ProgressBar quizLoading;

    ArrayList<QuestionData> questionList = new ArrayList<>();
    /**
     * Starts at -1 so the first showNextQuestion call advances it to index 0.
     */
    int currentQuestion = -1;
    /**
     * Snapshots taken so far; scheduleSnapshot stops queueing once this reaches
     * IMAGE_CAPTURE_COUNT.
     */
    long imageCount = 0;

    /**
     * Created with the activity on the main thread, so every queued step runs there; removing its
     * callbacks cancels question timers and pending snapshots together.
     */
    final Handler handler = new Handler();
    final QuizCamera camera = new QuizCamera();
    HeadsetReceiver headsetReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        questionNumber = (TextView) findViewById(R.id.questionNumber);
        questionTitle = (TextView) findViewById(R.id.questionTitle);
        questionContent = (TextView) findViewById(R.id.questionContent);
        answerGroup = (RadioGroup) findViewById(R.id.answerGroup);
        quizLoading = (ProgressBar) findViewById(R.id.quizLoading);

        presenter = new QuizPresenterImpl(this);
        headsetReceiver = new HeadsetReceiver(this);
        // HEADSET_PLUG is a sticky broadcast, so registering delivers the current headset state to
        // isHeadsetActive at once; the receiver is removed in onDestroy.
        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));

        presenter.updateQuizStatus(this, QuizStatus.QUIZ_RUNNING);
        showLoading();
        // Room refuses the main thread; updateQuizData comes back from this worker.
        new Thread(() -> presenter.loadQuiz(this)).start();
    }

    @Override
    public void updateQuizData(ArrayList<QuestionData> list) {
        // The list arrives on the loader's worker thread; runOnUiThread moves the view changes and
        // handler posts to the main thread.
        runOnUiThread(() -> {
            hideLoading();
            questionList = list;
            // The video is started once for the whole quiz, before the first question is shown.
            camera.recordVideo(AppFileUtils.getVideoCacheDIR(this), MediaConfig.VideoConfig.VIDEO_RECODING_TIME, this);
            scheduleSnapshot();
            showNextQuestion();
        });
    }

    /** Shows the next question and plays its audio, or ends the quiz after the last one. */
    private void showNextQuestion() {
        currentQuestion++;
        // Also covers an empty list: the first call finds 0 >= 0 and completes the quiz
        // immediately.
        if (currentQuestion >= questionList.size()) {
            completeQuiz();
            return;
        }
        QuestionData questionData = questionList.get(currentQuestion);
        // Shown as one-based: the third of ten questions has index 2 and reads as 3 of 10.
        questionNumber.setText(getString(R.string.quiz_question_number, currentQuestion + 1, questionList.size()));
        questionTitle.setText(questionData.getQuestion());
        questionContent.setText(questionData.getContentToShow());

        // The old listener is bound to the previous question's options, so it is detached before
        // the group is rebuilt and cannot fire for that question.
        answerGroup.setOnCheckedChangeListener(null);
        answerGroup.removeAllViews();
        for (AnswerData answerData : questionData.getAnswerList()) {
            RadioButton option = new RadioButton(this);
            // Each button needs a distinct id so the RadioGroup can keep only one of them checked.
            option.setId(View.generateViewId());
            option.setText(answerData.choice + ". " + answerData.answer);
            // The tag lets the listener map the checked id back to its AnswerData.
            option.setTag(answerData);
            answerGroup.addView(option);
        }
        answerGroup.setOnCheckedChangeListener((group, checkedId) -> {
            AnswerData chosen = (AnswerData) group.findViewById(checkedId).getTag();
            for (AnswerData answerData : questionData.getAnswerList()) {
                // Reference comparison: only the tapped option becomes selected and every other
                // option of this question is cleared.
                answerData.isSelected = answerData == chosen;
            }
            sendAnswer(questionData.getAnswerList());
        });

        String fileName = AppFileUtils.getFileNameFromUrl(questionData.getAudioUrl());
        try {
            presenter.playAudioQuestion(this, fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // For a 12000 ms audio file the audio is stopped 12000 + ADD_EXTRA_TIME ms after it
        // starts, and the next question appears TIME_GAP_BETWEEN_QUESTION ms after that.
        handler.postDelayed(() -> {
            presenter.stopAudioQuestion(this);
            handler.postDelayed(this::showNextQuestion, QuizConfig.TIME_GAP_BETWEEN_QUESTION);
        }, audioLength(fileName) + MediaConfig.AudioConfig.ADD_EXTRA_TIME);
    }

    /** The length of the cached audio file in milliseconds, 0 when unknown. */
    private long audioLength(String fileName) {
        try {
            // The duration text is parsed as milliseconds; a missing file or a non-numeric value
            // falls to 0, so that question lasts only the extra time.
            return Long.parseLong(AudioInfo.getDuration(new File(AppFileUtils.getCacheAudioFilePath(this, fileName))));
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void sendAnswer(ArrayList<AnswerData> mQuizOption) {
        // Hands the presenter the whole current question, whose options already carry the new
        // isSelected flags.
        presenter.updateQuestionAnswerRow(this, questionList.get(currentQuestion));
    }

    /** The next snapshot comes a random 15 to 20 seconds later, up to IMAGE_CAPTURE_COUNT. */
    private void scheduleSnapshot() {
        // Each capture schedules the next one from onImageCapture, so at most one snapshot is
        // pending at a time.
        if (imageCount < MediaConfig.TakePictureConfig.IMAGE_CAPTURE_COUNT) {
            int min = MediaConfig.TakePictureConfig.IMAGE_CAPTURE_MIN_RANGE;
            int max = MediaConfig.TakePictureConfig.IMAGE_CAPTURE_MAX_RANGE;
            // nextInt(max - min + 1) yields 0 to max - min, so the delay always lies between min
            // and max inclusive.
            handler.postDelayed(() -> camera.takePicture(AppFileUtils.getImageCacheDIR(this), this),
                    min + new Random().nextInt(max - min + 1));
        }
    }

    @Override
    public void onImageCapture(String imagePath) {
        imageCount++;
        // Clamped because after the last question currentQuestion equals the list size, and a late
        // snapshot is then tagged with the last question.
        QuestionData questionData = questionList.get(Math.min(currentQuestion, questionList.size() - 1));
        presenter.addImageToDatabase(this, imagePath, String.valueOf(questionData.getqId()));
        scheduleSnapshot();
    }

    @Override
    public void onCameraOpen() {
        L.e("Quiz camera open");
    }

    @Override
    public void onCameraClose() {
        L.e("Quiz camera closed");
    }

    @Override
    public void onCameraIllegalStateException() {
        L.e("Quiz camera failed");
    }

    @Override
    public void onVideoRecordingStart() {
        L.e("Quiz video started");
    }

    @Override
    public void onVideoRecordingStop() {
        L.e("Quiz video stopped");
    }

    @Override
    public void recordingProgress(long elapsedSeconds) {
        L.e("Quiz video " + elapsedSeconds + " s");
    }

    @Override
    public void isHeadsetActive(boolean headsetState) {
        // Only an unplug is reported; plugging the headset back in changes nothing.
        if (!headsetState) {
            presenter.updateQuizStatus(this, QuizStatus.QUIZ_EARPHONE_UNPLUGGED);
        }
    }

    private void completeQuiz() {
        // Timers, camera and audio are stopped before the next screen opens, so no queued step
        // runs after the hand-over.
        stopQuiz();
        startActivity(new Intent(this, QuizCompleteActivity.class));
        finish();
    }

    private void stopQuiz() {
        // Pending posts are cleared first, so no queued step touches the camera or the player
        // after they are released.
        handler.removeCallbacksAndMessages(null);
        camera.release();
        presenter.stopAudioQuestion(this);
        presenter.destroyPlayerService(this);
    }

    @Override
    public void showLoading() {
        quizLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        quizLoading.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.onSaveInstanceState(outState, null);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        presenter.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Not finishing means the user left the screen without ending the quiz, which is reported
        // as the quiz going to the background.
        if (!isFinishing()) {
            presenter.updateQuizStatus(this, QuizStatus.QUIZ_IN_BACKGROUND);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(headsetReceiver);
        // Clears any post still queued if the activity is destroyed without stopQuiz having run.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.quiz_close_title));
        alertDialog.setMessage(getResources().getString(R.string.quiz_close_message));
        alertDialog.setPositiveButton("YES", (dialog, which) -> {
            dialog.dismiss();
            // The status is set to cancelled before the quiz is torn down and the screen closes.
            presenter.updateQuizStatus(this, QuizStatus.QUIZ_CANCEL);
            stopQuiz();
            finish();
        });
        alertDialog.setNegativeButton("NO", (dialog, which) -> dialog.dismiss());
        alertDialog.create().show();
    }
}
