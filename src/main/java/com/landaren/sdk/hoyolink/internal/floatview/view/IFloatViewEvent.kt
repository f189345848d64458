/*
 * Callbacks that the floating back button uses to report its touch gestures.
 */
package com.landaren.sdk.hoyolink.internal.floatview.view

internal interface IFloatViewEvent {
    fun onTouchDown()
    fun onTouchUp()
    fun onSingleTap()
    fun onScrollHide()
}
