package com.torvinor.module.ua.data

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 营销协议服务器下发地址
 */
class MarketingAgreementInfoEntity {

    //营销协议列表
    @SerializedName("marketing_agreements")
    @Expose
    var marketingAgreementEntities: List<MarketingAgreementEntity>? = null
}
