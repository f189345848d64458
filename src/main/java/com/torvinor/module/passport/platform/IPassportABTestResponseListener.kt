/*
 * Listener passed to registerABTestResponseListener, with two parameterless notifications.
 */
package com.torvinor.module.passport.platform

interface IPassportABTestResponseListener {
    fun onOpen()
    fun onClose()
}
