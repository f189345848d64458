/*
 * Holds string key constants that name channel configuration values: cp ids, server id, app id,
 * key and secret, a pay public key, company name and an exchange rate.
 */
package com.landaren.combo.channel.plugin

object ChannelConfigKey {
    const val CP_ID = "cp_id"
    const val CP_PAY_ID = "cp_pay_id"
    const val CP_SERVER_ID = "server_id"
    const val CP_APP_ID = "cp_app_id"
    const val CP_APP_KEY = "cp_app_key"
    const val CP_APP_SECRET = "cp_app_secret"
    const val CP_PAY_PUBLIC_KEY = "cp_pay_public_key"
    const val COMPANY_NAME = "company_name"
    const val Q_EXCHANGE_RATE = "q_exchange_rate"
}
