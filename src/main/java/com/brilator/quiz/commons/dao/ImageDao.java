/*
 * Declares the operations on the quizimages table: insert, delete, clearing and counting rows,
 * listing all images or one quiz's images, and setting one row's uploaded flag.
 */
package com.brilator.quiz.commons.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.brilator.quiz.commons.model.ImageData;

import java.util.List;

@Dao
public interface ImageDao {
    @Insert
    void insertImage(ImageData... image);
    @Delete
    void delete(ImageData image);
    /**
     * The positional placeholders take the arguments in order: isuploaded first, then id.
     */
    @Query("UPDATE quizimages SET isuploaded=? WHERE id = ?")
    void updateIsUploaded(boolean isuploaded, int id);
    @Query("DELETE FROM quizimages")
    void deleteAllRow();

    @Query("SELECT * FROM quizimages")
    List<ImageData> getAllImages();

    @Query("SELECT * FROM quizimages WHERE qid =?")
    List<ImageData> getImagesByQuizID(int quizid);

    @Query("SELECT COUNT(*) from quizimages")
    int countImages();
}
