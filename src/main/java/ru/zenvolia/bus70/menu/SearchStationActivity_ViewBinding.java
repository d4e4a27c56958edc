/*
 * Binds SearchStationActivity's keyword input and result list into its fields and routes clicks on
 * the back_btn view to onBackButtonClicked. Unbind reverses both steps in the same order.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class SearchStationActivity_ViewBinding implements Unbinder {
  private SearchStationActivity target;

  /**
   * Named after the back_btn id; the activity has no field for this view.
   */
  private View backBtnView;

  @UiThread
  public SearchStationActivity_ViewBinding(SearchStationActivity target) {
    // The decor view is the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchStationActivity_ViewBinding(final SearchStationActivity target, View source) {
    this.target = target;

    View view;
    // Fails with IllegalStateException at construction if the layout lacks key_word_input or it is
    // not an EditText, before any listener is set.
    target.keyWordInput = Utils.findRequiredViewAsType(source, R.id.key_word_input, "field 'keyWordInput'", EditText.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onBackButtonClicked'");
    backBtnView = view;
    // A click reaches the activity only if no other debounced click has disabled the shared flag
    // since its last reset.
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
    SearchStationActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.keyWordInput = null;
    target.recyclerView = null;

    // Removing the listeners drops their references to the target.
    backBtnView.setOnClickListener(null);
    // Released so the binding keeps no view alive once unbound.
    backBtnView = null;
  }
}
