/*
 * Shows a station's name, description, type icon and favourite star in a panel, and keeps that
 * station's list of arrival forecasts current. startShowForecasts launches a worker thread that
 * asks the server for the station's forecasts every five seconds and groups them by route into
 * ComplexForecasts. It posts the result to the UI thread, where it is merged into the list the
 * adapter already shows. stopShowForecasts, which is also called on detach, interrupts that
 * thread. The route filter reads DataCache.routesHash, the favourite state lives in
 * SettingsStorage, and the spinner's position goes to the adapter through setCurrentType.
 */
package ru.zenvolia.bus70.main;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.data.ComplexForecasts;
import ru.zenvolia.bus70.menu.adapters.ForecastSpinnerAdapter;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.Server;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.server.data.ServerStationForecast;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class StationForecastsView extends LinearLayout {
    /**
     * Polling thread of the current session, or null when none runs. startShowForecasts replaces
     * it and stopShowForecasts clears it.
     */
    private MyThread thread;
    /**
     * Station being shown. The polling thread reads this field on every request, so changing it
     * (as updateStationFav does) sends the next request for the new station.
     */
    int stationId;

    @BindView(R.id.lvStationForecasts)
    protected ListView sheetForecastsList;

    @BindView(R.id.bottom_sheet_station_name)
    TextView sheetStationName;

    @BindView(R.id.bottom_sheet_station_description)
    TextView sheetStationDescription;

    @BindView(R.id.bottom_sheet_station_type)
    ImageView sheetStationType;

    /**
     * Flips the station's favourite flag in SettingsStorage, then redraws the star from the new
     * state. It is reached through the click listener that the binding class puts on the star
     * view.
     */
    @OnClick(R.id.bottom_sheet_station_fav)
    void onFavClick() {
        boolean isFav = SettingsStorage.isFavStation(stationId);
        if (isFav) {
            SettingsStorage.removeFavStation(stationId);
        } else {
            SettingsStorage.insertFavStation(stationId);
        }
        updateStationFav(stationId);
    }

    @BindView(R.id.bottom_sheet_station_fav)
    ImageView sheetStationFav;

    @BindView(R.id.emptyText)
    TextView emptyText;

    @BindView(R.id.toolbar)
    RelativeLayout toolbar;

    @BindView(R.id.forecast_title_spinner)
    Spinner forecastSpinner;

    /**
     * Rows the adapter shows, one per route id. The list is created from the first result and is
     * afterwards only changed in place on the UI thread, so the adapter keeps working on the same
     * list object.
     */
    List<ComplexForecasts> currentComplexFores;
    /**
     * Null until the first result reaches the UI thread. The spinner listener and the merge branch
     * both depend on that.
     */
    MyStationForecastsArrayAdapter currentAdapter;

    public StationForecastsView(Context context) {
        super(context);
        init();
    }

    public StationForecastsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StationForecastsView(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public StationForecastsView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout must be inflated before binding, because the bound views only exist after the
     * inflate. The list shows the empty view while it has no adapter or the adapter has no rows.
     */
    private void init() {
        inflate(getContext(), R.layout.station_forecasts, this);
        ButterKnife.bind(this);
        sheetForecastsList.setEmptyView(emptyText);
        forecastSpinner.setAdapter(new ForecastSpinnerAdapter(getContext(), R.layout.spinner_item));
        forecastSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection made before the first forecast arrives finds no adapter; the adapter
                // takes it when it is built.
                if (currentAdapter != null)
                    currentAdapter.setCurrentType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Starts a new polling thread without stopping any earlier one, so callers end a previous
     * session with stopShowForecasts first.
     */
    public void startShowForecasts(int stationId) {
        this.stationId = stationId;
        thread = new MyThread();
        thread.start();
    }

    /**
     * The interrupted poller ends at its next sleep or loop check. Clearing the reference makes a
     * second call do nothing.
     */
    public void stopShowForecasts() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Stops polling once the view leaves the window, so the thread stops requesting data for a
     * panel that is no longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShowForecasts();
    }

    public void setStationName(@NonNull String name) {
        sheetStationName.setText(name);
    }

    public void setStationDescription(@NonNull String description) {
        sheetStationDescription.setText(description);
    }

    /**
     * Type 0 shows the bus icon and every other value shows the tram icon.
     */
    public void setStationType(int type) {
        if (type == 0) {
            sheetStationType.setImageResource(R.drawable.forecast_ico_bus);
        } else {
            sheetStationType.setImageResource(R.drawable.forecast_ico_tram);
        }
    }

    /**
     * Records the station id and sets the star icon. Favourites get the highlighted art, and the
     * cached station's type picks bus art (0) or tram art (anything else). A station missing from
     * DataCache.stationsHash leaves the icon unchanged.
     */
    public void updateStationFav(int stationId) {
        this.stationId = stationId;
        if (DataCache.stationsHash.containsKey(stationId)) {
            ServerStation s = DataCache.stationsHash.get(stationId);
            boolean isFav = SettingsStorage.isFavStation(stationId);
            if (isFav) {
                if (s.type == 0) {
                    sheetStationFav.setImageResource(R.drawable.star_bus_hi2x);
                } else {
                    sheetStationFav.setImageResource(R.drawable.star_tram_hi2x);
                }
            } else {
                if (s.type == 0) {
                    sheetStationFav.setImageResource(R.drawable.star_bus2x);
                } else {
                    sheetStationFav.setImageResource(R.drawable.star_tram2x);
                }
            }
        }
    }

    /**
     * True shows the toolbar. False uses GONE, so the toolbar takes no layout space.
     */
    public void setToolbarVisibility(boolean visibility) {
        toolbar.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Poll loop: fetch, group by route, hand off to the UI thread, sleep five seconds, and repeat
     * until interrupted. All work on views and on the shown list happens inside runOnUiThread.
     */
    private class MyThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!isInterrupted()) {
                try {
                    // Blocking Retrofit call made on this thread. The city code is read again on
                    // each cycle.
                    Response<List<ServerStationForecast>> resp = Server.getApi9Instance()
                            .getStationForecasts(SettingsStorage.getCityCode(), stationId)
                            .execute();
                    List<ServerStationForecast> fores = resp.body();
                    // Retrofit gives a null body for an unsuccessful response. The loop then waits
                    // and retries, leaving the shown list untouched.
                    if (fores == null) {
                        sleep(5000);
                        continue;
                    }

                    // Groups forecasts by route id and skips entries whose route is absent from
                    // DataCache.routesHash. The first entry of a route fixes where and last, and
                    // each entry appends its arrival and its two flags at the same index. Example:
                    // entries (rid 3, a), (rid 3, b) and (rid 8, c) give rid 3 with arrtimes [a,
                    // b] and rid 8 with [c].
                    final Map<Integer, ComplexForecasts> cfores = new HashMap<>();

                    for (ServerStationForecast sf : fores) {
                        if (DataCache.routesHash.get(sf.rid) != null) {
                            if (!cfores.containsKey(sf.rid)) {
                                ComplexForecasts cf = new ComplexForecasts();
                                cf.rid = sf.rid;
                                cf.where = sf.where;
                                cf.last = sf.last;
                                cf.arrtimes = new ArrayList<>();
                                cf.wifi = new ArrayList<>();
                                cf.low_floor = new ArrayList<>();
                                cfores.put(sf.rid, cf);
                            }

                            cfores.get(sf.rid).arrtimes.add(sf.arrt);
                            // Only the string "1" counts as true for wifi and low_floor.
                            cfores.get(sf.rid).wifi.add(sf.wifi.equals("1"));
                            cfores.get(sf.rid).low_floor.add(sf.low_floor.equals("1"));

                        }
                    }

                    Log.d("StationForecasts", "fores.size = " + fores.size());

                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // This runs on the UI thread, the only thread that touches
                            // currentComplexFores and the adapter, so the merge needs no locking.
                            // getContext() must be an Activity for the cast that posts it.
                            final List<ComplexForecasts> newComplexForecasts = new ArrayList<>(
                                    cfores.values());

                            // Merge into the list the adapter already shows
                            if (currentComplexFores != null) {
                                for (final ComplexForecasts cf : newComplexForecasts) {
                                    // Rows are matched by route id. An existing row object is kept
                                    // and takes arrtimes, their index-aligned wifi and low_floor,
                                    // and last from the new result, so the adapter's references
                                    // stay valid.
                                    ComplexForecasts oldcf = Iterables.getFirst(Iterables.filter(
                                            currentComplexFores,
                                            new Predicate<ComplexForecasts>() {
                                                @Override
                                                public boolean apply(ComplexForecasts c) {
                                                    return c.rid == cf.rid;
                                                }
                                            }), null);
                                    if (oldcf != null) {
                                        oldcf.arrtimes = cf.arrtimes;
                                        oldcf.wifi = cf.wifi;
                                        oldcf.low_floor = cf.low_floor;
                                        oldcf.last = cf.last;
                                    } else {
                                        currentComplexFores.add(cf);
                                    }
                                }

                                // Rows whose route is missing from the new result are collected
                                // first and removed afterwards, because removing inside the
                                // for-each would throw ConcurrentModificationException. Example:
                                // shown rids [5, 7] and new rids [7, 9] leave 7 updated in place,
                                // 9 appended and 5 removed.
                                List<ComplexForecasts> toRemove = new ArrayList<>();
                                for (final ComplexForecasts cf : currentComplexFores) {
                                    ComplexForecasts newcf = Iterables.getFirst(Iterables.filter(
                                            newComplexForecasts,
                                            new Predicate<ComplexForecasts>() {
                                                @Override
                                                public boolean apply(ComplexForecasts c) {
                                                    return c.rid == cf.rid;
                                                }
                                            }), null);
                                    if (newcf == null) {
                                        toRemove.add(cf);
                                    }
                                }
                                for (ComplexForecasts cf : toRemove) {
                                    currentComplexFores.remove(cf);
                                }

                                // Orders rows by their first arrival time. Every group holds at
                                // least one arrival, because a group is only created just before
                                // an entry is appended to it, so get(0) exists.
                                Collections.sort(currentComplexFores, new Comparator<ComplexForecasts>() {
                                    @Override
                                    public int compare(final ComplexForecasts o1,
                                            final ComplexForecasts o2) {
                                        return o1.arrtimes.get(0).compareTo(o2.arrtimes.get(0));
                                    }
                                });

                                // The adapter holds this same list object, so a change
                                // notification is enough to redraw.
                                currentAdapter.notifyDataSetChanged();

                            } else {
                                // On the first result the new list becomes the shown list and is
                                // sorted the same way before the adapter and the list view receive
                                // it.
                                currentComplexFores = newComplexForecasts;
                                Collections.sort(currentComplexFores, new Comparator<ComplexForecasts>() {
                                    @Override
                                    public int compare(final ComplexForecasts o1,
                                            final ComplexForecasts o2) {
                                        return o1.arrtimes.get(0).compareTo(o2.arrtimes.get(0));
                                    }
                                });
                                currentAdapter = new MyStationForecastsArrayAdapter(
                                        (Activity) getContext(),
                                        currentComplexFores);
                                currentAdapter.setCurrentType(forecastSpinner.getSelectedItemPosition());
                                sheetForecastsList.setAdapter(currentAdapter);
                            }

                        }
                    });

                    // Five-second pause between requests. An interrupt during the pause ends the
                    // thread through the catch below.
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed request waits out the interval as well before the next try.
                    try {
                        sleep(5000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }

            }
        }
    }

}
