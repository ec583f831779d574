package com.brilator.Models.studentScanCode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer of SearchORGQRCode for a student, read with Gson after the scan screen has wrapped
 * the payload as {"student_detail": payload}.
 */
public class StudentScanCodeResponse {

    @SerializedName("Code")
    private int code;

    @SerializedName("Message")
    private String message;

    @SerializedName("Payload")
    private Payload payload;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private StudentDetail student_detail;

        public StudentDetail getStudent_detail() {
            return student_detail;
        }
    }

    /**
     * The scanned student, handed to StudentDetailActivity as an extra. Its keys are those of a
     * scanned agent, so the same detail screen reads them.
     */
    public static class StudentDetail implements Serializable {
        private String scaned_user_type;
        private String scaned_user_id;
        private String name;
        private String email;
        private String mobile;
        private String country_id;
        private String country_name;
        private String city;
        private String logo;
        private String search_user_remark_count;
    }
}
