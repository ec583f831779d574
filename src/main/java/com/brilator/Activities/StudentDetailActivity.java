package com.brilator.Activities;

import com.brilator.Models.studentScanCode.StudentScanCodeResponse;
import com.google.gson.Gson;

/**
 * A scanned student: the same screen and contract as ScannedAgentDetail (details, earlier
 * remarks, saving an action and remark), fed from the extra "student details" instead of
 * "agent details".
 */
public class StudentDetailActivity extends ScannedAgentDetail {
    public static final String STUDENT_DETAIL_EXTRA = "student details";

    @Override
    public void parseData(String payload) {
        StudentScanCodeResponse.StudentDetail student =
                (StudentScanCodeResponse.StudentDetail) getIntent().getSerializableExtra(STUDENT_DETAIL_EXTRA);
        super.parseData(student == null ? payload : new Gson().toJson(student));
    }
}
