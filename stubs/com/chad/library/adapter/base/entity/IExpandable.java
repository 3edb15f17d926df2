// Stand-in for BaseRecyclerViewAdapterHelper 2.9 (com.chad.library), which no registry serves:
// only the members this app calls, built on RecyclerView.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * A row that shows its sub items below it while expanded.
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    int getLevel();
}
