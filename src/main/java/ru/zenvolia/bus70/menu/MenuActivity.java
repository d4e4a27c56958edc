/*
 * Main menu screen where each button opens another screen. On every resume it marks the main
 * screen as not the last one shown. It then shows the selected city's name, or a placeholder when
 * the stored code has no cached city. It also hides the rate entry once the rating dialog reports
 * itself disabled. The rate entry opens a rating dialog on demand.
 */
package ru.zenvolia.bus70.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.rate.FiveStarsDialog;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerCity;
import ru.zenvolia.bus70.settings.SettingsActivity;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class MenuActivity extends AppCompatActivity {

    @BindView(R.id.city_name)
    TextView cityName;
    @BindView(R.id.rate_app)
    TextView rateApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This flag is cleared every time the menu comes to the front, not only on first creation.
        SettingsStorage.setMainIsLastActivity(false);

        // A code that is missing or not in the city cache falls back to the city_not_selected
        // text.
        ServerCity city = DataCache.citiesHash.get(SettingsStorage.getCityCode());
        if (city != null) {
            cityName.setText(city.name);
        } else {
            cityName.setText(R.string.city_not_selected);
        }

        // This dialog is built only to query isDisabled and is never shown.
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(MenuActivity.this, "qwe");
        if (fiveStarsDialog.isDisabled()) {
            // No branch sets the entry back to visible, so once hidden it stays hidden for the
            // life of this activity instance.
            rateApp.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.gear_btn)
    public void onGearBtnClicked() {
        SettingsActivity.start(this);
    }

    @OnClick(R.id.select_trip_btn)
    public void onSelectTripBtnClicked() {
        // Each handler below starts a new screen on top of the menu. The menu stays in the back
        // stack, so returning runs onResume again.
        startActivity(new Intent(this, MenuFilterActivity.class));
    }

    @OnClick(R.id.favourite_trips_btn)
    public void onFavouriteTripsBtnClicked() {
        startActivity(new Intent(this, MenuFavRoutesActivity.class));
    }

    @OnClick(R.id.find_favourite)
    public void onFindFavouriteClicked() {
        startActivity(new Intent(this, FavouriteStationsActivity.class));
    }

    @OnClick(R.id.find_by_keyword)
    public void onFindByKeywordClicked() {
        startActivity(new Intent(this, SearchStationActivity.class));
    }

    @OnClick(R.id.find_last)
    public void onFindLastClicked() {
        startActivity(new Intent(this, LastStationsActivity.class));
    }

    @OnClick(R.id.find_nearby)
    public void onFindNearbyClicked() {
        startActivity(new Intent(this, NearbyStationsActivity.class));
    }

    @OnClick(R.id.find_on_map)
    public void onFindOnMapClicked() {
        startActivity(new Intent(this, PickStationActivity.class));
    }

    @OnClick(R.id.feedback)
    public void onFeedbackClicked() {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    @OnClick(R.id.rate_app)
    public void onRateAppClicked() {
        // Each tap builds a fresh dialog, configures it through the chained setters and shows it
        // through showAfter(1).
        new FiveStarsDialog(MenuActivity.this, "feedback@mail.example").setRateText(getString(R.string.rate_app))
                .setTitle(getString(R.string.please_leave_report))
                .setForceMode(true)
                .setUpperBound(4)
                .showAfter(1);
    }
}
