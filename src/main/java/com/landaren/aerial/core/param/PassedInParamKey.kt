/*
 * Key strings for event, currency, transaction and device fingerprint fields; casing differs, e.g.
 * currencyAmount versus currencytype, so match exactly.
 */
package com.landaren.aerial.core.param

object PassedInParamKey {

    //设备指纹
    const val DEVICE_FP = "device_fp"
    const val CURRENCY_AMOUNT = "currencyAmount"
    const val CURRENCY_TYPE = "currencytype"
    const val TRANSACTION_ID = "transactionId"
    const val EVENT_NAME = "event_name"
    const val WHO = "who"
    const val IS_DEFAULT_EVENT = "isdefaultevent"


}
