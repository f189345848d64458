/*
 * Holds one task's state and error details and turns them into a string-keyed map.
 */
package com.torvinor.module.download.entity

class StateChangeEntity {
    var state = 0 //任务状态
    var identifier: String? = ""
    var url :String? = ""
    var path :String? = ""
    var errorCode = 0 //下载错误码
    var errorMessage :String? = ""
    /**
     * Keys match the property names; null strings stay null in the map.
     */
    fun toMap(): MutableMap<String, Any?> {
        return hashMapOf(Pair("state", state),Pair("identifier",identifier),Pair("url",url),Pair("path",path),Pair("errorCode",errorCode),Pair("errorMessage",errorMessage))
    }
}
