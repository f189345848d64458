package com.landaren.android.excalibur.interfaces

import kotlin.jvm.JvmStatic

object ExcaliburLoaderManager {

    /**
     * The implementations this program holds, by the service they implement; an entry whose class
     * is not in the build is skipped.
     */
    private val registry: Map<String, List<String>> = mapOf(
        "com.landaren.sora.share.core.Platform" to listOf(
            "com.landaren.sora.share.weibo.WeiboPlatform",
            "com.landaren.sora.share.qq.QQPlatform",
            "com.landaren.sora.share.qq.QZonePlatform",
            "com.landaren.sora.share.qq.bypass.QQByPassPlatform",
            "com.landaren.sora.share.weixin.bypass.WeiXinBypassFriendPlatform",
            "com.landaren.sora.share.weixin.bypass.WeiXinBypassTimelinePlatform",
            "com.landaren.sora.share.xhs.XHSPlatform",
            "com.landaren.sora.share.hyperion.HyperionPlatform",
            "com.landaren.sora.share.core.noop.NoopPlatform"
        )
    )

    private fun <T> implementations(clazz: Class<T>): List<Class<*>> =
        registry[clazz.name].orEmpty().mapNotNull {
            try {
                Class.forName(it).takeIf { impl -> clazz.isAssignableFrom(impl) }
            } catch (e: ClassNotFoundException) {
                null
            }
        }

    /**
     * How many implementations of clazz the registry holds.
     */
    fun <T> getInstanceCount(clazz: Class<T>): Int = implementations(clazz).size

    /**
     * A new instance of the index-th implementation of clazz, or null past the end.
     */
    @JvmStatic
    fun <T> createInstance(clazz: Class<T>, index: Int): T? {
        val impl = implementations(clazz).getOrNull(index) ?: return null
        val constructor = impl.getDeclaredConstructor()
        constructor.isAccessible = true
        return clazz.cast(constructor.newInstance())
    }
}
