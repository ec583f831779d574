package com.brilator.quiz.commons.database;

import android.content.Context;

import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.QuestionData;

/**
 * Writes of the question table and of each question's options, each run on a worker thread that
 * the caller waits for (Room refuses the main thread).
 */
public class QuestionCrudOperation {

    /** Stores the question with its options. */
    public static void addQuestion(QuestionData questionData, Context context) {
        run(() -> {
            QuizAppDatabase db = QuizAppDatabase.getAppDatabase(context);
            db.questionDao().insertAllQuestion(questionData);
            db.answerDao().insertAllAnswer(questionData.getAnswerList().toArray(new AnswerData[0]));
        });
    }

    /** Marks the option answerId as the one chosen for question questionNo, and the others not. */
    public static void selectAnswer(Context context, int questionNo, int answerId) {
        run(() -> {
            QuizAppDatabase db = QuizAppDatabase.getAppDatabase(context);
            for (AnswerData answerData : db.answerDao().getAnswerByQuestionNumber(questionNo)) {
                answerData.isSelected = answerData.getaId() == answerId;
                db.answerDao().updateAnswer(answerData);
            }
        });
    }

    public static void deleteAllQuestions(Context context) {
        run(() -> QuizAppDatabase.getAppDatabase(context).questionDao().deleteAllRow());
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
