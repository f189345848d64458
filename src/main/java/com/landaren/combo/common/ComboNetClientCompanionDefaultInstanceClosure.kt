/*
 * Reads and writes the companion's cached defaultClient through a mutable property reference; get
 * throws if no client has been created yet, and set casts its value to ComboNetClient before
 * storing.
 */
package com.landaren.combo.common

import kotlin.jvm.internal.MutablePropertyReference0Impl

class ComboNetClientCompanionDefaultInstanceClosure(companion: ComboNetClient.Companion) : MutablePropertyReference0Impl(
    companion,
    ComboNetClient.Companion::class.java,
    "defaultClient",
    "getDefaultClient()Lcom/landaren/combo/common/ComboNetClient;",
    0
) {
    override fun get(): Any? {
        return ComboNetClient.defaultClient
    }

    override fun set(value: Any?) {
        ComboNetClient.defaultClient = value as ComboNetClient
    }
}
