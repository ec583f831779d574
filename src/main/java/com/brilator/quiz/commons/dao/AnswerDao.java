package com.brilator.quiz.commons.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.brilator.quiz.commons.model.AnswerData;

import java.util.List;

@Dao
public interface AnswerDao {
    @Insert
    void insertAllAnswer(AnswerData... answer);
    @Delete
    void delete(AnswerData answer);
    @Update
    int updateAnswer(AnswerData answer);
    /**
     * The id argument is matched against column aId, not the row key id. The arguments are bound
     * by name, so isSelected fills the first placeholder.
     */
    @Query("UPDATE answer SET isSelected = :isSelected WHERE aId = :id")
    int updateAnswerById(int id, boolean isSelected);

    @Query("DELETE FROM answer")
    void deleteAllRow();

    @Query("SELECT * FROM answer")
    List<AnswerData> getAllAnswer();

    @Query("SELECT * FROM answer WHERE isSelected =?")
    List<AnswerData> getSelectedAnswerByStatus(boolean isSelected);

    @Query("SELECT * FROM answer WHERE question_no =?")
    List<AnswerData> getAnswerByQuestionNumber(int no);
    /**
     * Returns 0 for an empty table.
     */
    @Query("SELECT COUNT(*) from answer")
    int countAnswer();
}
