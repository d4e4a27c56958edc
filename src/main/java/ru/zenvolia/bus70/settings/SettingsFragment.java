/*
 * Shows the city picker: a toolbar with a back arrow and a list of cities from DataCache.cities,
 * filtered as the user types in the search field. Tapping a city stores its code and a map center
 * in SettingsStorage, then reloads data through DataCache.loadFromServer behind a non-cancelable
 * progress dialog, and closes the screen on success. mActivity is captured in onCreateView and
 * used later by the adapter and the dialog. ButterKnife binding in onViewCreated must come before
 * setCities, which uses listViewCities.
 */
package ru.zenvolia.bus70.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerCity;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class SettingsFragment extends Fragment {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.lvCitiesList)
    ListView listViewCities;

    private Activity mActivity;

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured here so that setCities and the click listener have a context by the time the
        // list is first built in onViewCreated.
        mActivity = getActivity();
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the toolbar, the list and the @OnTextChanged search handler; these fields stay
        // null until this runs.
        ButterKnife.bind(this, view);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // Starts with the full cached city list, unfiltered.
        setCities(DataCache.cities);
    }

    @OnTextChanged(value = R.id.searchCity, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterCityNameChangeInput(Editable editable) {
        // Keeps cities whose name contains the search text, ignoring case, in DataCache order.
        // Empty text matches every city and restores the full list; for example, "ом" matches
        // "Томск".
        List<ServerCity> searchResult = new ArrayList<>();
        for (int i = 0; i < DataCache.cities.size(); i++) {
            if (DataCache.cities.get(i).name.toLowerCase().contains(editable.toString().toLowerCase())) {
                searchResult.add(DataCache.cities.get(i));
            }
        }
        setCities(searchResult);
    }

    /**
     * Builds a new adapter on each call, so each change to the search text replaces the whole
     * list, with headers made again from the given cities.
     */
    private void setCities(List<ServerCity> cities) {
        MyCityArrayAdapter.OnCityClickListener onCityClickListener = new MyCityArrayAdapter.OnCityClickListener() {
            @Override
            public void onClick(ServerCity c) {
                // The dialog cannot be cancelled, so further taps are blocked until a load
                // callback dismisses it.
                final ProgressDialog progress = new ProgressDialog(mActivity);
                progress.setTitle("Загрузка");
                progress.setMessage("Загрузка информации по городу...");
                progress.setCancelable(false);
                progress.show();

                // Saved before the load starts, and it stays set even if the load fails.
                SettingsStorage.setCityCode(c.code);

                IGeoPoint center = new GeoPoint(c.lat, c.lon);
                // The center is stored as "latE6;lonE6" integers. For example, lat 56.5 and lon
                // 84.97 give "56500000;84970000".
                String scenter = Integer.toString(center.getLatitudeE6()) + ";" + Integer.toString(center.getLongitudeE6());
                SettingsStorage.setLastMapCenter(scenter);

                // The final false goes in the same argument slot where SplashActivity passes its
                // fromCache flag.
                DataCache.loadFromServer(new DataCache.DataLoadListener() {
                            @Override
                            public void onSucceed() {
                                // Recording the time makes SplashActivity's at-most-four-days
                                // check treat the data as fresh on the next start.
                                SettingsStorage.setLastDataUpdateFromServer(new Date().getTime());

                                progress.dismiss();
                                // A screen destroyed meanwhile has nothing left to close.
                                if (getActivity() != null)
                                    getActivity().onBackPressed();
                            }

                            @Override
                            public void onFailed() {
                                // Zero makes the next SplashActivity start count far more than
                                // four days since the update, so it does not take the cached path.
                                SettingsStorage.setLastDataUpdateFromServer(0L);

                                progress.dismiss();
                            }
                        }
                        , false);
            }
        };

        listViewCities.setAdapter(new MyCityArrayAdapter(mActivity, MyCityArrayAdapter.convertToListWithTitles(cities), onCityClickListener));
    }
}
