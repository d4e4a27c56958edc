/*
 * Connects StationForecastsView's view fields to the child views with matching ids inside a source
 * view, and sends clicks on the favourite star to onFavClick. The constructor does all lookups
 * once. unbind clears the fields, removes the click listener and can run only once.
 */
package ru.zenvolia.bus70.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class StationForecastsView_ViewBinding implements Unbinder {
  private StationForecastsView target;

  private View sheetStationFavView;

  @UiThread
  public StationForecastsView_ViewBinding(StationForecastsView target) {
    this(target, target);
  }

  @UiThread
  public StationForecastsView_ViewBinding(final StationForecastsView target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field when the id is absent or the view has
    // another type.
    target.sheetForecastsList = Utils.findRequiredViewAsType(source, R.id.lvStationForecasts, "field 'sheetForecastsList'", ListView.class);
    target.sheetStationName = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_station_name, "field 'sheetStationName'", TextView.class);
    target.sheetStationDescription = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_station_description, "field 'sheetStationDescription'", TextView.class);
    target.sheetStationType = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_station_type, "field 'sheetStationType'", ImageView.class);
    // One lookup serves both the star field and its click handler. The view is kept so that unbind
    // can detach the listener.
    view = Utils.findRequiredView(source, R.id.bottom_sheet_station_fav, "field 'sheetStationFav' and method 'onFavClick'");
    target.sheetStationFav = Utils.castView(view, R.id.bottom_sheet_station_fav, "field 'sheetStationFav'", ImageView.class);
    sheetStationFavView = view;
    // The debouncing listener ignores clicks that come in rapid succession, so a quick double tap
    // toggles the favourite once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavClick();
      }
    });
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
    target.forecastSpinner = Utils.findRequiredViewAsType(source, R.id.forecast_title_spinner, "field 'forecastSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StationForecastsView target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sheetForecastsList = null;
    target.sheetStationName = null;
    target.sheetStationDescription = null;
    target.sheetStationType = null;
    target.sheetStationFav = null;
    target.emptyText = null;
    target.toolbar = null;
    target.forecastSpinner = null;

    sheetStationFavView.setOnClickListener(null);
    sheetStationFavView = null;
  }
}
