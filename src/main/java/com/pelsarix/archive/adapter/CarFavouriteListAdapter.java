/*
 * Shows favourite programs as draggable car-layout rows whose only bound content is a rounded,
 * centre-cropped thumbnail. updateData swaps in a new list through a FavoriteListDiffCallback diff
 * instead of resetting every row.
 */
package com.pelsarix.archive.adapter;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelsarix.archive.R;
import com.pelsarix.archive.helper.FavoriteListDiffCallback;
import com.pelsarix.archive.retrofit.response.restful.bean.ProgramListBean;

import java.util.List;

public class CarFavouriteListAdapter extends BaseItemDraggableAdapter<ProgramListBean, BaseViewHolder> {

    public CarFavouriteListAdapter(List<ProgramListBean> data) {
        super(R.layout.item_car_favourite_list, data);
    }

    /**
     * 实现本抽象方法，并且在里面实现子控件的数据更新
     *
     * @param helper viewHolder
     * @param item   该项的数据
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, ProgramListBean item) {
        // A fresh RequestOptions per bind carries RoundedCorners(10), which rounds the already
        // centre-cropped image with a 10-pixel radius.
        RequestOptions requestOptions = new RequestOptions();
        Glide.with(mContext)
                .load(item.getThumbnail())
                .centerCrop()
                .placeholder(R.drawable.ic_turn_radio_online)
                .apply(requestOptions.transform(new RoundedCorners(10)))
                .into((AppCompatImageView) helper.getView(R.id.playlist_thumb));
    }

    public void updateData(List<ProgramListBean> data) {
        // The diff compares the given list against the current rows, so only changed rows are
        // notified rather than the whole list.
        setNewDiffData(new FavoriteListDiffCallback(data), true);
    }
}
