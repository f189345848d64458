/*
 * Mutable holder for one share request: the share kind, a title, body content made of text, image
 * strings and link entries, and the post, instant, forum, topic, package, game and app
 * identifiers. Each field starts empty or at MIX, so callers set only what applies.
 */
package com.landaren.myssdk.share.bean

class MysShareActionBean {

    var shouldError: Boolean = false
    var shareType: ShareType = ShareType.MIX
    var title: String = ""
    var content: ContentBean = ContentBean()

    var postId: String = ""
    var instantId: String = ""
    var forumId: String = ""
    var topicIds: List<String> = emptyList<String>()

    var packageName: String = ""
    var gameId: String = ""
    var appId: String = ""

    enum class ShareType {
        MIX, PIC, COMMENT, INSTANT, FORWARD
    }

    class ContentBean {

        var text: String = ""
        var img: List<String> = emptyList<String>()
        var linkBean: List<LinkBean> = ArrayList()

    }


    class LinkBean() {
        var linkUrl: String = ""
        var linkContent: String = ""
    }

}
