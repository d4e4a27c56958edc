/*
 * Shows a live, case-insensitive search over the cached station list and opens the forecast screen
 * for a tapped result. Each edit of the input calls applySearch, which cancels any scan still
 * running. An empty query gets an empty list at once; any other query starts a new SearchTask.
 * That task scans DataCache.stations off the main thread, and its onPostExecute swaps in a fresh
 * StationAdapter. The searchTask field is shared between keystrokes so that an older, slower scan
 * cannot overwrite newer results.
 */
package ru.zenvolia.bus70.menu;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.menu.adapters.StationAdapter;
import ru.zenvolia.bus70.menu.listeners.OnStationClickListener;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;

public class SearchStationActivity extends AppCompatActivity {

    @BindView(R.id.key_word_input)
    EditText keyWordInput;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station);
        ButterKnife.bind(this);

        initRecycler();
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        keyWordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search runs on every edit, so the results follow the typed text without a
                // separate submit step.
                applySearch(s.toString());
            }
        });

        keyWordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The search key only hides the keyboard, because the results already match the
                // text; any other action returns false and gets its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(keyWordInput.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Holds the most recent scan so the next keystroke can cancel it; it is null until the first
     * non-empty query.
     */
    private SearchTask searchTask = null;

    private void applySearch(String search) {
        // A task that has not finished is cancelled with interruption, so its loop stops early and
        // its result is not shown over the newer query.
        if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
            searchTask.cancel(true);
        }

        if (search.isEmpty()) {
            // The null listeners are never called here, because an empty list has no rows to
            // click.
            recyclerView.setAdapter(new StationAdapter(new ArrayList<ServerStation>(), null, null));
        } else {
            searchTask = new SearchTask(search);
            searchTask.execute();
        }
    }

    @OnClick(R.id.back_btn)
    public void onBackButtonClicked() {
        finish();
    }

    private class SearchTask extends AsyncTask<Void, Void, ArrayList<ServerStation>> {

        private String search;

        /**
         * Captures the query at creation, so later edits do not change what this task matches.
         */
        SearchTask(String search) {
            this.search = search;
        }

        @Override
        protected ArrayList<ServerStation> doInBackground(Void... params) {
            try {
                ArrayList<ServerStation> foundedStations = new ArrayList<>();
                if (search.isEmpty()) {
                    return foundedStations;
                }

                for (ServerStation s : DataCache.stations) {
                    // Checked on each station, so a cancelled scan ends within one iteration
                    // instead of walking the whole cache.
                    if (isCancelled()) {
                        return new ArrayList<>();
                    }

                    // Both sides are lowercased, so the name "Central Market" matches the query
                    // "MARK" because "central market" contains "mark".
                    if (s.name.toLowerCase().contains(search.toLowerCase())) {
                        foundedStations.add(s);
                    }
                }
                return foundedStations;
            } catch (Exception e) {
                // Any failure during the scan, such as a station with a null name, gives an empty
                // result instead of crashing the background thread.
                return new ArrayList<>();
            }
        }

        @Override
        protected void onPostExecute(ArrayList<ServerStation> serverStations) {
            super.onPostExecute(serverStations);
            // Only a task that was not cancelled replaces the adapter, so the list reflects the
            // latest query.
            if (!isCancelled()) {
                recyclerView.setAdapter(new StationAdapter(serverStations, new OnStationClickListener() {
                    @Override
                    public void onClick(int stationId) {
                        StationForecastActivity.start(SearchStationActivity.this, stationId);
                    }
                }, null));
            }
        }
    }
}
