/*
 * Mutable record of one stored user-behaviour entry, with its content, numeric type, status and
 * creation time.
 */
package com.pelsarix.archive.bean

/**
 * 用户行为数据实体
 */
class TrackingDaoBean {
    var id:Int = 0
    var content:String ?= null //数据内容
    var type:Int = 0
    var status:Int = 0
    var createDate:String ?= null //创建的数据时间
}
