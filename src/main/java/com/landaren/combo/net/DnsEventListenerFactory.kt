/*
 * OkHttp creates one listener per call, so the flag is per-call state. When ComboInternal has a
 * custom DNS instance, dnsStart checks whether system DNS resolves the host. If system DNS fails
 * or returns nothing, the custom lookup is tried and the call is marked. callEnd then reports the
 * host for marked calls.
 */
package com.landaren.combo.net

import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.trace.KibanaDataReport
import okhttp3.Call
import okhttp3.Dns
import okhttp3.EventListener

class DnsEventListenerFactory : EventListener.Factory {
    override fun create(call: Call): EventListener {
        return DnsEventListener()
    }

    class DnsEventListener : EventListener() {

        private var isUseHttp: Boolean = false

        override fun dnsStart(call: Call, domainName: String) {
            if (ComboInternal.dnsInternal()?.instance == null) return

            try {
                // An empty result and a thrown lookup error both fall through to the custom
                // resolver.
                if (Dns.SYSTEM.lookup(domainName).isNotEmpty()) {
                    isUseHttp = false
                    return
                }
            } catch (e: Exception) {
            }

            try {
                ComboInternal.dnsInternal()?.instance?.lookup(domainName, true)
                // Reached only when the custom lookup did not throw, so the flag means that
                // resolver was used.
                isUseHttp = true
            } catch (e: Exception) {
            }
        }

        /**
         * OkHttp calls callEnd only for calls that completed, so the report records successes
         * only.
         */
        override fun callEnd(call: Call) {
            if (ComboInternal.dnsInternal()?.instance == null) return
            if (isUseHttp) {
                KibanaDataReport.getInstance()
                    .report(
                        mapOf(
                            "event_name" to "ip_direct_access_success",
                            "server_host" to call.request().url.host
                        )
                    )
            }

        }
    }
}
