/*
 * Maps a quiz question to one row of the question table. Its options travel with the object in
 * answerList but are not a column: QuestionCrudOperation stores them separately as AnswerData
 * rows.
 */
package com.brilator.quiz.commons.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;

/**
 * A quiz question (table question): its server id, its number, its title, its audio file's URL,
 * the text shown with it and, not stored with it, its options.
 */
@Entity(tableName = "question")
public class QuestionData {

    @PrimaryKey
    @ColumnInfo(name = "id")
    private int qId;

    @ColumnInfo(name = "question_no")
    private int qNo;

    @ColumnInfo(name = "title")
    private String question;

    @ColumnInfo(name = "audio_url")
    private String audioUrl;

    @Ignore
    private ArrayList<AnswerData> answerList;

    private boolean isCorrect;

    private boolean isAudioCached;

    @ColumnInfo(name = "content_to_show")
    private String contentToShow;

    /**
     * Argument order is server id, then number, then title; swapping the two leading ints would
     * store the number as the primary key.
     */
    public QuestionData(int qId, int qNo, String question, String audioUrl, ArrayList<AnswerData> answerList,
                        boolean isCorrect, boolean isAudioCached, String contentToShow) {
        this.qId = qId;
        this.qNo = qNo;
        this.question = question;
        this.audioUrl = audioUrl;
        this.answerList = answerList;
        this.isCorrect = isCorrect;
        this.isAudioCached = isAudioCached;
        this.contentToShow = contentToShow;
    }

    public int getqId() {
        return qId;
    }

    public int getqNo() {
        return qNo;
    }

    public String getQuestion() {
        return question;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public ArrayList<AnswerData> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(ArrayList<AnswerData> answerList) {
        this.answerList = answerList;
    }

    public boolean isCorrect() {
        return isCorrect;
    }

    public boolean isAudioCached() {
        return isAudioCached;
    }

    /**
     * Lets a caller mark the question's audio as cached.
     */
    public void setAudioCached(boolean audioCached) {
        isAudioCached = audioCached;
    }

    public String getContentToShow() {
        return contentToShow;
    }
}
