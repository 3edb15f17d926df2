/*
 * Binds each downloaded playlist entry to a car-layout row: title, time and date texts with spoken
 * descriptions, a section badge image and a thumbnail. The rows come from DownloadListManager's
 * singleton, and reloadData asks that manager to read its items again before handing the new list
 * to the adapter. Section numbers 1 to 4 each pick their own text colour and badge drawable, and
 * any other number falls back to white text and the default badge. Which row is highlighted is
 * read from the static CarDownloadFragment.selectedIndex, so the fragment has to set that field
 * and rebind for the highlight to move.
 */
package com.pelsarix.archive.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelsarix.archive.R;
import com.pelsarix.archive.bean.PlaylistBean;
import com.pelsarix.archive.fragment.CarDownloadFragment;
import com.pelsarix.archive.manager.DownloadListManager;
import com.pelsarix.myutil.AccessibilityUtils;

public class CarDownloadListAdapter extends BaseItemDraggableAdapter<PlaylistBean, BaseViewHolder> {
    /**
     * Used for resource colours and accessibility strings; the Glide loads below use the base
     * adapter's mContext instead.
     */
    private final Context context;

    public CarDownloadListAdapter(Context context) {
        // The first rows are the manager's current download items; later changes only reach the
        // adapter through reloadData.
        super(R.layout.item_car_replay_play_list, DownloadListManager.getInstance().getDownloadItems());
        this.context = context;
    }

    /**
     * 实现本抽象方法，并且在里面实现子控件的数据更新
     *
     * @param helper viewHolder
     * @param item   该项的数据
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, PlaylistBean item) {
        TextView titleTextView = helper.getView(R.id.playlist_item_title);
        TextView timeTextView = helper.getView(R.id.playlist_item_time);
        TextView dateTextView = helper.getView(R.id.date);

        titleTextView.setText(item.getProgramName());
        titleTextView.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.NAME, context, R.string.listen_replay_program_name,
                item.getProgramName()));
        timeTextView.setText(item.getDisplayTime());
        timeTextView.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.TIME, context, R.string.listen_replay_program_time_setting,
                item.getAccessibilityTime()));

        // The section number picks both the time/date colour and the badge. For example, section 2
        // gets green text and the second badge, while section 0 or 7 drops to the white default
        // branch.
        if (item.getSectionNumber() == 1) {
            timeTextView.setTextColor(context.getResources().getColor(R.color.colorRed));
            dateTextView.setTextColor(context.getResources().getColor(R.color.colorRed));
            // The default badge is the placeholder, so the badge view is never empty while the
            // chosen drawable loads.
            Glide.with(mContext)
                    .load(R.drawable.ic_car_play_list_first)
                    .centerCrop()
                    .placeholder(R.drawable.ic_car_play_list_default)
                    .into((AppCompatImageView) helper.getView(R.id.iv_digit));
        } else if (item.getSectionNumber() == 2) {
            timeTextView.setTextColor(context.getResources().getColor(R.color.colorGreen));
            dateTextView.setTextColor(context.getResources().getColor(R.color.colorGreen));
            Glide.with(mContext)
                    .load(R.drawable.ic_car_play_list_second)
                    .centerCrop()
                    .placeholder(R.drawable.ic_car_play_list_default)
                    .into((AppCompatImageView) helper.getView(R.id.iv_digit));
        } else if (item.getSectionNumber() == 3) {
            timeTextView.setTextColor(context.getResources().getColor(R.color.colorGold));
            dateTextView.setTextColor(context.getResources().getColor(R.color.colorGold));
            Glide.with(mContext)
                    .load(R.drawable.ic_car_play_list_third)
                    .centerCrop()
                    .placeholder(R.drawable.ic_car_play_list_default)
                    .into((AppCompatImageView) helper.getView(R.id.iv_digit));
        } else if (item.getSectionNumber() == 4) {
            timeTextView.setTextColor(context.getResources().getColor(R.color.colorFourth));
            dateTextView.setTextColor(context.getResources().getColor(R.color.colorFourth));
            Glide.with(mContext)
                    .load(R.drawable.ic_car_play_list_fourth)
                    .centerCrop()
                    .placeholder(R.drawable.ic_car_play_list_default)
                    .into((AppCompatImageView) helper.getView(R.id.iv_digit));
        } else {
            timeTextView.setTextColor(context.getResources().getColor(R.color.colorWhite));
            dateTextView.setTextColor(context.getResources().getColor(R.color.colorWhite));
            Glide.with(mContext)
                    .load(R.drawable.ic_car_play_list_default)
                    .centerCrop()
                    .placeholder(R.drawable.ic_car_play_list_default)
                    .into((AppCompatImageView) helper.getView(R.id.iv_digit));
        }


        dateTextView.setText(item.getSectinDateStr());
        dateTextView.setContentDescription(AccessibilityUtils.formatDescription(AccessibilityUtils.DATE, context, R.string.listen_replay_program_date,
                item.getAccessibilityDate()));
        // The thumbnail is loaded from the item's URL or path with the radio image shown until it
        // arrives.
        Glide.with(mContext)
                .load(item.getThumbnail())
                .centerCrop()
                .placeholder(R.drawable.ic_turn_radio_online)
                .into((AppCompatImageView) helper.getView(R.id.playlist_thumb));

        // The static fragment selection is compared with this holder's current adapter position.
        // Alpha 115 of 255 gives a translucent white (about 45%). Every bind sets one background
        // or the other, so a recycled row never keeps an old highlight.
        if (CarDownloadFragment.selectedIndex == helper.getAdapterPosition()) {
            helper.itemView.setBackgroundColor(ColorUtils.setAlphaComponent(
                    context.getResources().getColor(R.color.colorWhite), 115));
        } else {
            helper.itemView.setBackgroundColor(context.getResources().getColor(R.color.colorFavTabBg));
        }
    }

    /**
     * Replaces the whole list with the download list read again from the database, so any drag
     * order held only in the adapter is lost.
     */
    public void reloadData() {
        // The manager reloads first and the adapter takes its list second; in the other order the
        // adapter would be handed the old items.
        DownloadListManager.getInstance().loadDownloadItem(context);
        setNewData(DownloadListManager.getInstance().getDownloadItems());
    }
}
