/*
 * Ad channels accepted in the channel query parameter, with their back-button labels.
 */
package com.landaren.sdk.hoyolink.internal.config

enum class MarketingChannel(val channelName: String, val backButtonName: String) {
    KUAISHOU("kuaishou", "快手"),
    BILIBILI("bili", "哔哩哔哩"),
    TOUTIAO("toutiao", "");
}
