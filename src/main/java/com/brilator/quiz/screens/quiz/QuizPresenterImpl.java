/*
 * Loads the quiz from the local database and drives question audio through a bound
 * MediaPlayerService. Each audio request goes through play(), which stores the file path with
 * StorageUtil. It then either starts and binds the service, when not yet bound, or sends the
 * ACTION_PLAY_NEW_AUDIO broadcast once bound. serviceConnection fills player and serviceBound when
 * the binding completes, and destroyPlayerService() relies on both to unbind and stop the service.
 * Chosen answers are written through QuestionCrudOperation, and quiz status is sent through
 * QuizUploadService.
 */
package com.brilator.quiz.screens.quiz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.brilator.quiz.commons.audio.MediaPlayerManager;
import com.brilator.quiz.commons.audio.StorageUtil;
import com.brilator.quiz.commons.database.ImageCrudOperations;
import com.brilator.quiz.commons.database.QuestionCrudOperation;
import com.brilator.quiz.commons.database.QuizAppDatabase;
import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.ImageData;
import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.services.MediaPlayerService;
import com.brilator.quiz.commons.services.QuizUploadService;
import com.brilator.quiz.commons.utils.AppFileUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class QuizPresenterImpl implements QuizPresenter {

    private QuizView quizView;

    MediaPlayerManager mpm;
    private MediaPlayerService player;
    /**
     * Set true in onServiceConnected and false in onServiceDisconnected. play() and
     * destroyPlayerService() both branch on it.
     */
    boolean serviceBound = false;

    /**
     * The binding completes asynchronously after bindService(), so player stays null and
     * serviceBound false until onServiceConnected runs. A second play() before that takes the
     * unbound branch again.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //Bound to MediaPlayerService, cast the IBinder and get the service instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            serviceBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    public QuizPresenterImpl(QuizView quizView){
        this.quizView = quizView;
        mpm = MediaPlayerManager.getInstance();
    }

    @Override
    public void loadQuiz(Context context) {
        // Queries run on whichever thread calls loadQuiz. Each question gets its own answers
        // before the list, in the order getAllQuestion() returns, is handed to the view.
        ArrayList<QuestionData> finalList = new ArrayList<>();
        QuizAppDatabase quizAppDatabase = QuizAppDatabase.getAppDatabase(context);
        List<QuestionData> questionDataList;
        List<AnswerData> answerData;
        questionDataList = quizAppDatabase.questionDao().getAllQuestion();
        for (QuestionData questionData:questionDataList){
            // One answer query per question, so N questions cost N+1 queries; for example, 20
            // questions make 21 queries.
            answerData = quizAppDatabase.answerDao().getAnswerByQuestionNumber(questionData.getqNo());
            ArrayList<AnswerData> list = new ArrayList<>();
            list.addAll(answerData);
            questionData.setAnswerList(list);
            finalList.add(questionData);
            Log.e("Question", "Question Data : "+questionData.getQuestion());
        }
        quizView.updateQuizData(finalList);
    }

    @Override
    public void addImageToDatabase(Context context, String url, String qid) {
        // An InterruptedException is printed and swallowed; the image count is only logged.
        try {
            ImageData imageData = new ImageData(url, qid, false);
            ImageCrudOperations.addImage(imageData, context);
            int count = ImageCrudOperations.getImagesCount(context);
            Log.e("Images", "Image Count : "+count);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playAudioQuestion(Context context, String url) throws IOException {
        // The url is turned into a path by AppFileUtils, and play() stores that path, not the url.
        String path = AppFileUtils.getCacheAudioFilePath(context, url);
        play(path, context);
    }

    @Override
    public void stopAudioQuestion(Context context) {
        stop(context);
    }

    @Override
    public void updateQuizStatus(Context context, String status) {
        // On API 26 (Android O) and above this returns without starting QuizUploadService, so the
        // status is sent only on older versions.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
            return;
        QuizUploadService.startServiceToUpdateQuizStatus(context, status);
    }

    @Override
    public void updateQuestionAnswerRow(Context context, QuestionData questionData) {
        // Saves only the first selected answer, because the loop breaks after it. With no selected
        // answer, or an empty list, nothing is written.
        for (AnswerData answerData:questionData.getAnswerList()){
            if (answerData.isSelected()){
                QuestionCrudOperation.selectAnswer(context, questionData.getqNo(), answerData.getaId());
                break;
            }
        }
    }

    @Override
    public void destroyPlayerService(Context context) {
        // Unbinding only while bound matters, because unbindService() on a connection that is not
        // bound throws IllegalArgumentException. After unbinding, the service instance is stopped
        // with stopSelf().
        if (serviceBound) {
            context.unbindService(serviceConnection);
            player.stopSelf();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Stored under "serviceStatus", the same key that onRestoreInstanceState reads back.
        outState.putBoolean("serviceStatus", serviceBound);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key yields false. The binding went with the activity before it was recreated:
        // this presenter is bound only with a player of its own, so play() binds it again.
        serviceBound = savedInstanceState.getBoolean("serviceStatus") && player != null;
    }

    private void play(String path, Context context){
        // Unbound case: startService() keeps the service running on its own, and BIND_AUTO_CREATE
        // creates it if needed for the binding. serviceBound becomes true only later, in
        // onServiceConnected.
        if (!serviceBound){
            StorageUtil storage = new StorageUtil(FacebookSdk.getApplicationContext());
            storage.storeAudioIndex(path);
            Intent playerIntent = new Intent(context, MediaPlayerService.class);
            context.startService(playerIntent);
            context.bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }else {
            StorageUtil storage = new StorageUtil(context);
            // The path is stored before the broadcast is sent, so the new value is already saved
            // when the broadcast goes out.
            storage.storeAudioIndex(path);
            //Service is active
            //Send a broadcast to the service to play the new audio
            Intent broadcastIntent = new Intent(MediaPlayerService.ACTION_PLAY_NEW_AUDIO);
            context.sendBroadcast(broadcastIntent);
        }
    }

    private void pause(Context context){
        try {
            Intent broadcastIntent = new Intent("com.unicaa.quiz.commons.services.PauseNewAudio");
            context.sendBroadcast(broadcastIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void stop(Context context){
        try {
            // Any exception from sending the broadcast is printed and swallowed, so stopping audio
            // never throws to the caller.
            Intent broadcastIntent = new Intent(MediaPlayerService.ACTION_STOP_NEW_AUDIO);
            context.sendBroadcast(broadcastIntent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
