/*
 * Outcome of an operation: a payload, a failure, or still in progress.
 */
package com.landaRen.support.http

sealed class Result<out R> {
    data class Success<out T>(val data: T?) : Result<T?>()
    /**
     * Nothing together with the covariant R lets Error and Loading fit any Result type.
     */
    data class Error(val t: Throwable) : Result<Nothing>()
    object Loading : Result<Nothing>()

    override fun toString(): String {
        return when (this) {
            is Success<*> -> "Success[data=$data]"
            is Error -> "Error[throwable=$t]"
            Loading -> "Loading"
        }
    }
}
