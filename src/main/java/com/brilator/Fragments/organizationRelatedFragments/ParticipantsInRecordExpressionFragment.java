package com.brilator.Fragments.organizationRelatedFragments;

/**
 * "VIEW PARTICIPANTS" tab of the participants of all events; a row opens the participant's
 * details, and the list reloads on "refresh participant list".
 */
public class ParticipantsInRecordExpressionFragment extends EventParticipantsListFragment {

    public static ParticipantsInRecordExpressionFragment newInstance(String mandatoryEventId) {
        ParticipantsInRecordExpressionFragment fragment = new ParticipantsInRecordExpressionFragment();
        fragment.setArguments(arguments(mandatoryEventId, MODE_ALL_EVENTS));
        return fragment;
    }

    /** Search keyword and filters (comma-separated ids); reloads from page 1 when callApi is set. */
    public void reloadAllParticipants(String keyword, String countries, String types, String events, boolean callApi) {
        reload(keyword, countries, types, events, callApi);
    }
}
