/*
 * Fills the INFO tab of a participant's details from the ParticipantInfo inside the
 * ParticipantDetail passed under "infoDetails". Each field goes through value, which puts
 * "Private" in place of a detail the participant hides and "-" in place of an empty one.
 */
package com.brilator.Fragments.viewParticipantDetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilator.Models.ParticipantDetail;
import com.brilator.Models.ParticipantInfo;
import com.brilator.R;

/**
 * INFO tab of a participant's details: designation and contact details. A detail the participant
 * keeps private is shown as "Private".
 */
public class InfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        TextView tv_designation = (TextView) view.findViewById(R.id.tv_designation);
        TextView tv_email = (TextView) view.findViewById(R.id.tv_email);
        TextView tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_website = (TextView) view.findViewById(R.id.tv_website);
        TextView tv_certification = (TextView) view.findViewById(R.id.tv_certification);

        ParticipantDetail detail = getArguments() != null
                ? (ParticipantDetail) getArguments().getSerializable("infoDetails") : null;
        // A missing detail or a missing info leaves all six fields with their layout text.
        ParticipantInfo info = detail != null ? detail.getInfo() : null;
        if (info != null) {
            // Designation and certification have no privacy flag and are passed false, so they are
            // never hidden.
            tv_designation.setText(value(info.getDesignation(), false));
            tv_email.setText(value(info.getEmail(), info.getIsEmailPrivacy()));
            tv_mobile.setText(value(info.getMobileNo(), info.getIsMobilePrivacy()));
            tv_phone.setText(value(info.getPhoneNo(), info.getIsPhonePrivacy()));
            tv_website.setText(value(info.getWebsite(), info.getIsWebsitePrivacy()));
            tv_certification.setText(value(info.getCertification_text(), false));
        }
        return view;
    }

    /**
     * The privacy flag wins over the text. For example, email "x" with its flag true gives
     * "Private"; a null or empty phone with its flag false gives "-"; any other text is returned
     * unchanged.
     */
    private String value(String text, boolean isPrivate) {
        if (isPrivate) {
            return "Private";
        }
        return TextUtils.isEmpty(text) ? "-" : text;
    }
}
