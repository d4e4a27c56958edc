/*
 * Connects MenuActivity to its layout. It looks up required views under a root view and stores the
 * city name and rate entry in the activity's fields. It attaches debouncing click listeners that
 * forward to the activity's handlers. Every clicked view is kept so that unbind can detach its
 * listener and drop the references. unbind clears the target, so a second call throws.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class MenuActivity_ViewBinding implements Unbinder {
  /**
   * target is nulled by unbind, and that null also marks the bindings as already cleared.
   */
  private MenuActivity target;

  /**
   * These view fields exist only so that unbind can remove the listeners attached in the
   * constructor.
   */
  private View rateAppView;

  private View gearBtnView;

  private View selectTripBtnView;

  private View favouriteTripsBtnView;

  private View findFavouriteView;

  private View findByKeywordView;

  private View findLastView;

  private View findNearbyView;

  private View findOnMapView;

  private View feedbackView;

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target) {
    // The decor view is used as the search root. setContentView has to run first, or the required
    // lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MenuActivity_ViewBinding(final MenuActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view has another type. The quoted
    // text names the field in that error.
    target.cityName = Utils.findRequiredViewAsType(source, R.id.city_name, "field 'cityName'", TextView.class);
    // rate_app is both a field and a click target, so it is looked up once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.rate_app, "field 'rateApp' and method 'onRateAppClicked'");
    target.rateApp = Utils.castView(view, R.id.rate_app, "field 'rateApp'", TextView.class);
    rateAppView = view;
    // Butter Knife's debouncing listener drops a click that arrives while an earlier debounced
    // click is still being handled. This keeps double taps from opening two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateAppClicked();
      }
    });
    // The remaining buttons have no activity field and are bound only to their handler. Each
    // follows the same find, remember, attach order.
    view = Utils.findRequiredView(source, R.id.gear_btn, "method 'onGearBtnClicked'");
    gearBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGearBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_trip_btn, "method 'onSelectTripBtnClicked'");
    selectTripBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectTripBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.favourite_trips_btn, "method 'onFavouriteTripsBtnClicked'");
    favouriteTripsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavouriteTripsBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_favourite, "method 'onFindFavouriteClicked'");
    findFavouriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindFavouriteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_by_keyword, "method 'onFindByKeywordClicked'");
    findByKeywordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindByKeywordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_last, "method 'onFindLastClicked'");
    findLastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindLastClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_nearby, "method 'onFindNearbyClicked'");
    findNearbyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindNearbyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_on_map, "method 'onFindOnMapClicked'");
    findOnMapView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindOnMapClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClicked'");
    feedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the field be cleared right after the check, while the activity's fields
    // are still reachable.
    MenuActivity target = this.target;
    // Calling unbind twice is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields releases its references to the layout.
    target.cityName = null;
    target.rateApp = null;

    // Removing each listener drops the anonymous classes' reference to the activity.
    rateAppView.setOnClickListener(null);
    rateAppView = null;
    gearBtnView.setOnClickListener(null);
    gearBtnView = null;
    selectTripBtnView.setOnClickListener(null);
    selectTripBtnView = null;
    favouriteTripsBtnView.setOnClickListener(null);
    favouriteTripsBtnView = null;
    findFavouriteView.setOnClickListener(null);
    findFavouriteView = null;
    findByKeywordView.setOnClickListener(null);
    findByKeywordView = null;
    findLastView.setOnClickListener(null);
    findLastView = null;
    findNearbyView.setOnClickListener(null);
    findNearbyView = null;
    findOnMapView.setOnClickListener(null);
    findOnMapView = null;
    feedbackView.setOnClickListener(null);
    feedbackView = null;
  }
}
