/*
 * Binds ShowNewsFragment's title, content and date TextViews by id into its fields, and nulls them
 * again on unbind.
 */
package ru.zenvolia.bus70.main.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class ShowNewsFragment_ViewBinding implements Unbinder {
  private ShowNewsFragment target;

  @UiThread
  public ShowNewsFragment_ViewBinding(ShowNewsFragment target, View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, makes the constructor throw with the field's
    // name in the message.
    target.news_title = Utils.findRequiredViewAsType(source, R.id.news_title, "field 'news_title'", TextView.class);
    target.news_content = Utils.findRequiredViewAsType(source, R.id.news_content, "field 'news_content'", TextView.class);
    target.news_date = Utils.findRequiredViewAsType(source, R.id.news_date, "field 'news_date'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowNewsFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Once target is cleared, a second unbind fails at the check above.
    this.target = null;

    target.news_title = null;
    target.news_content = null;
    target.news_date = null;
  }
}
