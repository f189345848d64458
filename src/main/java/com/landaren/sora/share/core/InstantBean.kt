/*
 * Carries the app id and topic ids of an instant share.
 */
package com.landaren.sora.share.core

/**
 * 米游社动态
 */
class InstantBean(pkgName: String) : MysShareBean(pkgName, MysShareBean.ShareType.INSTANT, 500) {
    @set:JvmName("appId")
    var appId: String = ""
    var topicIds: MutableList<String> = ArrayList()

    fun setAppId(appId: String) {
        this.appId = appId
    }

    /**
     * Keeps at most three topics; later ones are dropped silently and duplicates are not checked.
     */
    fun addTopic(topicId: String) {
        if (topicIds.size >= 3) return
        topicIds.add(topicId)
    }
}
