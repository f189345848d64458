/*
 * Upload listener: success, failure with a message, and progress updates.
 */
package com.landaren.astrolabe.upload

interface IUploadCallback {
    fun onSuccess()

    fun onFailure(message: String)

    fun onProgress(progress: Float)
}
