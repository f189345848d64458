/*
 * Turns a CommonCallback over BaseResponse<T> into two typed callbacks and delivers every outcome
 * on the main thread. A null response, a response whose isSuccess is false, and a transport
 * failure all end in the two-argument onFailure with a code, while a successful response hands its
 * data to onSuccess. Each override first asks m__m whether to dispatch elsewhere, and returns at
 * once if so.
 */
package com.landaren.combo.common

import android.os.Handler
import android.os.Looper
import com.landaren.combo.net.CommonCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * des 返回值的转换的class
 */
abstract class ComboResponseCallback<T> : CommonCallback<BaseResponse<T>>() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null

        /**
         * RESPONSE_NULL marks a null response object; REQUEST_PROCESS_ERROR marks any Throwable
         * that arrives through the one-argument onFailure.
         */
        const val RESPONSE_NULL = -1     // 请求数据为空
        const val REQUEST_PROCESS_ERROR = -2     // 请求数据过程中的错误

    }

    /**
     * Bound to the main looper, so posted callbacks run there whatever thread called onResponse or
     * onFailure.
     */
    private val handler = Handler(Looper.getMainLooper())

    abstract fun onSuccess(response: T?)
    abstract fun onFailure(errCode: Int, t: Throwable)

    override fun onResponse(response: BaseResponse<T>?) {
        if (m__m != null && m__m!!.isRedirect(0)) {
            m__m!!.invocationDispatch(0, this, response)
            return
        } else {
            if (response == null) {
                handler.post {
                    onFailure(RESPONSE_NULL, RuntimeException("request response is null"))
                }
            } else {
                if (response.isSuccess) {
                    handler.post { onSuccess(response.data) }
                } else {
                    // The server's retCode is passed through unchanged, and message() supplies the
                    // exception text.
                    handler.post { onFailure(response.retCode, RuntimeException(response.message())) }
                }
            }
        }

    }

    override fun onFailure(t: Throwable) {
        if (m__m != null && m__m!!.isRedirect(1)) {
            m__m!!.invocationDispatch(1, this, t)
            return
        } else {
            handler.post {
                onFailure(REQUEST_PROCESS_ERROR, t)
            }
        }

    }
}
