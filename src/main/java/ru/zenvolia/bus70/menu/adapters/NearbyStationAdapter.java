/*
 * Builds RecyclerView rows for stations near a fixed point. Each row shows the name, the distance
 * from that point, a bus or tram icon and the description. The point is set once in the
 * constructor, and every row measures its distance from it with NearbyStationsActivity.distFrom.
 * Tapping the arrow or the row itself passes the station id to a single listener.
 */
package ru.zenvolia.bus70.menu.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.menu.NearbyStationsActivity;
import ru.zenvolia.bus70.menu.listeners.OnStationClickListener;
import ru.zenvolia.bus70.server.data.ServerStation;

public class NearbyStationAdapter extends RecyclerView.Adapter<NearbyStationAdapter.StationViewHolder> {

    /**
     * The reference point for every row's distance. It never changes after construction, so a new
     * position needs a new adapter.
     */
    private double lat;
    private double lng;
    private List<ServerStation> stations;
    private OnStationClickListener onStationClickListener;

    /**
     * The listener is called without a null check, so it must be non-null for taps to work.
     */
    public NearbyStationAdapter(double lat, double lng, List<ServerStation> stations, OnStationClickListener onStationClickListener) {
        this.lat = lat;
        this.lng = lng;
        this.stations = stations;
        this.onStationClickListener = onStationClickListener;
    }

    @Override
    public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_nearby_station, parent, false);
        return new StationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StationViewHolder viewHolder, int position) {
        final ServerStation station = stations.get(position);

        viewHolder.stationName.setText(station.name);
        // The distance is printed as an integer with an "m" suffix, so a value of 250 shows as
        // "250m".
        viewHolder.distance.setText(String.format(Locale.getDefault(), "%dm", NearbyStationsActivity.distFrom(lat, lng, station.lat0, station.lon0)));
        // Listeners are set again on each bind because holders are recycled; each closure captures
        // the station of the current position.
        viewHolder.arrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStationClickListener.onClick(station.id);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStationClickListener.onClick(station.id);
            }
        });

        // Type 0 gets the bus icon, and any other value gets the tram icon.
        if (station.type == 0) {
            viewHolder.type.setImageResource(R.drawable.forecast_ico_bus);
        } else {
            viewHolder.type.setImageResource(R.drawable.forecast_ico_tram);
        }
        viewHolder.description.setText(station.description);
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Looks up the child views once per inflated card, so binding does not search the layout
     * again.
     */
    static class StationViewHolder extends RecyclerView.ViewHolder {
        TextView stationName;
        TextView distance;
        ImageView arrowBtn;
        ImageView type;
        TextView description;

        StationViewHolder(View itemView) {
            super(itemView);
            stationName = ((TextView) itemView.findViewById(R.id.station_name));
            distance = ((TextView) itemView.findViewById(R.id.distance));
            arrowBtn = ((ImageView) itemView.findViewById(R.id.arrow_btn));
            type = ((ImageView) itemView.findViewById(R.id.type));
            description = ((TextView) itemView.findViewById(R.id.station_description));
        }
    }
}
