/*
 * Declares access to the question table: inserting questions with replacement, deleting one or all
 * rows, reading all questions or one by number, setting the isCorrect flag by id, and counting
 * rows.
 */
package com.brilator.quiz.commons.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.brilator.quiz.commons.model.QuestionData;

import java.util.List;

@Dao
public interface QuestionDao {
    /**
     * With REPLACE, a question whose key already exists overwrites the stored row instead of
     * failing the insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAllQuestion(QuestionData... question);
    @Delete
    void deleteQuestion(QuestionData question);
    @Query("DELETE FROM question")
    void deleteAllRow();
    @Query("SELECT * FROM question")
    List<QuestionData> getAllQuestion();
    /**
     * When no row has the given number, the result is null.
     */
    @Query("SELECT * FROM question WHERE question_no =?")
    QuestionData getQuestionByQuestionNumber(int no);
    /**
     * The isSelected argument sets column isCorrect, bound by name. The return value is the
     * number of rows changed.
     */
    @Query("UPDATE question SET isCorrect = :isSelected WHERE id = :id")
    int updateQuestionById(long id, boolean isSelected);
    @Query("SELECT COUNT(*) from question")
    int countQuestion();
}
