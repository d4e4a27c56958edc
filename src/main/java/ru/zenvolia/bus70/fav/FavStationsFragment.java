/*
 * Lists the user's favourite stations and lets each one be removed or opened. The list read from
 * SettingsStorage is handed to MyFavStationsArrayAdapter, which keeps that same list object, so
 * removals made here appear once notifyDataSetChanged is called. Removing a station deletes its id
 * from storage and from the shown list. Opening one stores the id through
 * MainFragment.setStartWithStationId and then goes back as the back button would.
 */
package ru.zenvolia.bus70.fav;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Iterator;
import java.util.List;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.fav.data.FavStation;
import ru.zenvolia.bus70.main.MainFragment;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class FavStationsFragment extends Fragment {

    public FavStationsFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static Fragment newInstance() {
        return new FavStationsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fav_stations, container, false);
    }

    @BindView(R.id.lvFavStations)
    ListView lvFavStations;

    @BindView(R.id.emptyText)
    TextView emptyText;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        final List<FavStation> favStations = SettingsStorage.getFavStations();

        final MyFavStationsArrayAdapter adapter = new MyFavStationsArrayAdapter(getActivity(), favStations);
        adapter.setOnRemoveStationListener(new MyFavStationsArrayAdapter.OnRemoveStationListener() {
            @Override
            public void onRemoveStationPressed(int stationId) {
                SettingsStorage.removeFavStation(stationId);
                // Every entry with that id is dropped, duplicates included. The adapter reads this
                // very list, so nothing needs to be read again from storage.
                for (Iterator<FavStation> iterator = favStations.iterator(); iterator.hasNext(); ) {
                    FavStation p = iterator.next();
                    if (p.stationId == stationId) {
                        iterator.remove();
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onShowStationPressed(int stationId) {
                MainFragment.setStartWithStationId(stationId);
                getActivity().onBackPressed();
            }
        });

        // emptyText takes the list's place while the adapter has no rows, including after the last
        // station is removed.
        lvFavStations.setEmptyView(emptyText);
        lvFavStations.setAdapter(adapter);
    }
}
