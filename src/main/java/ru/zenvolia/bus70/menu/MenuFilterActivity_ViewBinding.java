/*
 * Binds MenuFilterActivity's fragment container field and wires its back and show buttons to the
 * handlers through debouncing click listeners. It keeps the clicked views so that unbind can
 * detach the listeners. unbind also clears the activity's field. Like the other bindings, it can
 * be unbound only once.
 */
package ru.zenvolia.bus70.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class MenuFilterActivity_ViewBinding implements Unbinder {
  private MenuFilterActivity target;

  private View backButtonView;

  private View showBtnView;

  @UiThread
  public MenuFilterActivity_ViewBinding(MenuFilterActivity target) {
    // Uses the decor view as root, which requires the layout to be set already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MenuFilterActivity_ViewBinding(final MenuFilterActivity target, View source) {
    this.target = target;

    View view;
    // Throws if fragment_container is missing or is not a FrameLayout.
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.back_button, "method 'onBackButtonClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClicked();
      }
    });
    // show_btn gets no field, only its click forwarding.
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
    // The target is copied locally so that its field can still be cleared after this.target is
    // nulled.
    MenuFilterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the container field releases the activity's hold on that view.
    target.fragmentContainer = null;

    // Removing both listeners ends their reference to the activity.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    showBtnView.setOnClickListener(null);
    showBtnView = null;
  }
}
