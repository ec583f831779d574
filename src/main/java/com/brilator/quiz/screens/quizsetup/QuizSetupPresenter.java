/*
 * Operations the setup screen asks of its presenter: fetching the quiz, tracking four readiness
 * flags, starting and stopping the audio download service, storing questions, reporting quiz
 * status and wiping stored quiz data.
 */
package com.brilator.quiz.screens.quizsetup;

import android.content.Context;

import com.brilator.quiz.commons.model.QuestionData;

public interface QuizSetupPresenter {

    void loadQuiz(Context context);

    void checkResources();

    void updateNetworkStatus(boolean currentNetworkState);

    void updateBatteryStatus(boolean currentBatteryStatus);

    void updateEarPhoneStatus(boolean connectedStatus);

    void updatePermission(boolean currentPermissionStatus);

    void downloadAudioFromUrl(Context context,String url);

    void stopDownloadService(Context context);

    void addQuestionsDatabase(QuestionData questionData, Context context);

    void updateQuizStatus(Context context,String quizStatus);

    void cleanResources(Context context);

}
