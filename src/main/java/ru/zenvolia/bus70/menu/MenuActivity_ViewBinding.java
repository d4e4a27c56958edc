package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

/**
 * Binds MenuActivity's views and click handlers from the layout, and clears them in unbind().
 */
public class MenuActivity_ViewBinding implements Unbinder {
  private MenuActivity target;

  /**
   * Each clicked view is kept so that unbind() can remove its listener.
   */
  private View view2131296458;

  private View view2131296380;

  private View view2131296490;

  private View view2131296362;

  private View view2131296369;

  private View view2131296368;

  private View view2131296370;

  private View view2131296371;

  private View view2131296372;

  private View view2131296363;

  @UiThread
  public MenuActivity_ViewBinding(MenuActivity target) {
    // Binds against the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MenuActivity_ViewBinding(final MenuActivity target, View source) {
    this.target = target;

    View view;
    // findRequired* throws if the id is missing from the layout or has the wrong type. The string
    // names the field or method in that error.
    target.cityName = Utils.findRequiredViewAsType(source, R.id.city_name, "field 'cityName'", TextView.class);
    // rate_app is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.rate_app, "field 'rateApp' and method 'onRateAppClicked'");
    target.rateApp = Utils.castView(view, R.id.rate_app, "field 'rateApp'", TextView.class);
    view2131296458 = view;
    // DebouncingOnClickListener drops further clicks on any debounced view until the main thread's
    // next message runs, so a double tap does not open two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRateAppClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.gear_btn, "method 'onGearBtnClicked'");
    view2131296380 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGearBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_trip_btn, "method 'onSelectTripBtnClicked'");
    view2131296490 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectTripBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.favourite_trips_btn, "method 'onFavouriteTripsBtnClicked'");
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavouriteTripsBtnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_favourite, "method 'onFindFavouriteClicked'");
    view2131296369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindFavouriteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_by_keyword, "method 'onFindByKeywordClicked'");
    view2131296368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindByKeywordClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_last, "method 'onFindLastClicked'");
    view2131296370 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindLastClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_nearby, "method 'onFindNearbyClicked'");
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindNearbyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.find_on_map, "method 'onFindOnMapClicked'");
    view2131296372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFindOnMapClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClicked'");
    view2131296363 = view;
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
    MenuActivity target = this.target;
    // A second unbind() throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cityName = null;
    target.rateApp = null;

    // Removing each listener drops its captured reference to target, so the views no longer hold
    // the activity.
    view2131296458.setOnClickListener(null);
    view2131296458 = null;
    view2131296380.setOnClickListener(null);
    view2131296380 = null;
    view2131296490.setOnClickListener(null);
    view2131296490 = null;
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
    view2131296369.setOnClickListener(null);
    view2131296369 = null;
    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296370.setOnClickListener(null);
    view2131296370 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
  }
}
