/*
 * Wraps a device token that Gson writes under "device_token"; toString shows the token inside the
 * class name.
 */
package com.pelsarix.archive.retrofit.response.restful.bean

import com.google.gson.annotations.SerializedName

class DeviceTokenBean(@SerializedName("device_token") private val deviceToken:String) {
    override fun toString(): String {
        return "DeviceTokenBean{deviceToken=$deviceToken}"
    }
}
