/*
 * Shows favourite programs under a header that counts selected ones, with an empty view, and
 * offers a selection mode for bulk deletion and drag reordering. Per-row selection lives on each
 * ProgramListBean's selecting flag, while the adapter's own selecting flag only decides whether
 * rows show the checkbox and delete handle or the more button. The header's counts come from
 * FavoriteManager, which is why deleteSelected and updateData refresh the header after changing
 * the list. Drag moves are mirrored into FavoriteManager through swap, and the start and end of a
 * drag fade the row background between two colours.
 */
package com.pelsarix.archive.adapter;

import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.pelsarix.archive.R;
import com.pelsarix.archive.manager.FavoriteManager;
import com.pelsarix.archive.manager.Analytics;
import com.pelsarix.archive.helper.FavoriteListDiffCallback;
import com.pelsarix.archive.helper.AnalyticsEvent;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;
import com.pelsarix.myutil.AccessibilityUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsFavoriteListAdapter extends BaseItemDraggableAdapter<ProgramListBean, BaseViewHolder> {
    /**
     * findViewById returns null when the header lacks that view; updateHeaderText then does
     * nothing.
     */
    private TextView headerText;
    private boolean selecting;
    /**
     * Resolved once when the class is loaded and shared by every instance; these are the two ends
     * of the drag fade.
     */
    private static final int normalColor = ColorUtils.getColor(R.color.colorSectionBg);
    private static final int selectedColor = ColorUtils.getColor(R.color.colorTopBg);

    public NewsFavoriteListAdapter(View headerView, View emptyView, List<ProgramListBean> data) {
        super(R.layout.item_news_favourite_list, data);

        this.setHeaderView(headerView);
        this.setEmptyView(emptyView);

        this.headerText = headerView.findViewById(R.id.selected_programs_text);
    }

    private void updateHeaderText() {
        if (headerText == null) return;

        // The string is formatted with both counts, e.g. 2 selected of 5 programs gives the text
        // for 2 and 5.
        int selectedNum = FavoriteManager.getInstance().getSelectedCount();
        int programNum = FavoriteManager.getInstance().getProgramCount();
        String text = StringUtils.getString(R.string.selected_programs_text,
                selectedNum, programNum);
        headerText.setText(text);
    }

    public void clearSelection() {
        List<ProgramListBean> data = getData();
        for (ProgramListBean bean : data) {
            bean.setSelecting(false);
            // Each cleared row is rebound at the index of its bean so its checkbox updates.
            refreshNotifyItemChanged(data.indexOf(bean));
        }
    }

    /**
     * 实现本抽象方法，并且在里面实现子控件的数据更新
     *
     * @param helper viewHolder
     * @param item   该项的数据
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, ProgramListBean item) {
        TextView dateTextView = helper.getView(R.id.date);
        dateTextView.setText(item.getLatestDate());
        dateTextView.setContentDescription(AccessibilityUtils.formatDescription(3,
                mContext, R.string.listen_replay_program_latest_date, item.getLatestDate()));

        TextView titleTextView = helper.getView(R.id.playlist_item_title);
        titleTextView.setText(item.getProgramName());
        titleTextView.setContentDescription(AccessibilityUtils.formatDescription(5,
                mContext, R.string.listen_replay_program_name, item.getProgramName()));

        TextView hostTextView = helper.getView(R.id.playlist_item_host);
        hostTextView.setText(item.getProgramHost());
        hostTextView.setContentDescription(mContext.getString(R.string.listen_replay_program_host) +
                AccessibilityUtils.formatDescription(5, item.getProgramHost()));

        // Registers ib_more so its taps reach the adapter's child-click listener.
        helper.addOnClickListener(R.id.ib_more);
        ImageButton moreBtn = helper.getView(R.id.ib_more);
        CheckBox checkBox = helper.getView(R.id.favourite_item_checkbox);
        ImageButton deleteBtn = helper.getView(R.id.ib_delete);
        // The adapter-wide mode, not the item, decides which controls are visible.
        if (isSelecting()) {
            moreBtn.setVisibility(View.GONE);
            checkBox.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            moreBtn.setVisibility(View.VISIBLE);
            checkBox.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }
        // Set on every bind so a recycled checkbox never keeps another item's state.
        checkBox.setChecked(item.isSelecting());
    }

    public void deleteSelected() {
        Analytics.logAction(AnalyticsEvent.CATEGORY_FAVORITE, AnalyticsEvent.ACTION_DELETE);
        List<ProgramListBean> data = getData();
        // 创建副本，避免数据变化，data 中 item 出现混乱
        List<ProgramListBean> temp = new ArrayList<>(data);
        for (ProgramListBean bean : temp) {
            if (bean.isSelecting()) {
                FavoriteManager.getInstance().removeFavorite(mContext, bean.getProgramId());
                // The index is looked up in the live list for each bean, since every removal
                // shifts later ones. With beans at 1 and 3 selected, the second is found at 2
                // after the first is removed.
                int pos = data.indexOf(bean);
                remove(pos);
            }
        }
        updateHeaderText();
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * An empty list counts as all selected and returns true.
     */
    public boolean isAllSelected() {
        List<ProgramListBean> data = getData();
        for (ProgramListBean bean : data) {
            if (!bean.isSelecting()) {
                return false;
            }
        }
        return true;
    }

    public void attachDragHelper(ItemTouchHelper itemTouchHelper) {
        // Drag is tied to the ib_delete view, which convert shows only in selecting mode.
        enableDragItem(itemTouchHelper, R.id.ib_delete, false);
        setOnItemDragListener(dragListener);
    }

    public void toggleSelectAll() {
        Analytics.logAction(AnalyticsEvent.CATEGORY_FAVORITE, AnalyticsEvent.ACTION_SELECT_ALL);
        // Read once before the loop so the toggle is all-or-nothing: if every row is selected all
        // are cleared, otherwise all are selected.
        boolean allSelected = isAllSelected();
        List<ProgramListBean> data = getData();
        for (ProgramListBean bean : data) {
            int pos = data.indexOf(bean);
            setItemSelected(pos, !allSelected);
        }
    }

    public void toggleSelecting() {
        // Only flips the flag; the caller has to rebind rows for the controls to switch.
        selecting = !selecting;
    }

    public void setItemSelected(int pos, boolean isSelected) {
        ProgramListBean bean = getItem(pos);
        // A null bean from getItem ends the call without changes.
        if (bean == null) return;

        // Rows are rebound only when their flag actually changes.
        if (isSelected) {
            if (!bean.isSelecting()) {
                bean.setSelecting(true);
                refreshNotifyItemChanged(pos);
            }
        } else {
            if (bean.isSelecting()) {
                bean.setSelecting(false);
                refreshNotifyItemChanged(pos);
            }
        }
    }

    private OnItemDragListener dragListener = new OnItemDragListener() {
        @Override
        public void onItemDragStart(RecyclerView.ViewHolder pos, int index) {
            // ValueAnimator.ofArgb needs API 21, so older devices skip the fade.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
            BaseViewHolder holder = (BaseViewHolder) pos;
            ValueAnimator valueAnimator = ValueAnimator.ofArgb(normalColor, selectedColor);
            valueAnimator.addUpdateListener(animator -> holder.itemView.setBackgroundColor((int)
                    animator.getAnimatedValue()));
            valueAnimator.setDuration(300);
            valueAnimator.start();
        }

        @Override
        public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
            // Positions are taken from the holders at each move step and both beans are
            // null-checked before swapping.
            int fromPos = getViewHolderPosition(source);
            int toPos = getViewHolderPosition(target);
            ProgramListBean sourceBean = getItem(fromPos);
            ProgramListBean targetBean = getItem(toPos);
            if (sourceBean != null && targetBean != null) {
                // Each step swaps the two neighbours in FavoriteManager so its order follows the
                // on-screen drag.
                FavoriteManager.getInstance().swap(sourceBean, targetBean);
            }
        }

        @Override
        public void onItemDragEnd(RecyclerView.ViewHolder pos, int from) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
            BaseViewHolder holder = (BaseViewHolder) pos;
            // Fades back from the drag colour to the normal background over 300 ms.
            ValueAnimator valueAnimator = ValueAnimator.ofArgb(selectedColor, normalColor);
            valueAnimator.addUpdateListener(animator -> holder.itemView.setBackgroundColor((int)
                    animator.getAnimatedValue()));
            valueAnimator.setDuration(300);
            valueAnimator.start();
        }
    };

    public void updateData(List<ProgramListBean> data) {
        // The diff notifies only changed rows, then the header count is refreshed from
        // FavoriteManager.
        setNewDiffData(new FavoriteListDiffCallback(data), true);
        updateHeaderText();
    }
}
