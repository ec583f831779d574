/*
 * Reads the stored questions and answers for the result screen, reports image files, sends a
 * request to a remote endpoint, and deletes the quiz's local files and rows. loadData() runs
 * GetSelectedAnswer on a new thread but joins it, so the caller waits and the view callback runs
 * on the caller's thread. cleanResources() starts a background thread and returns at once.
 * submitQuiz() posts through ServerConnector and reports back through showMessage() and
 * hideLoading().
 */
package com.brilator.quiz.screens.quizcomplete;

import android.content.Context;
import android.util.Log;

import com.brilator.async.ServerConnector;
import com.brilator.quiz.commons.database.AnswerCrudOperations;
import com.brilator.quiz.commons.database.ImageCrudOperations;
import com.brilator.quiz.commons.database.QuestionCrudOperation;
import com.brilator.quiz.commons.database.QuizAppDatabase;
import com.brilator.quiz.commons.database.QuizCrudOperation;
import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.utils.AppFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuizCompletePresenterImpl implements QuizCompletePresenter {

    QuizCompleteView quizCompleteView;

    public QuizCompletePresenterImpl(QuizCompleteView quizCompleteView) {
        this.quizCompleteView = quizCompleteView;
    }

    @Override
    public void loadData(Context context) throws InterruptedException {
        // join() blocks until run() finishes, so getValue() returns the complete list. If the wait
        // is interrupted, InterruptedException propagates and onDataLoad() is not called.
        GetSelectedAnswer getSelectedAnswer = new GetSelectedAnswer(context);
        Thread thread = new Thread(getSelectedAnswer);
        thread.start();
        thread.join();
        quizCompleteView.onDataLoad(getSelectedAnswer.getValue());
    }

    @Override
    public void loadImage(Context context) {
        try {
            // A FileNotFoundException is printed and swallowed, and then onImageLoad() is not
            // called.
            int imageCount = AppFileUtils.getImageCount(context);
            quizCompleteView.onImageLoad(imageCount);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getAvailableImages(Context context) {
        try {
            // Any exception is printed and swallowed, and then the view is not notified.
            File files [] = AppFileUtils.getAvailableImage(context);
            quizCompleteView.onImageAvailable(files);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void submitQuiz() {
        try {
            // Form-encoded body: the key otp and a UTF-8 URL-encoded value.
            String data = "otp=" + URLEncoder.encode("user_id", "UTF-8");
            ServerConnector request = new ServerConnector(data);
            // Here Code is read as an int. Code 200 with a Payload shows nothing; Code 200 without
            // a Payload, or any other Code, shows Message. A parse error shows a generic message,
            // and hideLoading() always runs in finally.
            request.setDataDowmloadListner((result) -> {
                Log.e("Response", "Response : "+result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("Code")==200){
                        if (jsonObject.has("Payload")){
                            JSONObject object = jsonObject.getJSONObject("Payload");

                        }else {
                            quizCompleteView.showMessage(jsonObject.getString("Message"));
                        }
                    }else {
                        quizCompleteView.showMessage(jsonObject.getString("Message"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    quizCompleteView.showMessage("Something went wrong, please try after sometime...");
                }finally {
                    quizCompleteView.hideLoading();
                }
            });
            request.execute("https://quiz.example/apknew/restquiz-otp-verify-student.php");
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void cleanResources(Context context) {
        // Runs on a new thread and returns immediately, with no signal when the deletion ends.
        // Files go first, then images, answers, questions and quiz rows in that order.
        new Thread(() -> {
            AppFileUtils.deleteImageFiles(context);
            AppFileUtils.deleteAudioFiles(context);
            AppFileUtils.deleteVideoFiles(context);

            ImageCrudOperations.deleteAllImages(context);
            AnswerCrudOperations.deleteAllAnswers(context);
            QuestionCrudOperation.deleteAllQuestions(context);
            QuizCrudOperation.deleteAllQuiz(context);
        }).start();
    }




    /**
     * Reads all questions, attaches each question's answers by question number, and publishes the
     * list through value. getValue() returns null until run() has finished.
     */
    public static class GetSelectedAnswer implements Runnable{

        /**
         * Volatile, so a thread other than the runner sees the finished list. It is assigned only
         * after the loop, so a non-null value is always complete.
         */
        private volatile ArrayList<QuestionData> value;
        private volatile ArrayList<QuestionData> finalList = new ArrayList<>();
        QuizAppDatabase quizAppDatabase = null;
        GetSelectedAnswer(Context context){
            quizAppDatabase = QuizAppDatabase.getAppDatabase(context);
        }
        @Override
        public void run() {
            List<QuestionData> questionDataList = quizAppDatabase.questionDao().getAllQuestion();
            for (QuestionData questionData:questionDataList){
                ArrayList<AnswerData> ansList = new ArrayList<>();
                List<AnswerData> answerDataList = quizAppDatabase.answerDao().getAnswerByQuestionNumber(questionData.getqNo());
                ansList.addAll(answerDataList);
                questionData.setAnswerList(ansList);
                finalList.add(questionData);
            }
            value = finalList;
        }
        public ArrayList<QuestionData> getValue() {
            return value;
        }
    }
}
