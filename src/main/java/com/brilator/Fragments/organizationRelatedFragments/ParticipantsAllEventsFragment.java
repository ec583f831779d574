/*
 * Hosts two tabs for one event, an expression-recording list and a participant list, and applies a
 * shared search keyword and country, participant type and event filters to them. onCreate reads
 * the event id and the tab to open from the arguments, and onCreateView sets up the action bar and
 * a ViewPager holding both child fragments. A search submit, a search collapse or a return from
 * the filter screen updates the filter fields and reloads only the visible tab. Switching tabs
 * reloads the newly shown tab with the same filters, so each tab shows the current filters once it
 * is viewed. The host must be a HomeInstAgentActivity, since the code casts to it.
 */
package com.brilator.Fragments.organizationRelatedFragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brilator.Activities.FilterCountryEventParticipantTypeActivity;
import com.brilator.Activities.instituteConsultant.HomeInstAgentActivity;
import com.brilator.Adapters.ViewPagerAdapter;
import com.brilator.R;
import com.brilator.Utils.MyStringUtils;

import java.util.ArrayList;

public class ParticipantsAllEventsFragment extends Fragment {
    public static final String TAG = ParticipantsAllEventsFragment.class.getSimpleName();
    private ViewPagerAdapter adapter;
    private TabLayout tabLayoutParticipant;
    private ViewPager pagerViewParticipant;
    private Context context;
    private ProgressBar progress;
    private FragmentManager fragmentManager;
    private RecordExpressionListFragment recordExpListFrag;
    private ParticipantsInRecordExpressionFragment participantsInRecordExpressionFragment;

    /**
     * Filter state shared by both tabs and sent to whichever tab is reloaded; the type and event
     * lists go out as comma-separated strings.
     */
    private String countriesFilter = "";
    private ArrayList<String> typesFilter = new ArrayList<>();
    private ArrayList<String> typesEventFilter = new ArrayList<>();
    private String searchKeyword = "";
    private String selectedCountryId = "", selectedTypeFilter = "", selectedEventFilter = "";

    public static final String EXTRA_TAB_SELECTED_VALUE = "selected tab value";

    private String mandatoryEventId = "";
    private int preSelectedTab = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * The event id is stored under "mandatory event id", the key onCreate reads and the filter
     * screen also receives.
     */
    public static ParticipantsAllEventsFragment newInstance(String _eventId, int _selectedTabValue) {
        ParticipantsAllEventsFragment fragment = new ParticipantsAllEventsFragment();
        Bundle args = new Bundle();
        args.putString("mandatory event id",_eventId);
        args.putInt(EXTRA_TAB_SELECTED_VALUE,_selectedTabValue);
        fragment.setArguments(args);
        return fragment;
    }

    public ParticipantsAllEventsFragment() {
        // Required an empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, or without these keys, the event id stays "" and the first tab is
            // shown.
            mandatoryEventId = getArguments().getString("mandatory event id", "");
            preSelectedTab = getArguments().getInt(EXTRA_TAB_SELECTED_VALUE, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_participants_all_events, container, false);
        // Runs before setupViews and calls setHasOptionsMenu, so onCreateOptionsMenu is called for
        // this fragment; it uses the context stored in onAttach.
        restoreActionbar();
        setupViews(view);
        return view;
    }

    private void setupViews(View view) {

        // The child fragment manager makes both tab fragments belong to this fragment rather than
        // to the activity.
        fragmentManager = getChildFragmentManager();
        pagerViewParticipant = (ViewPager) view.findViewById(R.id.viewPager);
        // ViewPager treats a limit below 1 as 1, so the neighbouring tab is still created; with
        // two tabs both stay alive.
        pagerViewParticipant.setOffscreenPageLimit(0);
        tabLayoutParticipant = (TabLayout) view.findViewById(R.id.tabLayout);
        // The TabLayout is linked before the pager has an adapter; it fills in its tabs once
        // setAdapter is called in setupViewPager.
        tabLayoutParticipant.setupWithViewPager(pagerViewParticipant);

        tabLayoutParticipant.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayoutParticipant.setTabMode(TabLayout.MODE_FIXED);

        progress = (ProgressBar)view.findViewById(R.id.progress);

        setupViewPager();
    }

    private void restoreActionbar() {
        setHasOptionsMenu(true);
        ActionBar actionBar = ((AppCompatActivity)context).getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        ((HomeInstAgentActivity)context).toggle.setDrawerIndicatorEnabled(true);

        // Any exception while reading the host's title falls back to the fixed title text.
        try{
            actionBar.setTitle(((HomeInstAgentActivity)context).participantAllEventTitle);
        }catch(Exception e){
             actionBar.setTitle("Participant (ALL EVENT)");
        }

    }

    private void setupViewPager() {
        // Both tabs receive the same event id.
        recordExpListFrag = RecordExpressionListFragment.newInstance(mandatoryEventId);
        participantsInRecordExpressionFragment = ParticipantsInRecordExpressionFragment.newInstance(mandatoryEventId);

        adapter = new ViewPagerAdapter(fragmentManager);

        // The order of addFrag fixes the tab positions, 0 for record expression and 1 for
        // participants, which preSelectedTab indexes.
        adapter.addFrag(recordExpListFrag, "RECORD EXPRESSION");
        adapter.addFrag(participantsInRecordExpressionFragment, "VIEW PARTICIPANTS");

        pagerViewParticipant.setAdapter(adapter);
        pagerViewParticipant.setOffscreenPageLimit(0);

        // Only a positive index moves the pager; an index past the last tab falls back to tab 0.
        // With two tabs, 1 opens "VIEW PARTICIPANTS" and 2 stays on "RECORD EXPRESSION".
        if(preSelectedTab > 0){
            pagerViewParticipant.setCurrentItem((preSelectedTab < adapter.getCount())? preSelectedTab: 0);
        }

        // The listener is added after setCurrentItem, so selecting the initial tab does not
        // trigger a reload here.
        pagerViewParticipant.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // instantiateItem returns the fragment the pager already holds at that position,
                // so the check and the reload reach the page on screen, also when the pager shows
                // tabs restored from the back stack or after rotation.
                androidx.fragment.app.Fragment active_frag = (androidx.fragment.app.Fragment) adapter.instantiateItem(pagerViewParticipant, pagerViewParticipant.getCurrentItem());

                // Each tab is reloaded with the current keyword and filters and with the API call
                // enabled.
                if(active_frag instanceof RecordExpressionListFragment){
                    ((RecordExpressionListFragment) active_frag).reloadExpressionList(searchKeyword, countriesFilter,
                            MyStringUtils.listStringToComaSeparatedString(typesFilter),
                            MyStringUtils.listStringToComaSeparatedString(typesEventFilter),
                            true);
                }else if(active_frag instanceof ParticipantsInRecordExpressionFragment){
                    ((ParticipantsInRecordExpressionFragment) active_frag).reloadAllParticipants(searchKeyword, countriesFilter,
                            MyStringUtils.listStringToComaSeparatedString(typesFilter),
                            MyStringUtils.listStringToComaSeparatedString(typesEventFilter),
                            true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.agent_menu, menu);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        // Points the search widget at the host activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(((Activity)context).getComponentName()));

        // listening to search query submission
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit stores the keyword and reloads the visible tab; returning false leaves
                // the submit to the SearchView's default handling.
                searchKeyword = query;
                requestForApplyFilter(true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not reload anything; only a submit does.
                return false;
            }
        });

        menu.findItem(R.id.search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search clears the keyword and reloads the visible tab with only
                // the other filters; returning true lets the collapse happen.
                searchKeyword = "";
                requestForApplyFilter(true);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

         // Opens the filter screen with the current filters as its preselection; the answer comes
         // back to onActivityResult with request code 1016.
         if ( item.getItemId() == R.id.filter) {

            Intent intent = new Intent(context, FilterCountryEventParticipantTypeActivity.class);
            intent.putExtra("mandatory event id", mandatoryEventId);
            intent.putExtra("pre selected countries", countriesFilter);
            intent.putStringArrayListExtra("pre selected participation types", typesFilter);
            intent.putStringArrayListExtra("pre selected participation events", typesEventFilter);
            intent.putExtra("participant type and participated event", true);
            startActivityForResult(intent, 1016);
            return true;
         }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so any return that carries an Intent replaces all three
        // filters. getStringArrayListExtra returns null for a missing key, so the lists can become
        // null here.
        if(requestCode == 1016 && data != null){
            countriesFilter = data.getStringExtra("countryFilter");
            typesFilter = data.getStringArrayListExtra("participantTypeFilter");
            typesEventFilter = data.getStringArrayListExtra("participantEventFilter");
            requestForApplyFilter(true);
        }
    }

    /**
     * Every caller in this class passes true, so each filter change also asks the tab to call its
     * API.
     */
    private void requestForApplyFilter(boolean callApiAlso){

        // Only the selected tab is reloaded; the other tab catches up in onPageSelected when the
        // user switches to it. As there, the tab is the one the pager holds.
        androidx.fragment.app.Fragment active_frag = (androidx.fragment.app.Fragment) adapter.instantiateItem(pagerViewParticipant, tabLayoutParticipant.getSelectedTabPosition());
        // The selected tab position comes from the TabLayout, which setupWithViewPager keeps in
        // step with the pager's current page.
        if(active_frag instanceof RecordExpressionListFragment){
            ((RecordExpressionListFragment) active_frag).reloadExpressionList(searchKeyword, countriesFilter,
                    MyStringUtils.listStringToComaSeparatedString(typesFilter),
                    MyStringUtils.listStringToComaSeparatedString(typesEventFilter),
                    callApiAlso);
        }else if(active_frag instanceof ParticipantsInRecordExpressionFragment){
            ((ParticipantsInRecordExpressionFragment) active_frag).reloadAllParticipants(searchKeyword, countriesFilter,
                    MyStringUtils.listStringToComaSeparatedString(typesFilter),
                    MyStringUtils.listStringToComaSeparatedString(typesEventFilter),
                    callApiAlso);
        }
    }
}
