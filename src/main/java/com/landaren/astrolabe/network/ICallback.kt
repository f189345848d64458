/*
 * Reports a request's outcome: success text, or failure text with an optional exception.
 */
package com.landaren.astrolabe.network

public interface ICallback {
    public fun onSuccess(message: String)
    public fun onFail(message: String, exception: Exception?)
}
