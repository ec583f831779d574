/*
 * Callbacks the setup presenter drives: messages, readiness indicators coded 1 to 4, overall
 * readiness, each audio download result, and the fetched question list.
 */
package com.brilator.quiz.screens.quizsetup;

import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.view.PropertyView;

import java.util.ArrayList;

public interface QuizSetupView extends PropertyView {

    @Override
    void showMessage(String message);

    void updateResources(int resourceType,boolean currentStatus);

    void onResourcesAvailable(boolean status);

    void updateDownloadFileStatus(boolean status);

    void loadQuizSuccess(ArrayList<QuestionData> questionList);

}
