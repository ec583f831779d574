/*
 * Turns a JSON array of question objects into QuestionData entries, each holding an AnswerData
 * list built from its options array. Missing fields fall back to 0, empty strings or false. The
 * first exception ends parsing silently and returns the questions finished so far.
 */
package com.brilator.quiz.commons.utils;

import com.brilator.quiz.commons.model.AnswerData;
import com.brilator.quiz.commons.model.QuestionData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DummyData {

    public static ArrayList<QuestionData> parseQuizList(JSONArray jsonArray){

        ArrayList<QuestionData> testList = new ArrayList<QuestionData>();


        try {
            // A null or empty array yields an empty list, never null.
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {

                    ArrayList<AnswerData> answerList = new ArrayList<>();

                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int question_id = 0;
                    if (jsonObject.has("id")) {
                        // org.json getInt also accepts numeric strings such as "12", but a
                        // non-numeric value throws and ends parsing of all later questions.
                        question_id = jsonObject.getInt("id");

                    }

                    int question_no = 0;
                    if (jsonObject.has("question_no")) {
                        question_no = jsonObject.getInt("question_no");
                    }

                    boolean isSelected = false;

                    if (jsonObject.has("isSelected")) {
                        isSelected = jsonObject.getBoolean("isSelected");
                    }

                    String title = "";
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }

                    String audioContent = "";
                    if (jsonObject.has("audio_url")) {
                        audioContent = jsonObject.getString("audio_url");
                    }

                    String content_to_show = "";
                    if (jsonObject.has("content_to_show")) {
                        content_to_show = jsonObject.getString("content_to_show");
                    }


                    if (jsonObject.has("options")) {
                        JSONArray jsonArray1 = jsonObject.getJSONArray("options");
                        if (jsonArray1 != null && jsonArray1.length() > 0) {

                            // Declared outside the option loop, so an option lacking id, choice or
                            // answer keeps the value from the option before it. For example,
                            // options {id 1, choice "A"} then {id 2} give the second option choice
                            // "A".
                            int answer_id = 0;
                            String choice = "";
                            String answer = "";


                            for (int j = 0; j < jsonArray1.length(); j++) {
                                JSONObject jsonObject1 = jsonArray1.getJSONObject(j);

                                if (jsonObject1.has("id")) {
                                    answer_id = jsonObject1.getInt("id");
                                }
                                if (jsonObject1.has("choice")) {
                                    choice = jsonObject1.getString("choice");
                                }
                                if (jsonObject1.has("answer")) {
                                    answer = jsonObject1.getString("answer");
                                }


                                // Each answer carries question_no, under which its question's
                                // answers are looked up, and starts unselected.
                                AnswerData answerData = new AnswerData(question_no, answer_id, choice, answer, false);
                                answerList.add(answerData);


                            }
                        }
                    }


                    // A question with no options array, or an empty one, is still added, with an
                    // empty answer list.
                    QuestionData questionData = new QuestionData(question_id, question_no, title, audioContent, answerList, false, false,content_to_show);
                    testList.add(questionData);

                }
            }
        }catch (Exception e)
        {
        }

        return testList;
    }

}
