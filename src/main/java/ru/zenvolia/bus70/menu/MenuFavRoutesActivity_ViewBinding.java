/*
 * Wires the back and show buttons of MenuFavRoutesActivity to its handlers through debouncing
 * click listeners. It binds no view fields. It keeps both buttons so that unbind can detach them,
 * and unbind may run only once.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class MenuFavRoutesActivity_ViewBinding implements Unbinder {
  private MenuFavRoutesActivity target;

  private View backButtonView;

  private View showBtnView;

  @UiThread
  public MenuFavRoutesActivity_ViewBinding(MenuFavRoutesActivity target) {
    // The decor view is the search root, so the content view has to be set before this binding is
    // made.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MenuFavRoutesActivity_ViewBinding(final MenuFavRoutesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the handler, when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
    // A debounced click is ignored while another debounced click is still being processed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_btn, "method 'onShowBtnClicked'");
    showBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Detaching each listener frees the anonymous instances that hold the activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    showBtnView.setOnClickListener(null);
    showBtnView = null;
  }
}
