package com.brilator.Models;

public class QuesResponse {

    /**
     * The value 2 is unused. answer starts as QUES_UNANSWERED until one is set.
     */
    public static final int QUES_ANS_NO = 0, QUES_ANS_YES = 1, QUES_UNANSWERED = 3;

    private String quesId;

    private int answer = QUES_UNANSWERED;

    public String getQuesId() {
        return quesId;
    }

    public void setQuesId(String quesId) {
        this.quesId = quesId;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }
}
