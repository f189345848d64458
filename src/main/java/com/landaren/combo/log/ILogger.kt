/*
 * Declares the five log levels, each taking one message string.
 */
package com.landaren.combo.log

interface ILogger
{
    fun d(message: String)
    fun e(message: String)
    fun w(message: String)
    fun v(message: String)
    fun i(message: String)
}
