/*
 * Carries one accept-or-deny operation on an agreement and flattens it into a string map of
 * request fields.
 */
package com.torvinor.module.ua.data

/**
 * 用户协议操作请求实体
 */
class OperateAgreementEntity {

    object Operation {
        const val DENY = "DENY"
        const val ACCEPT = "ACCEPT"
    }

    //ID
    var agreementId = 0

    //版本ID
    var agreementVersion = 0

    //操作
    var operation = ""

    //AccessToken
    var token: String? = ""

    //用户ID
    var uid: String? = ""

    /**
     * Ints become decimal strings and a null token or uid becomes "", so every value in the map is
     * non-null.
     */
    fun toMap(): MutableMap<String, String> {
        val map: MutableMap<String, String> = HashMap()
        map["agreement_id"] = "$agreementId"
        map["agreement_version"] = "$agreementVersion"
        map["operation"] = operation
        map["token"] = token ?: ""
        map["uid"] = uid ?: ""
        return map
    }
}
