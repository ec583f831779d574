package com.brilator.Fragments.organizationRelatedFragments;

/**
 * "RECORD EXPRESSION" tab of the participants of all events: each participant with whether the
 * user has recorded an expression about them; a row opens the expression form.
 */
public class RecordExpressionListFragment extends EventParticipantsListFragment {

    public static RecordExpressionListFragment newInstance(String mandatoryEventId) {
        RecordExpressionListFragment fragment = new RecordExpressionListFragment();
        fragment.setArguments(arguments(mandatoryEventId, MODE_RECORD_EXPRESSION));
        return fragment;
    }

    /** Search keyword and filters (comma-separated ids); reloads from page 1 when callApi is set. */
    public void reloadExpressionList(String keyword, String countries, String types, String events, boolean callApi) {
        reload(keyword, countries, types, events, callApi);
    }
}
