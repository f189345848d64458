/*
 * Host apps recognized by the backurl scheme, each with the label shown on the back button and its
 * package name. The last three entries have no package name, and two of them share one label.
 */
package com.landaren.sdk.hoyolink.internal.config

enum class App (val schemeName: String, val backButtonName: String,val packageName: String) {
    TOUTIAO("snssdk143", "今日头条", "com.ss.android.article.news"),
    TOUTIAO_LITE("snssdk35", "今日头条极速版", "com.ss.android.article.lite"),
    XIGUA_VIDEO("snssdk32", "西瓜视频", "com.ss.android.article.video"),
    DOUYIN("snssdk1128", "抖音", "com.ss.android.ugc.aweme"),
    DOUYIN_LITE("snssdk2329", "抖音极速版", "com.ss.android.ugc.aweme.lite"),
    HUOSHAN_VIDEO("snssdk1112", "抖音火山版", "com.ss.android.ugc.live"),
    BILIBILI("bilibili", "哔哩哔哩", ""),
    KUAI_SHOU("kwai", "快手", ""),
    KUAI_SHOW_LITE("ksnebula", "快手", "");
}
