/*
 * Lists program dates as car-layout rows, each showing the date followed by its full Chinese
 * weekday name. The selected row is read from the static CarSectionListFragment.selectedPosition:
 * it gets a translucent white background and the dark primary text colour, while other rows get
 * the tab background and the layout's original text colour.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelsarix.archive.R;
import com.pelsarix.archive.fragment.CarSectionListFragment;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramDateBean;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.List;
import java.util.Locale;

public class CarSectionListAdapter extends BaseItemDraggableAdapter<ProgramDateBean, BaseViewHolder> {
    private final Context context;
    /**
     * Captured from the first bound row so unselected rows can restore the layout colour after a
     * recycled view was painted as selected.
     */
    private ColorStateList defaultDateTextColor;

    public CarSectionListAdapter(Context context, List<ProgramDateBean> data) {
        super(R.layout.item_car_section_list, data);
        this.context = context;
    }

    /**
     * 实现本抽象方法，并且在里面实现子控件的数据更新
     *
     * @param helper viewHolder
     * @param item   该项的数据
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, ProgramDateBean item) {
        TextView dateTextView = helper.getView(R.id.section_item_date);
        // Taken only on the first bind, before this adapter has changed any text colour, so it
        // holds the colour from the layout.
        if (defaultDateTextColor == null) {
            defaultDateTextColor = dateTextView.getTextColors();
        }
        String date = item.getDisplayDate();
        // LocalDate.parse accepts only ISO year-month-day text; any other display format throws
        // DateTimeParseException here.
        DayOfWeek day = LocalDate.parse(date).getDayOfWeek();

        // With Locale.CHINESE and TextStyle.FULL the weekday comes out as a full name such as 星期一.
        dateTextView.setText(String.format("%s %s", date, day.getDisplayName(TextStyle.FULL, Locale.CHINESE)));

        if (CarSectionListFragment.selectedPosition == helper.getAdapterPosition()) {
            helper.itemView.setBackgroundColor(ColorUtils.setAlphaComponent(
                    context.getResources().getColor(R.color.colorWhite), 115));
            dateTextView.setTextColor(context.getResources().getColor(R.color.colorDarkPrimary));
        } else {
            helper.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorFavTabBg));
            dateTextView.setTextColor(defaultDateTextColor);
        }
    }

    /**
     * Replaces every row with the given list in one reset, with no diff.
     */
    public void replaceData(List<ProgramDateBean> data) {
        setNewData(data);
    }
}
