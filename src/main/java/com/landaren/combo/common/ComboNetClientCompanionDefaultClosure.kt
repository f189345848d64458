/*
 * Exposes the companion's cached defaultClient as a mutable property reference: get reads it,
 * throwing if no client exists yet, and set stores a value after casting it to ComboNetClient.
 */
package com.landaren.combo.common

import kotlin.jvm.internal.MutablePropertyReference0Impl

class ComboNetClientCompanionDefaultClosure(companion: ComboNetClient.Companion) : MutablePropertyReference0Impl(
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
