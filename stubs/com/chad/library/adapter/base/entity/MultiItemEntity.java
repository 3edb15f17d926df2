// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library), which no registry serves:
// only the members this app calls, built on RecyclerView.
package com.chad.library.adapter.base.entity;

/**
 * A row of a BaseMultiItemQuickAdapter; its type picks the row layout.
 */
public interface MultiItemEntity {
    int getItemType();
}
