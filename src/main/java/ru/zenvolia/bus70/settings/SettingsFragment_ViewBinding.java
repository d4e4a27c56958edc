/*
 * Binds SettingsFragment's toolbar and city list from the fragment's root view, and forwards every
 * edit of the city search field to afterCityNameChangeInput. The watcher instance is stored so
 * that unbind can remove exactly that listener from the field.
 */
package ru.zenvolia.bus70.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View searchCityView;

  /**
   * Needed in unbind, because removeTextChangedListener removes only the same watcher instance
   * that was added.
   */
  private TextWatcher searchCityTextWatcher;

  /**
   * The only constructor takes an explicit root view, since a fragment has no window of its own;
   * pass the fragment's inflated view.
   */
  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.listViewCities = Utils.findRequiredViewAsType(source, R.id.lvCitiesList, "field 'listViewCities'", ListView.class);
    // Only the method is bound, so the view is looked up with no type check. The later cast to
    // TextView throws ClassCastException for any other view class.
    view = Utils.findRequiredView(source, R.id.searchCity, "method 'afterCityNameChangeInput'");
    searchCityView = view;
    searchCityTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        // Receives the editable text after each change; the other two callbacks do nothing.
        target.afterCityNameChangeInput(p0);
      }
    };
    ((TextView) view).addTextChangedListener(searchCityTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listViewCities = null;

    // Removing the listeners drops their references to the target.
    ((TextView) searchCityView).removeTextChangedListener(searchCityTextWatcher);
    searchCityTextWatcher = null;
    searchCityView = null;
  }
}
