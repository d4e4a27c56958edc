/*
 * Binds NewsListFragment's two RecyclerViews and their two header TextViews by id into the
 * fragment's fields. On unbind it nulls those fields, so the fragment stops holding the old views.
 */
package ru.zenvolia.bus70.main.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.zenvolia.bus70.R;

public class NewsListFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the check in unbind relies on that.
   */
  private NewsListFragment target;

  @UiThread
  public NewsListFragment_ViewBinding(NewsListFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field, so
    // the layout must hold all four views.
    target.last_days_recycler = Utils.findRequiredViewAsType(source, R.id.last_days_recycler, "field 'last_days_recycler'", RecyclerView.class);
    target.old_days_recycler = Utils.findRequiredViewAsType(source, R.id.old_days_recycler, "field 'old_days_recycler'", RecyclerView.class);
    target.last_days_header = Utils.findRequiredViewAsType(source, R.id.last_days_header, "field 'last_days_header'", TextView.class);
    target.old_days_header = Utils.findRequiredViewAsType(source, R.id.old_days_header, "field 'old_days_header'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsListFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above instead of nulling the
    // fields twice.
    this.target = null;

    target.last_days_recycler = null;
    target.old_days_recycler = null;
    target.last_days_header = null;
    target.old_days_header = null;
  }
}
