/*
 * Lists timetable entries with program name and time range, highlighting the entry whose start and
 * end timestamps both match the one given to selectTimetable. Until a selection is set, convert
 * leaves the row colours as the layout and earlier binds left them.
 */
package com.pelsarix.archive.adapter;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelsarix.archive.R;
import com.pelsarix.archive.retrofit.response.restful.bean.TimetableBean;

import java.util.List;

public class TimetableListAdapter extends BaseQuickAdapter<TimetableBean, BaseViewHolder> {
    /**
     * Matched by its start and end timestamps rather than identity, so an equal entry from a new
     * list still highlights.
     */
    private TimetableBean selectedTimetable;
    public TimetableListAdapter(List<TimetableBean> list) {
        super(R.layout.item_timetable_list, list);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TimetableBean item) {
        String timeRange = item.getDisplayTimeRange();

        // With no selection the colour steps are skipped and only the texts are bound.
        if (selectedTimetable != null) {
            if (item.getScheduleStartTs() == selectedTimetable.getScheduleStartTs()
                    && item.getScheduleEndTs() == selectedTimetable.getScheduleEndTs()) {
                helper.setBackgroundColor(R.id.container, ContextCompat.getColor(mContext,
                        R.color.colorTransparent))
                        .setTextColor(R.id.timetable_item_title, ContextCompat.getColor(mContext, R.color.colorWhite))
                        .setTextColor(R.id.timetable_item_time, ContextCompat.getColor(mContext, R.color.colorWhite));
            } else {
                // Colour 0 is fully transparent; unselected rows take the tab background colour
                // for both texts.
                helper.setBackgroundColor(R.id.container, 0)
                        .setTextColor(R.id.timetable_item_title, ContextCompat.getColor(mContext, R.color.colorFavTabBg))
                        .setTextColor(R.id.timetable_item_time, ContextCompat.getColor(mContext, R.color.colorFavTabBg));
            }
        }

        helper.setText(R.id.timetable_item_title, item.getProgramName())
                .setText(R.id.timetable_item_time, timeRange);
    }

    public void selectTimetable(TimetableBean bean) {
        selectedTimetable = bean;
        // A full rebind is used since both the old and the new selected rows change colour.
        notifyDataSetChanged();
    }
}
