/*
 * Connects a VehicleForecastsView to the views under a source view: four fields are looked up by
 * id and cast to their types, and the favourite icon is stored in a field and given a click
 * listener that calls onFavClick. unbind undoes this by clearing those fields and detaching the
 * listener, and it may run only once per binding.
 */
package ru.zenvolia.bus70.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class VehicleForecastsView_ViewBinding implements Unbinder {
  private VehicleForecastsView target;

  private View sheetRouteFavView;

  @UiThread
  public VehicleForecastsView_ViewBinding(VehicleForecastsView target) {
    // Uses the target itself as the root in which child views are searched.
    this(target, target);
  }

  @UiThread
  public VehicleForecastsView_ViewBinding(VehicleForecastsView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type; the
    // quoted text names the field in that error.
    target.sheetForecastsList = Utils.findRequiredViewAsType(source, R.id.lvVehicleForecasts, "field 'sheetForecastsList'", ListView.class);
    target.sheetRouteName = Utils.findRequiredViewAsType(source, R.id.bottom_route_name, "field 'sheetRouteName'", TextView.class);
    target.sheetRouteDescription = Utils.findRequiredViewAsType(source, R.id.bottom_route_description, "field 'sheetRouteDescription'", TextView.class);
    target.sheetRouteType = Utils.findRequiredViewAsType(source, R.id.bottom_route_type, "field 'sheetRouteType'", ImageView.class);
    View view = Utils.findRequiredView(source, R.id.bottom_sheet_route_fav, "field 'sheetRouteFav' and method 'onFavClick'");
    target.sheetRouteFav = Utils.castView(view, R.id.bottom_sheet_route_fav, "field 'sheetRouteFav'", ImageView.class);
    // Kept so unbind can remove the click listener from this exact view.
    sheetRouteFavView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VehicleForecastsView target = this.target;
    // target doubles as the bound flag: once it is nulled, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sheetForecastsList = null;
    target.sheetRouteName = null;
    target.sheetRouteDescription = null;
    target.sheetRouteType = null;
    target.sheetRouteFav = null;

    sheetRouteFavView.setOnClickListener(null);
    sheetRouteFavView = null;
  }
}
