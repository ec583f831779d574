package com.brilator.quiz.commons.utils;

/**
 * Defines short string codes for quiz states; compare them with equals, since they are plain
 * strings.
 */
public class QuizStatus {


    public static final String QUIZ_START ="S";

    public static final String QUIZ_RUNNING ="R";


    public static final String QUIZ_EARPHONE_UNPLUGGED ="EU";
    
    public static final String QUIZ_IN_BACKGROUND ="B";


    public static final String QUIZ_CANCEL ="C";

}
