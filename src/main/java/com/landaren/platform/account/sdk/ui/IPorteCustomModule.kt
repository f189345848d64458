/*
 * Contract for a pluggable module with paired init and unInit calls.
 */
package com.landaren.platform.account.sdk.ui

internal interface IPorteCustomModule {

    fun init()

    fun unInit()

}
