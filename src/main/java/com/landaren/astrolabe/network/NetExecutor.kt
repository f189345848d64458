/*
 * Keeps one shared thread pool and returns that same instance from getNetExecutor on every call.
 */
package com.landaren.astrolabe.network

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

private val netExecutor = ThreadPoolExecutor(
    1,
    Runtime.getRuntime().availableProcessors(),
    60,
    TimeUnit.SECONDS,
    LinkedBlockingQueue()
)

fun getNetExecutor(): ThreadPoolExecutor = netExecutor
