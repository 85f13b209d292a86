/*
 * RecyclerView decoration that draws the theme's list divider drawable between the items of a
 * linear list. The constructor reads that drawable and validates the orientation. getItemOffsets
 * reserves a gap after each child the size of the drawable, and onDraw paints the drawable into
 * that gap: a horizontal bar under each child for vertical lists, or a vertical bar right of each
 * child otherwise.
 */
package me.empirical.android.widget.belposttracker.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] attrs = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Resolves android.R.attr.listDivider from the context's theme; index 0 matches the single
        // entry in attrs, and the TypedArray is recycled as soon as it has been read.
        TypedArray a = context.obtainStyledAttributes(attrs);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Only the bottom or right edge is offset, so nothing is added before the first item. For
        // example, a 2px-high divider in a vertical list adds 2px below every item, including the
        // last.
        if(orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }

    }

    // Draws the dividers for the current orientation
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // A vertical list stacks its items, so its dividers are horizontal lines; the draw method
        // names follow the line's direction, not the list's.
        if(orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }

    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Each bar starts just past the child's right margin and spans the parent's height
            // inside its padding.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * Only the two LinearLayoutManager constants are accepted; any other value throws before the
     * field changes.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
            throw new IllegalArgumentException("invalid orientation");
        this.orientation = orientation;
    }

}
