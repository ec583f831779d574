/*
 * Callback that hands a list of selected answers back to whoever is listening.
 */
package com.brilator.quiz.commons.listeners;

import com.brilator.quiz.commons.model.AnswerData;

import java.util.ArrayList;

public interface AnswerSelectionListener{
    public void sendAnswer(ArrayList<AnswerData> mQuizOption);
}
