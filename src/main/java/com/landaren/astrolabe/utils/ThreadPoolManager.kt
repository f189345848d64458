/*
 * Keeps one ThreadPoolExecutor per string tag in a process-wide singleton and builds each pool
 * lazily on the tag's first use. addTask, removeTask and clear all go through the synchronized
 * getThreadPool, so any of them creates the pool if it is missing. exitThreadPool shuts a pool
 * down and forgets it, so the tag's next use builds a fresh one.
 */
package com.landaren.astrolabe.utils

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolManager private constructor() {

    companion object {
        /**获取CPU数*/
        private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
        /**核心池线程数*/
        private const val CORE_POOL_SIZE = 2
        /**池中所允许的最大线程数*/
        private val MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1
        /**设置线程池中非核心线程空闲多久时间就会销毁*/
        private const val KEEP_ALIVE_TIME = 3L
        /**线程队列的大小*/
        private const val QUEUE_SIZE = 64

        /**单例*/
        val instance get() = SingleHolder.SINGLE_HOLDER
    }

    /**只持有一份实例*/
    object SingleHolder {
        val SINGLE_HOLDER = ThreadPoolManager()
    }

    /**
     * Plain HashMap, accessed only while holding this instance's lock, so each tag gets a single
     * pool.
     */
    private var threadPoolMap = HashMap<String, ThreadPoolExecutor>()

    @Synchronized
    private fun getThreadPool(tag:String): ThreadPoolExecutor {
        if (threadPoolMap[tag] == null){
            // Tasks go first to 2 core threads, then to the 64-slot queue, then to extra threads
            // up to CPU_COUNT*2+1. Past that, execute throws RejectedExecutionException under the
            // default policy. With 8 CPUs, that allows 17 running and 64 queued.
            val threadPoolExecutor = ThreadPoolExecutor(
                CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
                ArrayBlockingQueue<Runnable>(QUEUE_SIZE),
                Executors.defaultThreadFactory()
            )
            // Core threads also end after 3 idle seconds, so an idle pool holds no threads.
            threadPoolExecutor.allowCoreThreadTimeOut(true)
            threadPoolMap[tag] = threadPoolExecutor
        }
        return threadPoolMap[tag]!!
    }

    /**删除任务*/
    fun removeTask(tag:String, runnable: Runnable) {
        // Only a task still waiting in the queue is removed; a running one is untouched.
        getThreadPool(tag).queue?.remove(runnable)
    }

    /**向线程池中添加任务方法*/
    fun addTask(tag:String, runnable: Runnable) {
        getThreadPool(tag).execute(runnable)
    }

    /**清除所有等待的任务*/
    fun clear(tag:String) {
        getThreadPool(tag).queue?.clear()
    }

    @Synchronized
    fun exitThreadPool(tag:String) {
        threadPoolMap[tag]?.let {
            // Interrupts running tasks and drops queued ones before the entry is removed.
            it.shutdownNow()
            threadPoolMap.remove(tag)
        }
    }
}
