package com.landaren.sora.share.core

/**
 * 米游社转发: a post (postId) or an instant (instantId) forwarded with a text.
 */
class ForwardBean(pkgName: String) : MysShareBean(pkgName, MysShareBean.ShareType.FORWARD, 500) {
    @set:JvmName("appId")
    var appId: String = ""
    @set:JvmName("postId")
    var postId: String = ""
    @set:JvmName("instantId")
    var instantId: String = ""

    fun setAppId(appId: String) {
        this.appId = appId
    }

    fun setPostId(postId: String) {
        this.postId = postId
    }

    fun setInstantId(instantId: String) {
        this.instantId = instantId
    }
}
