/*
 * Maps raw strings from a launch URI to config enums by exact, case-sensitive comparison.
 * analyzeUri uses getChannelInfo for the channel parameter and getAppInfo for the backurl's
 * scheme. It treats a null from either one as unsupported, so no back button is shown.
 */
package com.landaren.sdk.hoyolink.internal.config

object MarketingUtils {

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

    /**
     * 获取内投应用：如果backUrl的schemeName 无法匹配，返回null
     *        "snssdk143",    //今日头条
     *        "snssdk35",     //今日头条极速版
     *        "snssdk32",     //西瓜视频
     *        "snssdk1128",     //抖音
     *        "snssdk2329",    //抖音极速版
     *        "snssdk1112",  //抖音火山版
     *        "bilibili",     //哔哩哔哩
     *        "kwai",         //快手
     *        "ksnebula",     //快手
     */
    fun getAppInfo(schemeName: String?): App? {
        return if (schemeName == App.TOUTIAO.schemeName) {
            App.TOUTIAO
        } else if (schemeName == App.TOUTIAO_LITE.schemeName) {
            App.TOUTIAO_LITE
        } else if (schemeName == App.XIGUA_VIDEO.schemeName) {
            App.XIGUA_VIDEO
        } else if (schemeName == App.DOUYIN.schemeName) {
            App.DOUYIN
        } else if (schemeName == App.DOUYIN_LITE.schemeName) {
            App.DOUYIN_LITE
        } else if (schemeName == App.HUOSHAN_VIDEO.schemeName) {
            App.HUOSHAN_VIDEO
        } else if (schemeName == App.BILIBILI.schemeName) {
            App.BILIBILI
        } else if (schemeName == App.KUAI_SHOU.schemeName) {
            App.KUAI_SHOU
        } else if (schemeName == App.KUAI_SHOW_LITE.schemeName) {
            App.KUAI_SHOW_LITE
        } else null
    }

}
