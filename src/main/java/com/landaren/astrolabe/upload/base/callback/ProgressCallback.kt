/*
 * Receives a request's progress as bytes done out of total bytes.
 */
package com.landaren.astrolabe.upload.base.callback

interface ProgressCallback<T> {
    fun onProgress(request: T, currentSize: Long, totalSize: Long)
}
