package com.landaren.sora.share.core

/**
 * 哔哩哔哩分享动作; shareDynamic() builds a dynamic (text, images, topic).
 */
open class BiliShareAction {
    companion object {
        @JvmStatic
        fun shareDynamic(): DynamicAction = DynamicAction()
    }
}
