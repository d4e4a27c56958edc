/*
 * Shows live forecasts and a favourite toggle for one station, chosen by the id passed through
 * start. onCreate looks the id up in DataCache.stationsHash and closes the screen if it is
 * missing. Otherwise it builds a StationForecastsView, records the station as viewed, and paints
 * the title and the favourite icon. The stationId field is shared by the favourite toggle and the
 * forecast start in onStart. The forecasts run only between onStart and onStop.
 */
package ru.zenvolia.bus70.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.StationForecastsView;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class StationForecastActivity extends AppCompatActivity {
    @BindView(R.id.main_content)
    FrameLayout mainContent;
    @BindView(R.id.subtitle)
    TextView subtitle;
    /**
     * Set from the intent extra, or -1 when none was given; updateStationFav also writes it.
     */
    int stationId;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.fav_icon)
    ImageView favIcon;

    private StationForecastsView forecastsView = null;

    /**
     * The "station_id" key must match the one read in onCreate.
     */
    public static void start(Context context, int stationId) {
        Intent starter = new Intent(context, StationForecastActivity.class);
        starter.putExtra("station_id", stationId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_forecast);
        ButterKnife.bind(this);

        stationId = this.getIntent().getIntExtra("station_id", -1);

        // -1 is the default for a missing extra, so both a missing extra and an unknown id close
        // the screen before any view is built.
        if (stationId == -1 || !DataCache.stationsHash.containsKey(stationId)) {
            finish();
        } else {
            initView();
            updateStationFav(stationId);
        }
    }

    @OnClick(R.id.back_btn)
    public void onBackButtonClicked() {
        finish();
    }

    private void initView() {
        ServerStation station = DataCache.stationsHash.get(stationId);
        // Checked again because a key can be present in the map with a null value.
        if (station == null) {
            finish();
        } else {
            forecastsView = new StationForecastsView(this);
            // The activity's own title bar shows the name and description, so the view's toolbar
            // is hidden.
            forecastsView.setToolbarVisibility(false);

            // Recorded only after the station is confirmed to exist, so unknown ids never reach
            // the viewed list.
            SettingsStorage.insertViewedStation(station.id);

            forecastsView.setStationName(station.name);
            forecastsView.setStationDescription(station.description);
            forecastsView.setStationType(station.type);
            forecastsView.updateStationFav(station.id);
            mainContent.addView(forecastsView);

            title.setText(station.name);
            subtitle.setText(station.description);
        }
    }

    @OnClick(R.id.fav_icon)
    void onFavClick() {
        // The stored state is read fresh each time, so one tap toggles between added and removed.
        // The icon is then redrawn to match.
        boolean isFav = SettingsStorage.isFavStation(stationId);
        if (isFav) {
            SettingsStorage.removeFavStation(stationId);
        } else {
            SettingsStorage.insertFavStation(stationId);
        }

        updateStationFav(stationId);
    }

    /**
     * Also overwrites the stationId field. An id not in the cache, or mapped to null there, leaves
     * the icon unchanged.
     */
    public void updateStationFav(int stationId) {
        this.stationId = stationId;

        if (DataCache.stationsHash.get(stationId) != null) {
            ServerStation s = DataCache.stationsHash.get(stationId);
            boolean isFav = SettingsStorage.isFavStation(stationId);
            // type 0 is a bus stop, anything else a tram stop
            if (isFav) {
                if (s.type == 0) {
                    favIcon.setImageResource(R.drawable.star_bus_hi2x);
                } else {
                    favIcon.setImageResource(R.drawable.star_tram_hi2x);
                }
            } else {
                if (s.type == 0) {
                    favIcon.setImageResource(R.drawable.star_bus2x);
                } else {
                    favIcon.setImageResource(R.drawable.star_tram2x);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Forecasts run only while the activity is visible. forecastsView stays null when the
        // station was not found.
        if (forecastsView != null) forecastsView.startShowForecasts(stationId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart, so forecasts stop whenever the screen is no longer visible.
        if (forecastsView != null) forecastsView.stopShowForecasts();
    }
}
