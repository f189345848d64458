/*
 * Holds the meta-data key under which the QQ app id is configured.
 */
package com.landaren.sora.share.qq

internal object QQShareConst {
    /**
     * QQ元数据中配置的Key
     */
    const val META_KEY_QQ = "QqAppId"
}
