package com.brilator.quiz.commons.utils;

/**
 * Holds the pause between quiz questions, in milliseconds, as a mutable static.
 */
public class QuizConfig {

    public static long TIME_GAP_BETWEEN_QUESTION = 1000; //in milisecond

}
