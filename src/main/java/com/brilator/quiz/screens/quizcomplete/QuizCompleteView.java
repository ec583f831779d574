/*
 * Declares three callbacks for a quiz-complete screen: image loading progress as a percent, the
 * loaded list of questions, and the array of available image files.
 */
package com.brilator.quiz.screens.quizcomplete;

import com.brilator.quiz.commons.model.QuestionData;
import com.brilator.quiz.commons.view.PropertyView;

import java.io.File;
import java.util.ArrayList;

public interface QuizCompleteView extends PropertyView {

    void onImageLoad(int currentPercentLoading);

    void onDataLoad(ArrayList<QuestionData> questionDataArrayList);

    void onImageAvailable(File[] allImageFiles);

}
