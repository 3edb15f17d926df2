/*
 * Draws a divider drawable between RecyclerView items for a vertical or horizontal list. The
 * constructor reads the drawable from the theme's listDivider attribute and checks the
 * orientation. getItemOffsets then reserves the divider's intrinsic height below each item
 * (vertical) or its intrinsic width to the right of each item (horizontal). onDraw paints the
 * divider into that reserved strip through drawVertical or drawHorizontal. While the drawable is
 * null, no space is reserved and nothing is drawn, until setDrawable supplies one.
 */
package com.pelsarix.archive.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single-entry attribute array, so index 0 of the TypedArray holds the theme's listDivider
     * drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    /**
     * When false, the draw loops stop one child short, so the last visible child gets no painted
     * divider, even though getItemOffsets still reserves its space.
     */
    private final boolean showLastDivider;
    private Drawable divider;
    private int orientation;

    public DividerItemDecoration(Context context, int orientation, boolean showLastDivider) {
        // The TypedArray must be recycled after reading, which happens right after the null check
        // below.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        if (divider == null) {
            Log.w("DividerItem", "@android:attr/listDivider was not set in the theme used for this "
                    + "DividerItemDecoration. Please set that attribute all call setDrawable()");
        }
        a.recycle();
        // Goes through setOrientation so an invalid value throws here instead of falling into the
        // horizontal branch later.
        setOrientation(orientation);

        this.showLastDivider = showLastDivider;
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        c.save();
        int left;
        int right;

        int top = 0;
        int bottom = parent.getHeight();
        // getClipToPadding exists only from API 21; below that the divider spans the full parent
        // height with no clip.
        if (Build.VERSION.SDK_INT >= 21 && parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            // The clip keeps dividers out of the padding area, and the save and restore around the
            // loop undo it for any later drawing on the canvas.
            c.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        }

        // With showLastDivider false and no children this is -1, so the loop simply does not run.
        final int childCount = showLastDivider ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutManager manager = parent.getLayoutManager();
            // Adding the rounded translation keeps the divider attached to a child that is
            // animating sideways.
            right = manager.getDecoratedRight(child) + Math.round(child.getTranslationX());
            left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        c.save();
        int top;
        int bottom;

        int left = 0;
        int right = parent.getWidth();
        if (Build.VERSION.SDK_INT >= 21 && parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(),
                    right, parent.getHeight() - parent.getPaddingBottom());
        }
        final int childCount = showLastDivider ? parent.getChildCount() : parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutManager manager = parent.getLayoutManager();
            // The decorated bottom already includes the offset from getItemOffsets, so the divider
            // fills the reserved strip; for a decorated bottom of 200, translationY 0 and a 2px
            // drawable, the bounds run from 198 to 200.
            bottom = manager.getDecoratedBottom(child) + Math.round(child.getTranslationY());
            top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();

    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Without a drawable no space is reserved, which matches onDraw skipping the paint as
        // well.
        if (divider == null) {
            outRect.setEmpty();
            return;
        }
        // Every item gets this offset, including the last one, whatever showLastDivider says.
        if (orientation == LinearLayout.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, RecyclerView parent, @NonNull RecyclerView.State state) {
        // Decorated edges come from the layout manager, so nothing can be placed without one.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        if (orientation == LinearLayout.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Does not invalidate the list; the new drawable is used by the next getItemOffsets and onDraw
     * calls.
     */
    public void setDrawable(@NonNull Drawable drawable) {
        if (drawable == null) {
            throw new IllegalArgumentException("Drawable cannot be null.");
        }
        divider = drawable;
    }

    public void setOrientation(int orientation) {
        // Only LinearLayout.HORIZONTAL or LinearLayout.VERTICAL pass; any other value throws
        // IllegalArgumentException.
        if (orientation != LinearLayout.HORIZONTAL && orientation != LinearLayout.VERTICAL) {
            throw new IllegalArgumentException(
                    "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }
}
