/*
 * Shows a route's name, description, type icon and favourite star in a panel, and keeps one
 * vehicle's list of forecasts current. startShowForecasts launches a worker thread that asks the
 * server for that vehicle's forecasts every five seconds and drops entries for stations not in
 * DataCache.stationsHash. It posts the rest to the UI thread, where they are merged into the shown
 * list with one row per station id, ordered by arrival. stopShowForecasts, which is also called on
 * detach, interrupts the thread. The favourite state lives in SettingsStorage and is toggled
 * together for routes sharing a type and number.
 */
package ru.zenvolia.bus70.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.List;

import retrofit2.Response;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.Server;
import ru.zenvolia.bus70.server.data.ServerRoute;
import ru.zenvolia.bus70.server.data.ServerVehicleForecast;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class VehicleForecastsView extends LinearLayout {
    /**
     * Polling thread of the current session, or null when none runs.
     */
    private Thread thread;
    /**
     * Route whose star is shown. updateRouteFav sets it and onFavClick reads it. Polling does not
     * use it, since polling follows the vehicle id given to startShowForecasts.
     */
    int routeId;

    @BindView(R.id.lvVehicleForecasts)
    protected ListView sheetForecastsList;

    @BindView(R.id.bottom_route_name)
    TextView sheetRouteName;

    @BindView(R.id.bottom_route_description)
    TextView sheetRouteDescription;

    @BindView(R.id.bottom_route_type)
    ImageView sheetRouteType;

    /**
     * Sets every route that DataCache.findRoutes returns for this route's type and number to one
     * state, the opposite of the current route's favourite flag. Example: if routes 12 and 40
     * match and 12 is a favourite, a click removes both, otherwise it adds both. A route missing
     * from DataCache.routesHash makes the click do nothing.
     */
    @OnClick(R.id.bottom_sheet_route_fav)
    void onFavClick() {
        if (DataCache.routesHash.containsKey(routeId)) {
            ServerRoute r = DataCache.routesHash.get(routeId);
            List<ServerRoute> found = DataCache.findRoutes(r.type, r.number);
            boolean isFav = SettingsStorage.isFavRoute(routeId);
            if (isFav) {
                for (ServerRoute sr : found) {
                    SettingsStorage.removeFavRoute(sr.id);
                }
            } else {
                for (ServerRoute sr : found) {
                    SettingsStorage.insertFavRoute(sr.id);
                }
            }
            updateRouteFav(routeId);
        }
    }

    @BindView(R.id.bottom_sheet_route_fav)
    ImageView sheetRouteFav;

    /**
     * Rows the adapter shows. The list is created from the first result and is afterwards only
     * changed in place on the UI thread, so the adapter keeps working on the same list object.
     */
    List<ServerVehicleForecast> currentFores;
    /**
     * Null until the first result reaches the UI thread.
     */
    MyVehicleForecastsArrayAdapter currentAdapter;

    public VehicleForecastsView(Context context) {
        super(context);
        init();
    }

    public VehicleForecastsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VehicleForecastsView(Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VehicleForecastsView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The layout must be inflated before binding, because the bound views only exist after the
     * inflate.
     */
    private void init() {
        inflate(getContext(), R.layout.vehicle_forecasts, this);
        ButterKnife.bind(this);
    }

    public static Drawable changeDrawableColor(Context context, int icon, int newColor) {
        return context.getResources().getDrawable(icon).mutate();
    }

    /**
     * Records the route and sets the star. Favourites get the highlighted art, the two type codes
     * grouped under R.color.tram get tram art, and every other code gets bus art. A color resource
     * is chosen per group of codes, and a code outside the four groups leaves it at 0. A route
     * missing from DataCache.routesHash leaves the icon unchanged.
     */
    public void updateRouteFav(int routeId) {
        this.routeId = routeId;
        if (DataCache.routesHash.containsKey(routeId)) {
            ServerRoute r = DataCache.routesHash.get(routeId);
            int color = 0;
            switch (r.type) {
                case "\u0410":
                case "\u0410\u0432":
                    color = R.color.bus;
                    break;
                case "\u0422":
                case "\u0422\u0431":
                    color = R.color.troll;
                    break;
                case "\u0422\u0440":
                case "\u0422\u043c":
                    color = R.color.tram;
                    break;
                case "\u041c":
                case "\u041c\u0442":
                    color = R.color.marsh;
                    break;
            }
            boolean isFav = SettingsStorage.isFavRoute(routeId);
            if (isFav) {
                if (r.type.equals("\u0422\u0440") || r.type.equals("\u0422\u043c")) {
                    sheetRouteFav
                            .setImageDrawable(changeDrawableColor(getContext(), R.drawable.star_tram_hi2x, color));
                } else {
                    sheetRouteFav
                            .setImageDrawable(changeDrawableColor(getContext(), R.drawable.star_bus_hi2x, color));
                }
            } else {
                if (r.type.equals("\u0422\u0440") || r.type.equals("\u0422\u043c")) {
                    sheetRouteFav
                            .setImageDrawable(changeDrawableColor(getContext(), R.drawable.star_tram2x, color));
                } else {
                    sheetRouteFav
                            .setImageDrawable(changeDrawableColor(getContext(), R.drawable.star_bus2x, color));
                }
            }
        }
    }

    /**
     * Starts a new polling thread for the given vehicle id, which stays fixed for that thread's
     * life. Any earlier thread is not stopped here, so callers use stopShowForecasts first.
     */
    public void startShowForecasts(String vehicleId) {
        thread = new MyThread(vehicleId);
        thread.start();
    }

    /**
     * Interrupts the poller and clears the reference, so a second call does nothing.
     */
    public void stopShowForecasts() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    /**
     * Stops polling once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopShowForecasts();
    }

    public void setRouteName(@NonNull String name) {
        sheetRouteName.setText(name);
    }

    public void setRouteDescription(@NonNull String description) {
        sheetRouteDescription.setText(description);
    }

    /**
     * Each pair of type codes shares one icon. A code outside the four pairs leaves the current
     * image in place.
     */
    public void setRouteType(@NonNull String type) {
        switch (type) {
            case "\u0410":
            case "\u0410\u0432":
                sheetRouteType.setImageResource(R.drawable.bus2x);
                break;
            case "\u0422":
            case "\u0422\u0431":
                sheetRouteType.setImageResource(R.drawable.troll2x);
                break;
            case "\u0422\u0440":
            case "\u0422\u043c":
                sheetRouteType.setImageResource(R.drawable.tram2x);
                break;
            case "\u041c":
            case "\u041c\u0442":
                sheetRouteType.setImageResource(R.drawable.marsh2x);
                break;
        }
    }

    /**
     * Poll loop for one vehicle: fetch, drop unknown stations, hand off to the UI thread, sleep
     * five seconds, and repeat until interrupted.
     */
    private class MyThread extends Thread {
        /**
         * The constructor sets this and each request reads it.
         */
        public String vehicleId = "";

        public MyThread(String vehicleId) {
            this.vehicleId = vehicleId;
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    Response<List<ServerVehicleForecast>> resp = Server.getApi9Instance()
                            .getVehicleForecasts(SettingsStorage.getCityCode(), vehicleId)
                            .execute();
                    final List<ServerVehicleForecast> fores = resp.body();
                    // Retrofit gives a null body for an unsuccessful response. The loop then waits
                    // and retries, leaving the shown list untouched.
                    if (fores == null) {
                        sleep(5000);
                        continue;
                    }

                    // Entries whose station id is missing from DataCache.stationsHash are
                    // collected here. They are removed after the scan, because removing inside the
                    // for-each would throw ConcurrentModificationException.
                    ArrayList<ServerVehicleForecast> toDelete = new ArrayList<>();

                    for (ServerVehicleForecast serverVehicleForecast : fores) {
                        if (DataCache.stationsHash.get(serverVehicleForecast.stid) == null) {
                            toDelete.add(serverVehicleForecast);
                        }
                    }

                    fores.removeAll(toDelete);

                    Log.d("VehicleForecasts", "fores.size = " + fores.size());

                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on the UI thread, the only thread that touches
                            // currentFores and the adapter. The response list is copied so that
                            // the shown list is a separate object. getContext() must be an
                            // Activity for the cast that posts this.
                            final List<ServerVehicleForecast> newForecasts = new ArrayList<>(fores);

                            // Merge into the list the adapter already shows
                            if (currentFores != null) {
                                // Rows are matched by station id. A matched row keeps its object
                                // and only takes the new arrt, so the adapter's references stay
                                // valid. New entries with no match are appended.
                                for (final ServerVehicleForecast vf : newForecasts) {
                                    ServerVehicleForecast oldvf = Iterables.getFirst(Iterables
                                            .filter(currentFores,
                                                    new Predicate<ServerVehicleForecast>() {
                                                        @Override
                                                        public boolean apply(ServerVehicleForecast f) {
                                                            return f.stid ==
                                                                    vf.stid;
                                                        }
                                                    }), null);
                                    if (oldvf != null) {
                                        oldvf.arrt = vf.arrt;
                                    } else {
                                        currentFores.add(vf);
                                    }
                                }

                                // Rows whose station id is missing from the new result are
                                // removed. Example: shown stids [4, 6] and new stids [6, 9] leave
                                // 6 with the new arrival, 9 appended and 4 removed, and the sort
                                // then orders them by arrt.
                                List<ServerVehicleForecast> toRemove = new ArrayList<>();
                                for (final ServerVehicleForecast vf : currentFores) {
                                    ServerVehicleForecast newvf = Iterables.getFirst(
                                            Iterables.filter(newForecasts,
                                                    new Predicate<ServerVehicleForecast>() {
                                                        @Override
                                                        public boolean apply(ServerVehicleForecast f) {
                                                            return f.stid ==
                                                                    vf.stid;
                                                        }
                                                    }),
                                            null);
                                    if (newvf == null) {
                                        toRemove.add(vf);
                                    }
                                }
                                for (ServerVehicleForecast vf : toRemove) {
                                    currentFores.remove(vf);
                                }

                                // Sorts in ascending arrt order, so the soonest arrival comes
                                // first.
                                Collections.sort(currentFores,
                                        new Comparator<ServerVehicleForecast>() {
                                            @Override
                                            public int compare(final ServerVehicleForecast o1,
                                                    final ServerVehicleForecast o2) {
                                                return Integer.compare(o1.arrt, o2.arrt);
                                            }
                                        });
                                // The adapter holds this same list object, so a change
                                // notification is enough to redraw.
                                currentAdapter.notifyDataSetChanged();
                            } else {
                                // On the first result the copied list becomes the shown list and
                                // is sorted the same way before the adapter and the list view
                                // receive it.
                                currentFores = newForecasts;
                                Collections
                                        .sort(currentFores, new Comparator<ServerVehicleForecast>() {
                                            @Override
                                            public int compare(final ServerVehicleForecast o1,
                                                    final ServerVehicleForecast o2) {
                                                return Integer.compare(o1.arrt, o2.arrt);
                                            }
                                        });
                                currentAdapter = new MyVehicleForecastsArrayAdapter(
                                        (Activity) getContext(),
                                        currentFores);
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
