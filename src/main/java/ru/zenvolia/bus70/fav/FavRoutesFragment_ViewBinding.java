/*
 * Wires a FavRoutesFragment to its views when ButterKnife binds it. The constructor finds
 * emptyText and the route recycler view inside the given view and stores them in the fragment's
 * fields, and it fails if either view is missing or has another type. unbind sets those fields
 * back to null and forgets the fragment.
 */
package ru.zenvolia.bus70.fav;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class FavRoutesFragment_ViewBinding implements Unbinder {
  private FavRoutesFragment target;

  @UiThread
  public FavRoutesFragment_ViewBinding(FavRoutesFragment target, View source) {
    this.target = target;

    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fav_routes_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavRoutesFragment target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyText = null;
    target.mRecyclerView = null;
  }
}
