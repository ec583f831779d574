package com.brilator.quiz.commons.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.brilator.quiz.commons.dao.AnswerDao;
import com.brilator.quiz.commons.dao.ImageDao;
import com.brilator.quiz.commons.dao.QuestionDao;
import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.ImageData;
import com.brilator.quiz.commons.model.QuestionData;

/**
 * The quiz's Room database: questions, their options (answers), the snapshots, and the quiz
 * itself. Its implementation is QuizAppDatabase_Impl. Queries must not run on the main thread.
 */
@Database(entities = {AnswerData.class, ImageData.class, QuestionData.class}, version = 1, exportSchema = false)
public abstract class QuizAppDatabase extends RoomDatabase {

    private static QuizAppDatabase INSTANCE;

    public abstract AnswerDao answerDao();

    public abstract ImageDao imageDao();

    public abstract QuestionDao questionDao();

    public static synchronized QuizAppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), QuizAppDatabase.class, "quiz-database").build();
        }
        return INSTANCE;
    }
}
