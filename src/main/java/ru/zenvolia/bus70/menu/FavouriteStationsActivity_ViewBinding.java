/*
 * Binds FavouriteStationsActivity's views with ButterKnife. The constructor looks up the recycler
 * view and the save, edit and back buttons under a root view. It stores them in the activity's
 * fields and attaches click listeners that call the activity's handlers. The binding keeps its own
 * reference to each clicked view, so unbind can detach the listeners after the activity's fields
 * are cleared. Construct it once the layout is set, and call unbind once.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class FavouriteStationsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind treats null as the sign that it already ran.
   */
  private FavouriteStationsActivity target;

  /**
   * Kept apart from target.saveButton so the listener can still be removed after unbind nulls that
   * field.
   */
  private View saveButtonView;

  private View editButtonView;

  private View backButtonView;

  @UiThread
  public FavouriteStationsActivity_ViewBinding(FavouriteStationsActivity target) {
    // The decor view is the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FavouriteStationsActivity_ViewBinding(final FavouriteStationsActivity target, View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another type, throws IllegalStateException whose message names
    // the field from the description string.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'onSaveButtonClicked'");
    target.saveButton = Utils.castView(view, R.id.save_button, "field 'saveButton'", ImageView.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_button, "field 'editButton' and method 'onEditButtonClicked'");
    target.editButton = Utils.castView(view, R.id.edit_button, "field 'editButton'", ImageView.class);
    editButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditButtonClicked();
      }
    });
    // The back button has no field in the activity, so only the view is kept, for unbind.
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
    FavouriteStationsActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.saveButton = null;
    target.editButton = null;

    // Removing the listeners drops their references to the target.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    editButtonView.setOnClickListener(null);
    editButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
