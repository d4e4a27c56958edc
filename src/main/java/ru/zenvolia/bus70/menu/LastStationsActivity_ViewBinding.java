/*
 * Binds LastStationsActivity's recycler view into its field and sends the back button's clicks to
 * onBackButtonClicked; unbind undoes both.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class LastStationsActivity_ViewBinding implements Unbinder {
  private LastStationsActivity target;

  /**
   * The back button has no field in the activity, so this is the only reference unbind can use to
   * remove its listener.
   */
  private View backButtonView;

  @UiThread
  public LastStationsActivity_ViewBinding(LastStationsActivity target) {
    // The decor view is the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LastStationsActivity_ViewBinding(final LastStationsActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the root holds no recycler_view or if that view is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Only the activity's handler runs; the clicked view passed in is ignored.
        target.onBackButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LastStationsActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling first makes any later unbind fail the check above.
    this.target = null;

    target.recyclerView = null;

    // Removing the listeners drops their references to the target.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
