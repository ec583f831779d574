/*
 * Contract between the quiz screen and its presenter. It covers loading questions with their
 * answers, recording image entries, playing and stopping a question's audio, saving the chosen
 * answer and quiz status, and stopping the player service. It also has hooks for saving and
 * restoring instance state.
 */
package com.brilator.quiz.screens.quiz;

import android.content.Context;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.brilator.quiz.commons.model.QuestionData;

import java.io.IOException;

public interface QuizPresenter {
    void loadQuiz(Context context);
    void addImageToDatabase(Context context, String url, String qid);
    void playAudioQuestion(Context context, String url) throws IOException;
    void stopAudioQuestion(Context context);

    void updateQuizStatus(Context context, String status);
    void updateQuestionAnswerRow(Context context, QuestionData questionData);

    void destroyPlayerService(Context context);
    void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState);
    void onRestoreInstanceState(Bundle savedInstanceState);
}
