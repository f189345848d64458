package com.landaren.aerial.core.api

import android.content.Context

/**
 * 默认提供initialize方法的抽象类
 *
 * @constructor Create empty Abstract param provider
 */
public abstract class AbstractParamProvider : IExtraParamProvider {
    /**
     * Empty default, so subclasses only supply key and value. The SDK still calls this
     * synchronously before the param center is initialized.
     */
    override fun init(context: Context) {}
}
