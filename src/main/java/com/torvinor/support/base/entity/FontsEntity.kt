package com.torvinor.support.base.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 字体配置
 */
class FontsEntity {
    /**
     * 字体id
     */
    @Expose
    @SerializedName("font_id")
    var fontId = ""

    /**
     * 字体名字
     */
    var name = ""

    /**
     * 远程下载地址
     */
    var url = ""

    /**
     * 字体md5
     */
    var md5 = ""
}
