/*
 * Gives every grid item the same inset, taken from the grid_item_margin dimension.
 */
package ru.zenvolia.bus70.filter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ru.zenvolia.bus70.R;

/**
 * Spaces the grid's items by the grid_item_margin dimension on every side.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public MarginDecoration(Context context) {
        // The margin is read once, in pixels, when the decoration is built.
        margin = context.getResources().getDimensionPixelSize(R.dimen.grid_item_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Equal offsets on all sides put neighbours two margins apart and outer items one margin
        // from the edge; a margin of 8 px gives 16 px between items.
        outRect.set(margin, margin, margin, margin);
    }
}
