/*
 * Shows the user's favourite stations as a list and lets them delete entries in an edit mode. On
 * every resume the list is rebuilt from the stored favourite ids, each matched against the cached
 * station map. The edit and save buttons are never both visible. Whichever one is visible reflects
 * the adapter's edit mode. A delete goes straight to storage through the adapter's callback.
 * Tapping a station opens its forecast screen.
 */
package ru.zenvolia.bus70.menu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.fav.data.FavStation;
import ru.zenvolia.bus70.menu.adapters.StationAdapter;
import ru.zenvolia.bus70.menu.listeners.OnStationClickListener;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class FavouriteStationsActivity extends AppCompatActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.save_button)
    ImageView saveButton;
    @BindView(R.id.edit_button)
    ImageView editButton;

    private StationAdapter stationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_stations);

        ButterKnife.bind(this);
        // The layout manager is set once here. Only the adapter is replaced on each resume.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here picks up favourites that were added or removed while another screen was
        // in front.
        initRecycler();
    }

    private void initRecycler() {
        List<ServerStation> stations = new ArrayList<>();

        List<FavStation> favStations = SettingsStorage.getFavStations();
        // Rows follow the stored favourites order. Ids missing from the cache are skipped, so
        // three stored favourites with one unknown id give two rows.
        for (FavStation favStation : favStations) {
            if (DataCache.stationsHash.containsKey(favStation.stationId)) {
                stations.add(DataCache.stationsHash.get(favStation.stationId));
            }
        }

        stationAdapter = new StationAdapter(stations, new OnStationClickListener() {
            @Override
            public void onClick(int stationId) {
                StationForecastActivity.start(FavouriteStationsActivity.this, stationId);

            }
        }, new StationAdapter.OnItemDeleteClickListener() {
            @Override
            public void onDelete(int stationId) {
                // Each delete is written to storage at once. The save button does not batch or
                // confirm deletions.
                SettingsStorage.removeFavStation(stationId);
            }
        });
        stationAdapter.setOnAllItemsDeletedListener(new StationAdapter.OnAllItemsDeletedListener() {
            @Override
            public void onAllDeleted() {
                // When the last row is deleted, the buttons switch back to view state. The
                // adapter's edit flag is not changed here.
                saveButton.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
            }
        });
        // The rebuilt adapter keeps the edit mode that the buttons show.
        stationAdapter.setEditModeEnabled(saveButton.getVisibility() == View.VISIBLE);
        recyclerView.setAdapter(stationAdapter);
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        finish();
    }

    @OnClick(R.id.edit_button)
    public void onEditButtonClicked() {
        // Save being visible means edit mode is on. The three handlers below keep the buttons and
        // the adapter in step.
        saveButton.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
        stationAdapter.setEditModeEnabled(true);
    }

    @OnClick(R.id.save_button)
    public void onSaveButtonClicked() {
        saveButton.setVisibility(View.GONE);
        editButton.setVisibility(View.VISIBLE);
        stationAdapter.setEditModeEnabled(false);
    }
}
