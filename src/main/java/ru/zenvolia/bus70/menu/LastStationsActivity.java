/*
 * Lists the recently viewed stations, newest data read from storage on every resume and resolved
 * against the cached station map. Tapping a row opens that station's forecast. No delete listener
 * is passed, so this list only reads storage and never changes it.
 */
package ru.zenvolia.bus70.menu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.data.ViewedStation;
import ru.zenvolia.bus70.menu.adapters.StationAdapter;
import ru.zenvolia.bus70.menu.listeners.OnStationClickListener;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class LastStationsActivity extends AppCompatActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    private StationAdapter stationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_seen_stations);

        ButterKnife.bind(this);
        // The layout manager is set once. Each resume replaces only the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on resume shows a station viewed on the forecast screen as soon as the user
        // comes back.
        initRecycler();
    }

    private void initRecycler() {
        List<ServerStation> stations = new ArrayList<>();
        List<ViewedStation> viewedStations = SettingsStorage.getLast10ViewedStation();
        for (ViewedStation viewedStation : viewedStations) {
            // get returns null for ids absent from the cache, and those rows are dropped. Ten
            // viewed stations with two unknown ids give eight rows, in storage order.
            ServerStation serverStation = DataCache.stationsHash.get(viewedStation.stationId);
            if (serverStation != null) {
                stations.add(serverStation);
            }
        }
        // The third argument is null, so the adapter gets no delete callback here, unlike the
        // favourites screen.
        stationAdapter = new StationAdapter(stations, new OnStationClickListener() {
            @Override
            public void onClick(int stationId) {
                StationForecastActivity.start(LastStationsActivity.this, stationId);
            }
        }, null);
        recyclerView.setAdapter(stationAdapter);
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        finish();
    }
}
