/*
 * Presenter contract for the result screen: loading answers and images, submitting, and clearing
 * stored quiz data.
 */
package com.brilator.quiz.screens.quizcomplete;

import android.content.Context;

public interface QuizCompletePresenter {
    void loadData(Context context) throws InterruptedException;
    void loadImage(Context context);
    void getAvailableImages(Context context);
    void submitQuiz();

    void cleanResources(Context context);
}
