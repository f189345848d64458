/*
 * Models one marketing agreement that Gson reads from JSON: its id, version, content URL, dialog
 * reason and user status. The title field has no JSON mapping and is set by hand. It implements
 * Serializable so it can be passed as a whole object.
 */
package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 营销协议实体
 */
class MarketingAgreementEntity : Serializable {

    //营销协议id
    @SerializedName("agreement_id")
    @Expose
    var agreementId = 0

    //营销协议版本
    @SerializedName("agreement_version")
    @Expose
    var agreementVersion = 0

    //营销协议url
    @SerializedName("content_url")
    @Expose
    var contentUrl = ""

    //营销弹框原因
    @SerializedName("show_dialog_reason")
    @Expose
    var reason = ""

    // 营销弹框的标题,不在请求结构体内,手动赋值的
    var title = ""

    //用户状态
    @SerializedName("user_status")
    @Expose
    var userStatus = ""

    /**
     * Known values for userStatus, which stays an empty string when the field is absent.
     */
    object UserStatus {
        const val ACCEPTED = "ACCEPTED"     //已经同意
        const val DENIED = "DENIED"         //已经拒绝
    }

    object Title {
        const val AGREEMENT_UPDATE = "AGREEMENT_UPDATE"    //营销协议更新
        const val NEW_AGREEMENT = "NEW_AGREEMENT"          //新的协议
    }
}
