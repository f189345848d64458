/*
 * An immutable value holding what to share: text, one or more images, a link, and data for
 * specific platforms, with blank or null defaults. getSystemShareContent joins the non-blank
 * title, content and link with newlines.
 */
package com.landaren.sora.share.core

data class ShareData(
    //  标题
    val title: String = "", // 公共数据
    //  正文
    val content: String = "", // 公共数据
    //  图片
    val img: ImageEntity? = null, // 公共数据
    //  链接或视频
    val link: String = "", // 公共数据
    //  米游社的动态
    val mysShareBean: MysShareBean? = null, // 米游社的动态数据
    //  分享动作
    val biliShareAction: BiliShareAction? = null, // 视频动态数据
    val images: List<ImageEntity>? = null, // 图片动态数据
    val autoDegrade: Boolean = false, // 自动降级
    val targetAppInfo: ShareTargetAppInfo? = null
) {

    /**
     * The branches skip blank parts. For example, title "A", blank content and link "L" gives
     * "A\nL". If all three are blank, it returns content unchanged.
     */
    fun getSystemShareContent(): String {
        return when {
            link.isBlank() -> when {
                title.isBlank() -> content
                content.isBlank() -> title
                else -> "$title\n$content"
            }
            title.isBlank() -> when {
                content.isBlank() -> link
                else -> "$content\n$link"
            }
            content.isBlank() -> when {
                title.isBlank() -> link
                else -> "$title\n$link"
            }
            else -> "$title\n$content\n$link"
        }
    }
}
