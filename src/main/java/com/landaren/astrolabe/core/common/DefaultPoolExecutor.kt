/*
 * Lazily created shared executors: a scheduled thread pool and a single-thread executor for serial
 * work.
 */
package com.landaren.astrolabe.core.common

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * The core pool size equals the CPU count read at first access.
 */
internal val executor: ScheduledExecutorService by lazy { ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors()) }

internal val singleExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }
