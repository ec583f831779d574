package com.brilator.quiz.commons.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One option of a question (table answer): its server id aId, the question number it belongs to
 * (field qId, column question_no), its label, its text and whether the student chose it.
 */
@Entity(tableName = "answer")
public class AnswerData {

    @PrimaryKey(autoGenerate = true)
    public int id;

    public int aId;

    @ColumnInfo(name = "question_no")
    public int qId;

    public String choice;

    public String answer;

    public boolean isSelected;

    public AnswerData(int qId, int aId, String choice, String answer, boolean isSelected) {
        this.qId = qId;
        this.aId = aId;
        this.choice = choice;
        this.answer = answer;
        this.isSelected = isSelected;
    }

    public int getaId() {
        return aId;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
