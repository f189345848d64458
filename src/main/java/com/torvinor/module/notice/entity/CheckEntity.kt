package com.torvinor.module.notice.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 公告红点和弹出状态 (checkPopNotice)
 */
class CheckEntity {
    /**
     * 是否有红点
     */
    @Expose
    var remind: Boolean = false

    /**
     * 是否有重要公告红点
     */
    @Expose
    @SerializedName("important_remind")
    var importantRemind: Boolean = false

    /**
     * 登录后是否弹出公告
     */
    @Expose
    var alert: Boolean = false
}
