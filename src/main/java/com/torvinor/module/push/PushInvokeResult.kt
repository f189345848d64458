package com.torvinor.module.push

/**
 * 接口调用结果
 */
object PushInvokeResult {
    //基础code码
    const val BASE = -200

    //失败
    const val FAILED = BASE - 1
}
