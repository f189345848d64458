package com.landaren.aerial.core.api

import android.content.Context

/**
 * 三方参数提供者
 *
 */
public interface IExtraParamProvider {

    /**
     * 初始化方法，该方法会在SDK内部被同步调用，灌入上下文
     *
     * @param context 上下文
     */
    public fun init(context: Context)

    /**
     * 透传的key
     *
     */
    public val key: String

    /**
     * key对应的value
     *
     */
    public val value: String?

    /**
     * 是否为白名单字段
     *
     * @return
     */
    public val isWhiteListEnable: Boolean get() = false
}
