package com.pelsarix.archive.adapter

import android.widget.ImageButton
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelsarix.archive.R
import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean

/**
 * The live channels as a grid of icon buttons with their names; a tap on the icon reaches the
 * adapter's OnItemChildClickListener. (ChannelAdapter.java is the older list copy, which only the
 * older ChannalFragment uses.)
 */
class ChannelAdapter(layoutResId: Int, data: List<ChannelBean>?) :
    BaseQuickAdapter<ChannelBean, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder, item: ChannelBean) {
        helper.setText(R.id.channel_name, item.channelName)
        val icon = helper.getView<ImageButton>(R.id.channel_icon)
        icon.contentDescription = item.channelName
        Glide.with(mContext).load(item.channelIconUrl).into(icon)
        helper.addOnClickListener(R.id.channel_icon)
    }
}
