/*
 * Builds a settings object whose fields can only be set inside the module, and only Builder.build
 * fills them, copying the builder's values and lists. A config can be reopened as a Builder to add
 * providers, which is how AerialCN extends the caller's config.
 */
package com.landaren.aerial.core

import android.content.Context
import com.landaren.aerial.core.api.IAerialEventListener
import com.landaren.aerial.core.api.IExtraParamProvider
import com.landaren.aerial.core.utils.LogUtil

/**
 * 配置，包括了环境、地区、内部线上log、外部线上log、公共参数
 */
class AerialConfig private constructor() {
    internal lateinit var context: Context
    internal lateinit var sdkParam: SDKParam
    internal var env = "dev"
    internal var area = "cn"
    internal var level = LogUtil.ERROR
    internal var launchTraceId = ""
    internal val listeners = mutableListOf<IAerialEventListener>()

    //公共参数提供者
    internal val extraParamProviders = mutableListOf<IExtraParamProvider>()

    /**
     * The context, provider list and SDK params are required. The provider list is kept by
     * reference, so addExtraParamProvider also changes the list the caller passed in.
     */
    class Builder(
        private val context: Context,
        private val providers: MutableList<IExtraParamProvider>,
        private val param: SDKParam
    ) {
        // This body runs after the property initializers below, so the copied values replace the
        // defaults. The listener list is copied here, unlike the provider list.
        constructor(config: AerialConfig) : this(config.context, config.extraParamProviders, config.sdkParam) {
            env = config.env
            launchTraceId = config.launchTraceId
            area = config.area
            level = config.level
            listeners.addAll(config.listeners)
        }

        private var env = "dev"
        private var area = "cn"
        private var level = LogUtil.ERROR
        private var launchTraceId = ""
        private val listeners = mutableListOf<IAerialEventListener>()

        /**
         * env 默认为dev
         */
        fun setEnv(env: String): Builder {
            this.env = env
            return this
        }

        fun setLogLevel(level: Int): Builder {
            this.level = level
            return this
        }

        /**
         * area 默认为cn
         */
        fun setArea(area: String): Builder {
            this.area = area
            return this
        }

        fun setLaunchTraceId(id: String): Builder {
            this.launchTraceId = id
            return this
        }

        fun addExtraParamProvider(provider: IExtraParamProvider): Builder {
            providers.add(provider)
            return this
        }

        fun registerListener(reporter: IAerialEventListener): Builder {
            listeners.add(reporter)
            return this
        }

        fun build(): AerialConfig {
            return AerialConfig().also {
                it.context = context
                it.area = area
                it.env = env
                it.level = level
                it.sdkParam = param
                it.launchTraceId = launchTraceId
                // Both lists are copied here, so builder changes after build do not reach this
                // config, though the provider and listener objects themselves are shared.
                it.extraParamProviders.addAll(providers)
                it.listeners.addAll(listeners)
            }
        }
    }
}
