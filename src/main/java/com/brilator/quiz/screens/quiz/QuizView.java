/*
 * Quiz screen callback that receives the questions, each with its answers already attached, once
 * they are loaded.
 */
package com.brilator.quiz.screens.quiz;

import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.view.PropertyView;

import java.util.ArrayList;

public interface QuizView extends PropertyView {
    void updateQuizData(ArrayList<QuestionData> list);
}
