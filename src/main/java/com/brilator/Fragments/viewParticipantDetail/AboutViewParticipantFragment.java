/*
 * Fills the ABOUT tab of a participant's details from a ParticipantDetail passed in the arguments
 * under "infoDetails". It shows the about text, the organisation, the type and the country.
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
import com.brilator.R;

/** ABOUT tab of a participant's details: what the participant tells about itself. */
public class AboutViewParticipantFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_view_participant, container, false);
        TextView tv_about = (TextView) view.findViewById(R.id.tv_about);
        TextView tv_organisation = (TextView) view.findViewById(R.id.tv_organisation);
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        TextView tv_country = (TextView) view.findViewById(R.id.tv_country);

        // With no arguments, or no detail under the key, every field keeps the text from the
        // layout.
        ParticipantDetail detail = getArguments() != null
                ? (ParticipantDetail) getArguments().getSerializable("infoDetails") : null;
        if (detail != null) {
            // An empty or null about text is replaced by a placeholder sentence; the other three
            // fields are set as given.
            tv_about.setText(TextUtils.isEmpty(detail.getAbout()) ? "No details shared yet." : detail.getAbout());
            tv_organisation.setText(detail.getOrganisationName());
            tv_type.setText(detail.getType());
            tv_country.setText(detail.getCountry());
        }
        return view;
    }
}
