/*
 * Gson data class for one channel, holding its key, name, icon URL and stream URL, and mapping the
 * key to a numeric channel id.
 */
package com.pelsarix.archive.retrofit.response.restful.bean

import com.google.gson.annotations.SerializedName

data class ChannelBean(
        //频道关键词，可区分高低清
        @SerializedName("channel_key")
        var channelKey:String ?= null,
        //频道名称
        @SerializedName("channel_name")
        var channelName:String ?= null,
        //频道 icon
        @SerializedName("icon_url")
        var channelIconUrl:String ?= null,
        //频道直播流地址
        @SerializedName("stream_url")
        var channelStreamServer:String ?= null)
{
    /**
     * 根据ChannelKey生成对应的ChannelId
     */
    fun getChannelId():Int? {
        // Both plain and "hd" keys give the same id, so "903" and "hd903" both return 2 and
        // "am864" returns 4. An unknown key such as "am999", or a null key, returns null.
        channelKey?.let {
            return when (it) {
                "881", "hd881" -> 1
                "903", "hd903" -> 2
                "am864"        -> 4
                else           -> null
            }
        }
        return null
    }
}
