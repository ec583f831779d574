/*
 * Hosts an EventParticipantsListFragment built for one event and slot, and drives it from a search
 * field in the toolbar. onCreate adds the fragment only on a first start and otherwise looks it up
 * by tag, so listFragment refers to the fragment the manager shows. The menu callbacks reload that
 * fragment with a submitted query, or with an empty one when the search closes.
 */
package com.brilator.Activities.instituteConsultant;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.brilator.Fragments.organizationRelatedFragments.EventParticipantsListFragment;
import com.brilator.R;

/**
 * The participants of an event who are free for one slot of the user's schedule ("mandatory event
 * id", "slot id"), with search. A row opens the participant's details to send a request; the list
 * reloads on "refresh search available participants list".
 */
public class SearchAvailableParticipantActivity extends AppCompatActivity {

    /**
     * Used by the search callbacks, which run after onCreate has set it.
     */
    private EventParticipantsListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_available_participant);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Available Participants");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String eventId = getIntent().getStringExtra("mandatory event id");
        String slotId = getIntent().getStringExtra("slot id");
        // On a recreate the manager has already restored the fragment with its state, so it is
        // fetched by tag rather than replaced with a fresh one.
        if (savedInstanceState == null) {
            // Missing extras become empty strings before they reach the fragment.
            listFragment = EventParticipantsListFragment.newAvailableInstance(eventId != null ? eventId : "",
                    slotId != null ? slotId : "");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_participants, listFragment, EventParticipantsListFragment.TAG).commit();
        } else {
            listFragment = (EventParticipantsListFragment) getSupportFragmentManager()
                    .findFragmentByTag(EventParticipantsListFragment.TAG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_only_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Search runs only on submit, and typing changes nothing; returning false lets the
                // SearchView carry out its default submit handling.
                listFragment.reload(query, "", "", "", true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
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
                // Closing the search reloads with an empty query to bring back the unfiltered
                // list; returning true lets the item collapse.
                listFragment.reload("", "", "", "", true);
                return true;
            }
        });
        return true;
    }
}
