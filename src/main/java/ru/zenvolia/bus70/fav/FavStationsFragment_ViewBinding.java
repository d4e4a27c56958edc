/*
 * Wires a FavStationsFragment to its views when ButterKnife binds it. The constructor finds the
 * station ListView and emptyText inside the given view and stores them in the fragment's fields,
 * and it fails if either view is missing or has another type. unbind sets those fields back to
 * null and forgets the fragment.
 */
package ru.zenvolia.bus70.fav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class FavStationsFragment_ViewBinding implements Unbinder {
  private FavStationsFragment target;

  @UiThread
  public FavStationsFragment_ViewBinding(FavStationsFragment target, View source) {
    this.target = target;

    target.lvFavStations = Utils.findRequiredViewAsType(source, R.id.lvFavStations, "field 'lvFavStations'", ListView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavStationsFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvFavStations = null;
    target.emptyText = null;
  }
}
