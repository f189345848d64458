/*
 * Holds the outcome of one HTTP call: a successful okhttp3.Response with its converted body, or an
 * error with an optional raw response and throwable. Because the constructor is private, instances
 * come only from the companion's success and error factories. Each instance accessor first asks
 * runtimeDirector whether its index, 0 to 7, is redirected. The factories instead check
 * companionRuntimeDirector with their own indices 0 and 1.
 */
package com.landaren.combo.net

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import okhttp3.Headers

class Response<T> private constructor(
    rawResponse: okhttp3.Response?,
    body: T?,
    throwable: Throwable?
) {

    /**
     * Every read of rawResponse inside the class goes through this getter, including code,
     * message, headers, isSuccessful and toString. Redirecting index 5 therefore changes what all
     * of them report.
     */
    val rawResponse: okhttp3.Response? = rawResponse
        get() {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector?.isRedirect(5) == true) {
                runtimeDirector.invocationDispatch(5, this, *ArrayHelper.EMPTY) as okhttp3.Response?
            } else {
                field
            }
        }

    val body: T? = body
        get() {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector?.isRedirect(6) == true) {
                runtimeDirector.invocationDispatch(6, this, *ArrayHelper.EMPTY) as T?
            } else {
                field
            }
        }

    val throwable: Throwable? = throwable
        get() {
            val runtimeDirector = runtimeDirector
            return if (runtimeDirector?.isRedirect(7) == true) {
                runtimeDirector.invocationDispatch(7, this, *ArrayHelper.EMPTY) as Throwable?
            } else {
                field
            }
        }

    companion object {
        @JvmField
        var runtimeDirector: RuntimeDirector? = null

        // Hotfix hook for the factory methods, separate from the instance methods' one
        @JvmField
        var companionRuntimeDirector: RuntimeDirector? = null

        /**
         * require throws IllegalArgumentException when rawResponse is not successful, for example
         * a 404, so a success always wraps a 2xx response. The body may still be null, and
         * throwable is always null.
         */
        fun <T> success(body: T?, rawResponse: okhttp3.Response): Response<T> {
            val runtimeDirector = companionRuntimeDirector
            return if (runtimeDirector?.isRedirect(0) == true) {
                runtimeDirector.invocationDispatch(
                    0,
                    this,
                    body,
                    rawResponse
                ) as Response<T>
            } else {
                require(rawResponse.isSuccessful) { "rawResponse must be successful response" }
                Response(rawResponse = rawResponse, body = body, throwable = null)
            }
        }

        /**
         * Both arguments default to null, and body is always null. An error built with neither
         * argument reports code -1, an empty message, empty headers and isSuccessful false.
         */
        fun <T> error(
            rawResponse: okhttp3.Response? = null,
            throwable: Throwable? = null
        ): Response<T> {
            val runtimeDirector = companionRuntimeDirector
            return if (runtimeDirector?.isRedirect(1) == true) {
                runtimeDirector.invocationDispatch(
                    1,
                    this,
                    rawResponse,
                    throwable
                ) as Response<T>
            } else {
                Response(rawResponse = rawResponse, body = null, throwable = throwable)
            }
        }


    }

    fun code(): Int {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(0) == true) {
            runtimeDirector.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Int
        } else {
            // The value is -1 whenever no raw response exists, for example an error built from
            // only a throwable.
            rawResponse?.code ?: -1
        }
    }

    fun message(): String {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(1) == true) {
            runtimeDirector.invocationDispatch(1, this, *ArrayHelper.EMPTY) as String
        } else {
            rawResponse?.message ?: ""
        }
    }

    fun headers(): Headers {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(2) == true) {
            runtimeDirector.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Headers
        } else {
            rawResponse?.headers ?: Headers.headersOf()
        }
    }

    /**
     * This checks only the raw response's status and ignores throwable. An error that wraps a 500
     * raw response gives false, and one with no raw response also gives false.
     */
    fun isSuccessful(): Boolean {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(3) == true) {
            runtimeDirector.invocationDispatch(3, this, *ArrayHelper.EMPTY) as Boolean
        } else {
            rawResponse?.isSuccessful ?: false
        }
    }

    override fun toString(): String {
        val runtimeDirector = runtimeDirector
        return if (runtimeDirector?.isRedirect(4) == true) {
            runtimeDirector.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
        } else {
            // With no raw response this returns the text "null", because toString is called on a
            // null reference.
            rawResponse.toString()
        }
    }
}
