/*
 * Turns a city list into a list split into letter sections and shows it in a ListView.
 * convertToListWithTitles puts an upper-case letter String before each run of cities that share a
 * first letter. The adapter draws String items as separator rows and ServerCity items as clickable
 * rows, which pass their city to an OnCityClickListener. The list given to the constructor is both
 * the adapter's backing data and the list that getView reads by position.
 */
package ru.zenvolia.bus70.settings;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.data.ServerCity;

public class MyCityArrayAdapter extends ArrayAdapter<Object> {
    private final Activity context;
    private final List<Object> objects;
    private OnCityClickListener onCityClickListener;

    public MyCityArrayAdapter(Activity context, List<Object> cities, OnCityClickListener onCityClickListener) {
        super(context, R.layout.settings_city_list_item, cities);
        this.context = context;
        this.onCityClickListener = onCityClickListener;
        this.objects = cities;
    }

    /**
     * Input must already be grouped by first letter, because a header is added each time the
     * lower-cased first letter differs from the previous one, so unsorted input repeats letters.
     * For example, Abakan, Anapa, Barnaul gives "A", Abakan, Anapa, "B", Barnaul. An empty name
     * makes charAt(0) throw. A name starting with '*' that comes first gets no header.
     */
    public static List<Object> convertToListWithTitles(List<ServerCity> cities){
        char lastLetter = '*';
        List<Object> objects = new ArrayList<>();
        for (ServerCity serverCity : cities) {
            if (serverCity.name.toLowerCase().charAt(0) != lastLetter) {
                objects.add(String.valueOf(serverCity.name.charAt(0)).toUpperCase());
                lastLetter = serverCity.name.toLowerCase().charAt(0);
            }
            objects.add(serverCity);
        }
        return objects;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // convertView is ignored and a new row is inflated on each call, so a recycled view of the
        // other layout kind is never returned.
        Object obj = objects.get(position);
        View view;
        if (obj instanceof ServerCity) {
            view = context.getLayoutInflater().inflate(R.layout.settings_city_list_item, parent, false);
            TextView nameTextView =
                    (TextView) view.findViewById(R.id.city_name);
            ServerCity c = (ServerCity) obj;
            nameTextView.setText(c.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's city to the listener given at construction.
                    onCityClickListener.onClick(c);
                }
            });
        } else {
            // Anything that is not a ServerCity is treated as a header String; any other type
            // would throw ClassCastException here.
            String letterName = (String) obj;

            view = context.getLayoutInflater().inflate(R.layout.letter_title_separator, parent, false);
            TextView letter = (TextView) view.findViewById(R.id.letter);
            letter.setText(letterName);
            // Separator rows get no click handler, so tapping a letter does nothing.
            view.setOnClickListener(null);
        }
        return view;
    }

    public interface OnCityClickListener {
        void onClick(ServerCity city);
    }
}
