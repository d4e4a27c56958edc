package ru.zenvolia.bus70.menu.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * What the station forecast rows show, in the order MyStationForecastsArrayAdapter reads the
 * position: 0 arrival times, 1 the direction, 2 the last stop.
 */
public class ForecastSpinnerAdapter extends ArrayAdapter<String> {

    public ForecastSpinnerAdapter(Context context, int resource) {
        super(context, resource, new String[]{"Время прибытия", "Направление", "Последняя остановка"});
    }
}
