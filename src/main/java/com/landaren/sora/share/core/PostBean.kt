/*
 * Adds post fields to the share parameters: a title that is trimmed and capped at 30 characters,
 * forum, game and app ids, and up to three topic ids.
 */
package com.landaren.sora.share.core

/**
 * 帖子类分享方法
 */
open class PostBean(pkgName: String, shareType: MysShareBean.ShareType, textLimit: Int):
    MysShareBean(pkgName, shareType, textLimit) {
    /**
     * 标题，最长30字符
     */
    @set:JvmName("title")
    var title = ""
        set(value) {
            // The stored title is always trimmed, and a 35-character title keeps only characters 0
            // to 29.
            val v =  value.trim()
            field = if (v.length > 30) {
                v.substring(0, 30)
            } else {
                v
            }
        }
    /**
     * 板块Id
     */
    @set:JvmName("forumId")
    var forumId: String = ""
    /**
     * 游戏Id
     */
    @set:JvmName("gameId")
    var gameId: String = ""
    /**
     * 接入方appId
     */
    @set:JvmName("appId")
    var appId: String = ""
    /**
     * 话题id集合，最多3个
     */
    var topicIds: MutableList<String> = ArrayList()

    fun addTopic(topicId: String) {
        // Topics past the third are dropped without notice.
        if (topicIds.size >= 3) return
        topicIds.add(topicId)
    }

    // The Java-style setters Kotlin callers use.
    fun setTitle(title: String) {
        this.title = title
    }

    fun setForumId(forumId: String) {
        this.forumId = forumId
    }

    fun setGameId(gameId: String) {
        this.gameId = gameId
    }

    fun setAppId(appId: String) {
        this.appId = appId
    }
}
