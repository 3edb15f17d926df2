/*
 * Gson body for the channel list, where the JSON "channel" array fills channels, which starts as
 * an empty list.
 */
package com.pelsarix.archive.retrofit.response

import com.pelsarix.archive.retrofit.response.restful.bean.ChannelBean
import com.google.gson.annotations.SerializedName

/**
 * 获取全部频道信息（主要包括频道的直播流地址以及频道 icon）
 */
class ChannelListResponse {
    @SerializedName("channel")
    val channels:ArrayList<ChannelBean> = ArrayList()
}
