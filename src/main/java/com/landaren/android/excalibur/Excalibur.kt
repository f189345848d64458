package com.landaren.android.excalibur

import com.landaren.android.excalibur.interfaces.ExcaliburLoaderManager
import kotlin.collections.getOrNull
import kotlin.jvm.JvmStatic
import kotlin.sequences.asSequence

object Excalibur {

    /**
     * 存放了已经构造好的实例
     */
    val cache = mutableMapOf<Class<*>, MutableList<Any>>()

    /**
     * 存放了已经注入的实例
     */
    val injectedService = mutableMapOf<Class<*>, MutableList<Any>>()

    /**
     * 获取第一个实现了Service接口的实例，没有时返回null
     */
    @JvmStatic
    fun <T : Any> loadFirst(service: Class<T>): T? {
        if (ExcaliburLoaderManager.getInstanceCount(service) + (injectedService[service]?.size ?: 0) <= 0) return null
        // The count check comes first because first() throws on an empty sequence; injected
        // instances are included in the count.
        return loadAll(service).asSequence().first()
    }

    /**
     * 返回一个懒加载迭代器，遍历所有实现了Service接口的实例
     */
    @JvmStatic
    fun <T : Any> loadAll(service: Class<T>): Iterator<T> {
        return LazyIterator(service)
    }

    /**
     * 注入一个服务实例
     */
    @JvmStatic
    fun <T : Any> injectService(clazz: Class<T>, instance: T) {
        injectedService[clazz]?.apply {
            add(instance)
        } ?: injectedService.put(clazz, arrayListOf(instance))
    }

    /**
     * 迭代器，先返回注入的实例，再按需构造并缓存其余实例
     */
    class LazyIterator<T : Any>(private val service: Class<T>) : Iterator<T> {

        private var mCursor: Int = 0
        /**
         * Fixed at construction, so services injected or counted later are not seen by this
         * iterator.
         */
        private val mTotalCount =
            ExcaliburLoaderManager.getInstanceCount(service) + (injectedService[service]?.size ?: 0)

        override fun hasNext(): Boolean {
            return mCursor < mTotalCount
        }

        override fun next(): T {
            // Injected instances fill the low cursor positions, so for two injected entries the
            // third call reads index 2 from the cache.
            var instance: Any? = injectedService[service]?.getOrNull(mCursor)
            if (instance != null) {
                return (instance as T).apply {
                    ++mCursor
                }
            }

            // The cache list is shared by every iterator of the same service, so built instances
            // are reused across calls.
            val list = cache.getOrPut(service) { ArrayList(mTotalCount) }
            // Loaded instances are counted after the injected ones.
            val index = mCursor - (injectedService[service]?.size ?: 0)

            // A snapshot array is read so getOrNull can return null past the end and trigger
            // creation instead of throwing.
            instance = list.toTypedArray().getOrNull(index) ?: ExcaliburLoaderManager.createInstance(
                service, index
            )!!.also {
                // Earlier positions are filled by the iteration before, so index is the list's end.
                list.add(index, it)
            }

            return (instance as T).apply {
                ++mCursor
            }
        }
    }

}
