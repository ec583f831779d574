package com.brilator.quiz.commons.database;

import android.content.Context;

import com.brilator.quiz.commons.model.QuizData;

/**
 * Writes of the quiz table (title and description of the fetched quiz), each run on a worker
 * thread that the caller waits for (Room refuses the main thread).
 */
public class QuizCrudOperation {

    public static void addQuiz(QuizData quizData, Context context) {
        run(() -> QuizAppDatabase.getAppDatabase(context).getOpenHelper().getWritableDatabase()
                .execSQL("INSERT INTO quiz (title, description) VALUES (?, ?)", new Object[]{quizData.title, quizData.description}));
    }

    public static void deleteAllQuiz(Context context) {
        run(() -> QuizAppDatabase.getAppDatabase(context).getOpenHelper().getWritableDatabase()
                .execSQL("DELETE FROM quiz"));
    }

    private static void run(Runnable task) {
        Thread thread = new Thread(task);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
