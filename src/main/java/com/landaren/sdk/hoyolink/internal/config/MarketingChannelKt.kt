/*
 * Top-level lookup that matches a channel query value exactly and case-sensitively to a
 * MarketingChannel entry, returning null for anything else.
 */
package com.landaren.sdk.hoyolink.internal.config

/**
 * 获取渠道：channelName => bilibili变更为bili
 */
fun getChannelInfo(channelName: String): MarketingChannel? {
    return if (channelName == MarketingChannel.KUAISHOU.channelName) {
        MarketingChannel.KUAISHOU
    } else if (channelName == MarketingChannel.BILIBILI.channelName) {
        MarketingChannel.BILIBILI
    } else if (channelName == MarketingChannel.TOUTIAO.channelName) {
        MarketingChannel.TOUTIAO
    } else null
}
