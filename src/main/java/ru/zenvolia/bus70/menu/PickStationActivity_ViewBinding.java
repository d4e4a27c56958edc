/*
 * Connects PickStationActivity's annotated fields and click methods to its layout views. The
 * constructor looks up each view by id under a root view, assigns the map and navButton fields and
 * attaches debounced click listeners that call the activity's handlers. unbind undoes all of this
 * and clears the references to the activity and its views.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.osmdroid.views.MapView;

import ru.zenvolia.bus70.R;

public class PickStationActivity_ViewBinding implements Unbinder {
  private PickStationActivity target;

  /**
   * The click-target views are kept so unbind can remove their listeners.
   */
  private View navButtonView;

  private View backButtonView;

  private View zoomInButtonView;

  private View zoomOutButtonView;

  @UiThread
  public PickStationActivity_ViewBinding(PickStationActivity target) {
    // With no explicit root, views are searched under the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PickStationActivity_ViewBinding(final PickStationActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw with the quoted description when the id is missing or the view has
    // the wrong type, so layout errors show up at bind time.
    target.map = Utils.findRequiredViewAsType(source, R.id.map, "field 'map'", MapView.class);
    view = Utils.findRequiredView(source, R.id.navButton, "field 'navButton' and method 'onNavClick'");
    target.navButton = Utils.castView(view, R.id.navButton, "field 'navButton'", ImageView.class);
    navButtonView = view;
    // The debouncing wrapper drops clicks that arrive in the same frame as an earlier one, so a
    // double tap on the nav button does not toggle following twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNavClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoomInButton, "method 'onZoomInClick'");
    zoomInButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomInClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.zoomOutButton, "method 'onZoomOutClick'");
    zoomOutButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onZoomOutClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PickStationActivity target = this.target;
    // A second unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.map = null;
    target.navButton = null;

    // Listeners are removed so the views no longer keep the activity reachable after unbinding.
    navButtonView.setOnClickListener(null);
    navButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    zoomInButtonView.setOnClickListener(null);
    zoomInButtonView = null;
    zoomOutButtonView.setOnClickListener(null);
    zoomOutButtonView = null;
  }
}
