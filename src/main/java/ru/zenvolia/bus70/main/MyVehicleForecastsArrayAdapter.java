/*
 * Lists the upcoming stops of one vehicle. Each row shows a stop name, looked up in
 * DataCache.stationsHash by the forecast's station id, and the arrival time in whole minutes.
 * Child views are cached per row in a ViewHolder kept as the row's tag.
 */
package ru.zenvolia.bus70.main;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.server.data.ServerVehicleForecast;

public class MyVehicleForecastsArrayAdapter extends ArrayAdapter<ServerVehicleForecast> {
    private final Activity context;
    private final List<ServerVehicleForecast> forecasts;

    public MyVehicleForecastsArrayAdapter(final Activity context,
                                          final List<ServerVehicleForecast> forecasts) {
        super(context, R.layout.station_forecast_list_item, forecasts);
        this.context = context;
        this.forecasts = forecasts;
    }

    static class ViewHolder {
        public TextView stationTextView;
        public TextView arrTimeTextView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        ViewHolder holder;
        if (rowView == null) {
            final LayoutInflater inflater = context.getLayoutInflater();
            // Rows use their own layout here, not the one given to the ArrayAdapter constructor.
            rowView = inflater.inflate(R.layout.vehicle_forecast_list_item, parent, false);
            holder = new ViewHolder();

            holder.stationTextView = (TextView)rowView.findViewById(R.id.station_name);
            holder.arrTimeTextView = (TextView)rowView.findViewById(R.id.arr_time);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder)rowView.getTag();
        }

        final ServerVehicleForecast vf = forecasts.get(position);
        final ServerStation st = DataCache.stationsHash.get(vf.stid);
        // When the id is missing from the cache, the name text is not set.
        if (st != null) {
            holder.stationTextView.setText("• " + st.name);
        }
        // arrt is in seconds; integer division shows 119 s as "1 мин.".
        holder.arrTimeTextView.setText(Integer.toString(vf.arrt / 60) + " мин.");
        return rowView;
    }
}
