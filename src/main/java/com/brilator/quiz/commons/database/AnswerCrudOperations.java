package com.brilator.quiz.commons.database;

import android.content.Context;

/**
 * Writes of the answer table, each run on a worker thread that the caller waits for (Room refuses
 * the main thread).
 */
public class AnswerCrudOperations {

    public static void deleteAllAnswers(Context context) {
        Thread thread = new Thread(() -> QuizAppDatabase.getAppDatabase(context).answerDao().deleteAllRow());
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
