/*
 * Builds the rows of the favourite-station list from a list of FavStation entries. Each row looks
 * up its station in DataCache.stationsHash to get the name, description and type icon. Taps are
 * forwarded to an OnRemoveStationListener: a tap on the row goes to onShowStationPressed, and a
 * tap on the remove icon goes to onRemoveStationPressed. The adapter does not change the list
 * itself; the listener's owner edits the list and calls notifyDataSetChanged.
 */
package ru.zenvolia.bus70.fav;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.fav.data.FavStation;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;

public class MyFavStationsArrayAdapter extends ArrayAdapter<FavStation> {
    private final Activity context;
    private final List<FavStation> favStations;
    /**
     * Optional; while it is null, taps on a row or on its remove icon do nothing.
     */
    private OnRemoveStationListener mListener;

    public MyFavStationsArrayAdapter(Activity context, List<FavStation> favStations) {
        super(context, R.layout.fav_station_list_item, favStations);
        this.context = context;
        this.favStations = favStations;
    }

    public void setOnRemoveStationListener(OnRemoveStationListener listener) {
        mListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while filling the row is printed, and the row is returned as far as it got
        // filled.
        try {
            // Final so that the click listeners below capture this row's own entry.
            final FavStation station = getItem(position);

            // A recycled row is reused as it is, and a new one is inflated only when none is
            // passed in.
            if (convertView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                convertView = inflater.inflate(R.layout.fav_station_list_item, parent, false);
            }

            // Listeners are rebound on every call so recycled rows act on their current station
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onShowStationPressed(station.stationId);
                }
            });
            final ImageView removeImg = (ImageView) convertView.findViewById(R.id.station_remove);
            removeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onRemoveStationPressed(station.stationId);
                }
            });

            ImageView type = (ImageView) convertView.findViewById(R.id.station_type);
            TextView name = (TextView) convertView.findViewById(R.id.station_name);
            TextView description = (TextView) convertView.findViewById(R.id.station_description);
            // Stations not in the cache show an empty row, not the recycled row's old station.
            if (DataCache.stationsHash.containsKey(station.stationId)) {
                ServerStation servStation = DataCache.stationsHash.get(station.stationId);

                name.setText(servStation.name);
                description.setText(servStation.description);
                // Type 0 gets the bus icon, and any other value gets the tram icon.
                if (servStation.type == 0)
                    type.setImageResource(R.drawable.forecast_ico_bus);
                else
                    type.setImageResource(R.drawable.forecast_ico_tram);
            } else {
                name.setText("");
                description.setText("");
                type.setImageDrawable(null);
            }
        } catch (Exception e) { e.printStackTrace(); }

        return convertView;
    }

    /**
     * Package-private, so only classes in this package can implement it. Each method receives the
     * stationId of the tapped row's FavStation.
     */
    interface OnRemoveStationListener {
        void onRemoveStationPressed(int stationId);
        void onShowStationPressed(int stationId);
    }
}
