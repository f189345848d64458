package com.landaren.sora.share.core

/**
 * 米游社评论: text and images under the post postId.
 */
class CommentBean(pkgName: String, val postId: String) :
    MysShareBean(pkgName, MysShareBean.ShareType.COMMENT, 1000) {
    var appId: String = ""
}
