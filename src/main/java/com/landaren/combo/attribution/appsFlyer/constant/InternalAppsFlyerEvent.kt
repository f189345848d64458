/*
 * Lists the internal events, each carrying its event name. getEventName returns that name unless
 * m__m redirects the call.
 */
package com.landaren.combo.attribution.appsFlyer.constant

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

enum class InternalAppsFlyerEvent(@JvmField val eventName: String) {
    EVENT_ACTIVE("event_active"),
    EVENT_LOGIN("event_login"),
    EVENT_CREATE_ORDER("event_create_order"),
    EVENT_PAY_SUCCESS("event_pay_success"),
    EVENT_SERVER_ENTRY("event_server_entry"),
    /**
     * This entry's name does not follow the event_ prefix used by the others, so names cannot be
     * derived from the constant name.
     */
    EVENT_FIREBASE_CONSENT("consent_agree_status");

    fun getEventName(): String {
        val m = m__m;
        if( m != null && m.isRedirect(0)) {
            return m.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String;
        }
        return eventName
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
