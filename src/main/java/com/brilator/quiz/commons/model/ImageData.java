package com.brilator.quiz.commons.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A snapshot taken during the quiz (table quizimages): its file path, the question it was taken
 * at and whether it has been sent to the server.
 */
@Entity(tableName = "quizimages")
public class ImageData {

    @PrimaryKey(autoGenerate = true)
    private int id;

    private String path;

    private String qid;

    @ColumnInfo(name = "isuploaded")
    private boolean isUploaded;

    public ImageData(String path, String qid, boolean isUploaded) {
        this.path = path;
        this.qid = qid;
        this.isUploaded = isUploaded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public String getQid() {
        return qid;
    }

    public boolean getIsUploaded() {
        return isUploaded;
    }

    @Override
    public String toString() {
        return "ImageData{id=" + id + ", path=" + path + ", qid=" + qid + ", isUploaded=" + isUploaded + "}";
    }
}
