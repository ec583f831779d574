/*
 * Keeps four readiness flags, pushes each change to the view, then rechecks whether all four hold.
 * loadQuiz posts a request through ServerConnector, checks the JSON reply step by step, wipes
 * earlier data, saves the quiz and passes the parsed questions to the view. Audio downloads go
 * through DownloadService, which reports back through the static messageHandler that loadQuiz
 * creates. Storage goes through static CRUD helpers, and cleanResources blocks its caller until
 * deletion finishes.
 */
package com.brilator.quiz.screens.quizsetup;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilator.async.ServerConnector;
import com.brilator.quiz.commons.database.AnswerCrudOperations;
import com.brilator.quiz.commons.database.ImageCrudOperations;
import com.brilator.quiz.commons.database.QuestionCrudOperation;
import com.brilator.quiz.commons.database.QuizCrudOperation;
import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.model.QuizData;
import com.brilator.quiz.commons.services.DownloadService;
import com.brilator.quiz.commons.services.JobQuizUploadService;
import com.brilator.quiz.commons.services.QuizUploadService;
import com.brilator.quiz.commons.utils.AppFileUtils;
import com.brilator.quiz.commons.utils.DummyData;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuizSetupPresenterImpl implements QuizSetupPresenter {

    QuizSetupView mainView;
    /**
     * Static so the download service can report back through it. Because it is created in
     * loadQuiz, downloadAudioFromUrl needs loadQuiz to have run first. It binds to the calling
     * thread's Looper, so results are handled on that thread.
     */
    public static Handler messageHandler;

    /**
     * All four start false, so the view's load button stays disabled until each one has been
     * reported true.
     */
    boolean isNetworkAvailable = false;
    boolean isBatteryAvailable = false;
    boolean isEarPhoneConnected = false;
    boolean isPermissionGranted = false;

    public QuizSetupPresenterImpl(QuizSetupView mainView) {

        this.mainView = mainView;

    }

    @Override
    public void loadQuiz(Context context) {

        // Hidden again in the finally block below, after each response the listener handles.
        mainView.showLoading();

        // loadQuiz is called from the activity's onClick, so this handler serves the main thread
        // and download results can update views.
        messageHandler = new MessageHandler();
        try {

            // Form-encoded request body carrying a fixed user_id, encoded as UTF-8.
            String data = "user_id=" + URLEncoder.encode("abc", "UTF-8");
            ServerConnector connector = new ServerConnector(data);

            connector.setDataDowmloadListner(s -> {
                Log.e("Response", "Response : " + s);

                try {

                    JSONObject inputJson = new JSONObject(s);

                    // The reply must have Code 200, then Payload, then Payload.quiz, then
                    // quiz.questions. At each failed step the server's Message is shown, read from
                    // Payload when quiz is missing. A missing Message makes getString throw, and
                    // the catch shows the generic text.
                    if (inputJson.getInt("Code") == 200) {
                        if (inputJson.has("Payload")) {

                            JSONObject payloadJson = inputJson.getJSONObject("Payload");

                            if (payloadJson.has("quiz")) {

                                JSONObject quizJson = payloadJson.getJSONObject("quiz");

                                if (quizJson.has("questions")) {

                                    // Clears earlier files and rows, and returns once they are gone,
                                    // before the new quiz is stored.
                                    cleanResources(context);

                                    JSONArray questionsArray = quizJson.getJSONArray("questions");

                                    ArrayList<QuestionData> allQuestionData = DummyData.parseQuizList(questionsArray);

                                    // Every array element must parse into a question. For example,
                                    // 10 elements but 9 parsed is treated as a failure, and
                                    // nothing new is stored; the earlier data was already wiped
                                    // above.
                                    if (questionsArray.length() == allQuestionData.size()) {

                                        // The quiz row is stored here, and its questions are
                                        // stored one by one as their audio downloads finish.
                                        QuizCrudOperation.addQuiz(new QuizData(quizJson.getString("title"), quizJson.getString("description")), context);
                                        mainView.loadQuizSuccess(allQuestionData);

                                    } else
                                        mainView.showMessage(inputJson.getString("Message"));

                                } else
                                    mainView.showMessage(inputJson.getString("Message"));

                            } else
                                mainView.showMessage(payloadJson.getString("Message"));

                        } else mainView.showMessage(inputJson.getString("Message"));

                    } else mainView.showMessage(inputJson.getString("Message"));

                } catch (Exception e) {
                    // Invalid JSON, a missing key or an exception from the view all end up here.
                    e.printStackTrace();
                    mainView.showMessage("Something went wrong, please try after sometime...");
                } finally {
                    mainView.hideLoading();
                }

            });
            connector.execute("https://quizserver.example/apknew/restquiz-questions-test.php");

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    @Override
    public void checkResources() {

        // Only all four flags true enable loading; any single false disables it.
        if (isNetworkAvailable && isBatteryAvailable && isEarPhoneConnected && isPermissionGranted)
            mainView.onResourcesAvailable(true);
        else
            mainView.onResourcesAvailable(false);

    }

    @Override
    public void updateNetworkStatus(boolean currentNetworkState) {

        // Each updater stores its flag, updates the view's indicator (1 network, 2 battery, 3
        // headset, 4 permission), then rechecks all four.
        isNetworkAvailable = currentNetworkState;
        mainView.updateResources(1, currentNetworkState);
        checkResources();

    }

    @Override
    public void updateBatteryStatus(boolean currentBatteryStatus) {

        isBatteryAvailable = currentBatteryStatus;
        mainView.updateResources(2, currentBatteryStatus);
        checkResources();
    }

    @Override
    public void updateEarPhoneStatus(boolean connectedStatus) {

        isEarPhoneConnected = connectedStatus;
        mainView.updateResources(3, connectedStatus);
        checkResources();
    }

    @Override
    public void updatePermission(boolean currentPermissionStatus) {

        isPermissionGranted = currentPermissionStatus;
        mainView.updateResources(4, currentPermissionStatus);
        checkResources();
    }

    @Override
    public void downloadAudioFromUrl(Context context, String url) {
        DownloadService.startDownloadService(context,messageHandler,url);
    }

    @Override
    public void stopDownloadService(Context context) {
        DownloadService.stopService(context);
    }

    @Override
    public void addQuestionsDatabase(QuestionData questionData, Context context) {

        QuestionCrudOperation.addQuestion(questionData,context);

    }

    @Override
    public void updateQuizStatus(Context context, String quizStatus) {

        // Android O and later use the job-based service; older versions use QuizUploadService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            JobQuizUploadService.startServiceToUpdateQuizStatus(context,quizStatus);
        } else {
            QuizUploadService.startServiceToUpdateQuizStatus(context,quizStatus);
        }

    }

    @Override
    public void cleanResources(Context context) {

        // Runs on a new thread (Room refuses the main thread), and waits for it, so what is stored
        // after this call is not deleted.
        Thread thread = new Thread(() -> {

            // Stored audio, image and video files are deleted first, then image, answer, question
            // and quiz rows.
            AppFileUtils.deleteImageFiles(context);
            AppFileUtils.deleteAudioFiles(context);
            AppFileUtils.deleteVideoFiles(context);

            ImageCrudOperations.deleteAllImages(context);
            AnswerCrudOperations.deleteAllAnswers(context);
            QuestionCrudOperation.deleteAllQuestions(context);
            QuizCrudOperation.deleteAllQuiz(context);

        });
        thread.start();
        try {
            // Blocks the calling thread until deletion ends. If interrupted, it only prints and
            // returns, possibly before deletion finishes.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * An inner class, so it reports to the view of the presenter that created it; each loadQuiz
     * replaces the static handler with a new one. arg1 values other than 5 and 6 are ignored.
     */
    public class MessageHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {

            // arg1: 5 = download succeeded, 6 = download failed
            switch (msg.arg1) {

                case 5:
                    mainView.updateDownloadFileStatus(true);
                    break;

                case 6:
                    mainView.updateDownloadFileStatus(false);
                    break;

            }
        }
    }
}
