/*
 * Binds NearbyStationsActivity's recycler view and no-location message into its fields and sends
 * back-button clicks to onBackButtonClicked. Unbind nulls both fields and takes the listener off
 * the back button.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class NearbyStationsActivity_ViewBinding implements Unbinder {
  private NearbyStationsActivity target;

  private View backButtonView;

  @UiThread
  public NearbyStationsActivity_ViewBinding(NearbyStationsActivity target) {
    // The decor view is the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearbyStationsActivity_ViewBinding(final NearbyStationsActivity target, View source) {
    this.target = target;

    View view;
    // Lookups go through source.findViewById, which returns the first view with the id anywhere
    // under the root.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // Typed as TextView; a view of another class under this id throws IllegalStateException naming
    // 'noLocationMessage'.
    target.noLocationMessage = Utils.findRequiredViewAsType(source, R.id.no_location_message, "field 'noLocationMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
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
    NearbyStationsActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // From here on the binding holds no activity; the local copy is used for the nulling below.
    this.target = null;

    target.recyclerView = null;
    target.noLocationMessage = null;

    // Removing the listeners drops their references to the target.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
