package com.landaren.astrolabe.upload.base.network

import android.content.Context
import com.landaren.astrolabe.upload.base.callback.CompletedCallback
import com.landaren.astrolabe.upload.base.callback.ProgressCallback
import okhttp3.OkHttpClient

/**
 * What a RequestTask runs with: the client, the request it answers for and its callbacks.
 */
class ExecutionContext<T>(
    val client: OkHttpClient,
    val request: T,
    val applicationContext: Context
) {
    var completedCallback: CompletedCallback<T, BaseResult>? = null
    var progressCallback: ProgressCallback<T>? = null
}
