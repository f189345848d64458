package com.torvinor.module.notice.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 图片公告列表 (checkPopImages)
 */
class PicRootEntity {

    /**
     * Null when the field is absent from the parsed data.
     */
    @Expose
    var list: List<PicEntity>? = null
}

/**
 * 一条图片公告
 */
class PicEntity {
    @Expose
    var id: Int = 0

    /**
     * 展示模式, 3: 今日不再提示
     */
    @Expose
    var mode: Int = 0

    /**
     * 图片地址
     */
    @Expose
    var img: String = ""

    /**
     * 点击跳转地址
     */
    @Expose
    var url: String = ""

    /**
     * 预告时间 (unix 秒)
     */
    @Expose
    @SerializedName("preview_time_unix")
    var previewTimeUnix: String? = null

    /**
     * 预告倒计时 (秒)
     */
    @Expose
    @SerializedName("preview_time_delta")
    var previewTimeDelta: Int = 0
}
