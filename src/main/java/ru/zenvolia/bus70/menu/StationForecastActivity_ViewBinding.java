/*
 * Binds StationForecastActivity's content frame, title, subtitle and favourite icon into its
 * fields. Clicks on the icon go to onFavClick and clicks on back_btn go to onBackButtonClicked.
 * Both clicked views are kept here so unbind can remove their listeners after clearing the four
 * fields.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class StationForecastActivity_ViewBinding implements Unbinder {
  private StationForecastActivity target;

  /**
   * The same object as target.favIcon while bound; kept here because unbind nulls that field
   * before detaching the listener.
   */
  private View favIconView;

  private View backBtnView;

  @UiThread
  public StationForecastActivity_ViewBinding(StationForecastActivity target) {
    // The decor view is the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StationForecastActivity_ViewBinding(final StationForecastActivity target, View source) {
    this.target = target;

    View view;
    target.mainContent = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContent'", FrameLayout.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The description names both the field and the method, so a failure message points at both
    // uses of fav_icon.
    view = Utils.findRequiredView(source, R.id.fav_icon, "field 'favIcon' and method 'onFavClick'");
    // Casting after the lookup lets one view serve both the field and the listener; a
    // non-ImageView throws IllegalStateException.
    target.favIcon = Utils.castView(view, R.id.fav_icon, "field 'favIcon'", ImageView.class);
    favIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFavClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackButtonClicked'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StationForecastActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContent = null;
    target.subtitle = null;
    target.title = null;
    // Fields go first; the listeners below are removed through this binding's own references.
    target.favIcon = null;

    // Removing the listeners drops their references to the target.
    favIconView.setOnClickListener(null);
    favIconView = null;
    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
