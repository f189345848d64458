/*
 * Holds the text, image paths and topic of a bilibili dynamic, set only through setters that each
 * return this action so calls chain.
 */
package com.landaren.sora.share.core

/**
 * 哔哩哔哩动态: its text, local image paths and one topic.
 */
class DynamicAction : BiliShareAction() {
    var shareText: String = ""
        private set
    var imgList: List<String> = emptyList()
        private set
    var topic: String = ""
        private set

    @JvmName("withShareText")
    fun setShareText(text: String) = apply { shareText = text }

    @JvmName("withImgList")
    fun setImgList(images: List<String>) = apply { imgList = ArrayList(images) }

    @JvmName("withTopic")
    fun setTopic(topic: String) = apply { this.topic = topic }
}
