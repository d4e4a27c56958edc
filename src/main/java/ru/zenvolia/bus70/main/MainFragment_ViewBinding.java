/*
 * Connects MainFragment's layout to the fragment. The constructor looks up each view by id and
 * stores it in the fragment's field. For each clickable view, it also installs a listener that
 * calls the matching fragment method. The binding keeps its own reference to every clickable view,
 * so unbind can null the fragment's fields and still detach those listeners. The constructor runs
 * on the UI thread after the layout is inflated, and unbind may run only once.
 */
package ru.zenvolia.bus70.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.osmdroid.views.MapView;

import ru.zenvolia.bus70.R;

public class MainFragment_ViewBinding implements Unbinder {
  /**
   * Not null from construction until unbind; unbind uses it to detect a second call.
   */
  private MainFragment target;

  /**
   * The clickable views are kept here, apart from the target's fields, so unbind can still reach
   * them after it has nulled those fields.
   */
  private View favButtonView;

  private View filterButtonView;

  private View zoomInButtonView;

  private View zoomOutButtonView;

  private View newsButtonView;

  private View navButtonView;

  private View mainMenuButtonView;

  private View expandButtonView;

  @UiThread
  public MainFragment_ViewBinding(final MainFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent from the inflated layout or the view has
    // another type, and the message names the field. The layout must therefore contain every id
    // bound here.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinnerMenu, "field 'spinner'", Spinner.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // For clickable views, the lookup and the cast are separate steps, so the view can also be
    // stored and given a listener. The description names both the field and the method for the
    // error message.
    view = Utils.findRequiredView(source, R.id.favButton, "field 'favButton' and method 'onFavClick'");
    target.favButton = Utils.castView(view, R.id.favButton, "field 'favButton'", ImageView.class);
    favButtonView = view;
    // DebouncingOnClickListener drops any click that arrives before the main thread has run the
    // re-enable it posts after a click, so a fast double tap calls onFavClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.filterButton, "field 'filterButton' and method 'onFilterClick'");
    target.filterButton = Utils.castView(view, R.id.filterButton, "field 'filterButton'", ImageView.class);
    filterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoomInButton, "field 'zoomInButton' and method 'onZoomInClick'");
    target.zoomInButton = Utils.castView(view, R.id.zoomInButton, "field 'zoomInButton'", ImageView.class);
    zoomInButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoomOutButton, "field 'zoomOutButton' and method 'onZoomOutClick'");
    target.zoomOutButton = Utils.castView(view, R.id.zoomOutButton, "field 'zoomOutButton'", ImageView.class);
    zoomOutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomOutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.newsButton, "field 'newsButton' and method 'onNewsClick'");
    target.newsButton = Utils.castView(view, R.id.newsButton, "field 'newsButton'", ImageView.class);
    newsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.navButton, "field 'navButton' and method 'onNavClick'");
    target.navButton = Utils.castView(view, R.id.navButton, "field 'navButton'", ImageView.class);
    navButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavClick();
      }
    });
    // The map and the two bottom-sheet containers are bound without a click handler.
    target.map = Utils.findRequiredViewAsType(source, R.id.map, "field 'map'", MapView.class);
    target.bottomSheetStation = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_station, "field 'bottomSheetStation'", LinearLayout.class);
    target.bottomSheetStationWhite = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_station_white, "field 'bottomSheetStationWhite'", FrameLayout.class);
    // Bound as a Button, so the layout's main_menu view must be a Button or a subclass of it.
    view = Utils.findRequiredView(source, R.id.main_menu, "field 'mainMenuButton' and method 'onMainMenuClick'");
    target.mainMenuButton = Utils.castView(view, R.id.main_menu, "field 'mainMenuButton'", Button.class);
    mainMenuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMainMenuClick();
      }
    });
    // The search field must be a CustomAutoCompleteTextView, or the cast fails.
    target.searchTextView = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'searchTextView'", CustomAutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.expand_btn, "field 'expandButton' and method 'onExpandBtnClick'");
    target.expandButton = Utils.castView(view, R.id.expand_btn, "field 'expandButton'", ImageView.class);
    expandButtonView = view;
    // This is the last listener installed; every listener set here has a matching removal in
    // unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExpandBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding already counts as unbound while the rest of this
    // method runs.
    this.target = null;

    // Nulling the fragment's fields lets the old views be collected once nothing else holds them.
    target.spinner = null;
    target.toolbar = null;
    target.favButton = null;
    target.filterButton = null;
    target.zoomInButton = null;
    target.zoomOutButton = null;
    target.newsButton = null;
    target.navButton = null;
    target.map = null;
    target.bottomSheetStation = null;
    target.bottomSheetStationWhite = null;
    target.mainMenuButton = null;
    target.searchTextView = null;
    target.expandButton = null;

    // Removing the listeners drops their references to the target.
    favButtonView.setOnClickListener(null);
    // Each stored view is dropped only after its listener is removed, because the removal needs
    // the view.
    favButtonView = null;
    filterButtonView.setOnClickListener(null);
    filterButtonView = null;
    zoomInButtonView.setOnClickListener(null);
    zoomInButtonView = null;
    zoomOutButtonView.setOnClickListener(null);
    zoomOutButtonView = null;
    newsButtonView.setOnClickListener(null);
    newsButtonView = null;
    navButtonView.setOnClickListener(null);
    navButtonView = null;
    mainMenuButtonView.setOnClickListener(null);
    mainMenuButtonView = null;
    expandButtonView.setOnClickListener(null);
    expandButtonView = null;
  }
}
