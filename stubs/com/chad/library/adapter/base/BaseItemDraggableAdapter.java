// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library), which no registry serves:
// only the members this app calls, built on RecyclerView.
package com.chad.library.adapter.base;

import java.util.List;

/**
 * A BaseQuickAdapter whose rows an ItemDragAndSwipeCallback handles. The app enables neither
 * dragging nor swiping, so it lists like its base.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }
}
