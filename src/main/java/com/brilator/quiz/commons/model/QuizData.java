/*
 * Plain quiz record with public id, title and description; the constructor sets only title and
 * description, so id starts at zero.
 */
package com.brilator.quiz.commons.model;

public class QuizData {
    public int id;
    public String title;
    public String description;

    public QuizData(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
