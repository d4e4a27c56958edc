/*
 * Feeds a station search box from a fixed snapshot of all stations. The Filter built by getFilter
 * rebuilds the shown list from that snapshot on each query. It matches names case-insensitively by
 * substring or, for one fixed label, lists the recently viewed stations from SettingsStorage,
 * resolved through DataCache. performFiltering fills a shared suggestion list and hands a copy to
 * publishResults, which replaces the shown list and calls notifyDataSetChanged. getCount and
 * getItem read only the shown list, so rows follow the last published result.
 */
package ru.zenvolia.bus70.main;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.data.ViewedStation;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

@SuppressWarnings("WeakerAccess")
public class MySearchStationsArrayAdapter extends ArrayAdapter<ServerStation> {
    private final Context mContext;
    private final int mLayoutResourceId;
    /**
     * Rows currently shown; starts as a copy of the constructor list and is cleared and refilled
     * by each publishResults.
     */
    private final List<ServerStation> mStations;
    /**
     * Snapshot of every station taken at construction; name searches and the null-constraint reset
     * read it, and nothing in this class changes it afterwards.
     */
    private final List<ServerStation> mStations_All;
    /**
     * Scratch list that performFiltering fills, which Filter runs off the UI thread.
     */
    private final List<ServerStation> mStations_Suggestion;

    public MySearchStationsArrayAdapter(@NonNull final Context context,
                                        @NonNull final List<ServerStation> stations) {
        super(context, R.layout.search_station_list_item, stations);

        this.mContext = context;
        this.mLayoutResourceId = R.layout.search_station_list_item;
        // Copies, so later changes to the caller's list are not seen by getCount or getItem.
        this.mStations = new ArrayList<>(stations);
        this.mStations_All = new ArrayList<>(stations);
        this.mStations_Suggestion = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mStations.size();
    }

    @Override
    public ServerStation getItem(final int position) {
        return mStations.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are plain positions, so they shift whenever a filter pass changes the shown list.
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        try
        {
            if (convertView == null) {
                // Inflation goes through the Activity's inflater, so the context passed in must be
                // an Activity; otherwise the cast throws and the catch below returns convertView
                // unchanged.
                final LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
                convertView = inflater.inflate(mLayoutResourceId, parent, false);
            }

            final ServerStation station = getItem(position);
            final ImageView type = (ImageView)convertView.findViewById(R.id.station_type);
            final TextView name = (TextView)convertView.findViewById(R.id.station_name);
            final TextView description = (TextView)convertView.findViewById(R.id.station_description);

            name.setText(station.name);
            description.setText(station.description);

            // Type 0 gets the bus icon; every other type value gets the tram icon.
            if (station.type == 0)
                type.setImageResource(R.drawable.forecast_ico_bus);
            else
                type.setImageResource(R.drawable.forecast_ico_tram);
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            public String convertResultToString(final Object resultValue) {
                // Picking a suggestion puts the station name into the search field.
                return ((ServerStation) resultValue).name;
            }

            @Override
            protected FilterResults performFiltering(@Nullable CharSequence constraint) {
                final FilterResults results;
                if (constraint != null) {
                    // The same list object is reused for every pass, so it is cleared first;
                    // publishResults gets a copy, which the next pass leaves alone.
                    mStations_Suggestion.clear();
                    Log.d("search", "mStations_All = " + mStations_All.size());
                    Log.d("search", "search for " + constraint);
                    // CharSequence.equals matches only when the constraint is a String with
                    // exactly this text; then recently viewed stations are listed instead of name
                    // matches.
                    if (constraint.equals("Последние 10")) {
                        final List<ViewedStation> vstations =
                                SettingsStorage.getLast10ViewedStation();
                        Log.d("search", "vstations = " + vstations.size());
                        for (ViewedStation vs : vstations) {
                            // Viewed entries whose id is not in the cache are skipped and only
                            // logged.
                            if (DataCache.stationsHash.containsKey(vs.stationId))
                                mStations_Suggestion.add(DataCache.stationsHash.get(vs.stationId));
                            else
                                Log.d("search", "not found = " + vs.stationId);
                        }
                    } else for (ServerStation station : mStations_All) {
                        // Case-insensitive substring match: typing "ab" keeps a station named "Cab
                        // Stop".
                        if (station.name.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            mStations_Suggestion.add(station);
                        }
                    }

                    Log.d("search", "mStations_Suggestion = " + mStations_Suggestion.size());

                    results = new FilterResults();
                    results.values = new ArrayList<>(mStations_Suggestion);
                    results.count = mStations_Suggestion.size();
                } else {
                    // A null constraint yields empty results with count 0, so publishResults takes
                    // its restore branch.
                    results = new FilterResults();
                }
                return results;
            }

            @Override
            protected void publishResults(final CharSequence constraint, @Nullable final FilterResults results) {
                // The shown list is cleared first, so a non-null query with no matches leaves it
                // empty, while a null constraint refills it from the full snapshot.
                mStations.clear();

                if (results != null && results.count > 0) {
                    final List<?> result = (List<?>) results.values;
                    for (final Object object : result) {
                        // Items that are not ServerStation are dropped while copying.
                        if (object instanceof ServerStation) {
                            mStations.add((ServerStation) object);
                        }
                    }
                } else if (constraint == null) {
                    mStations.addAll(mStations_All);
                }
                notifyDataSetChanged();
            }
        };
    }
}
