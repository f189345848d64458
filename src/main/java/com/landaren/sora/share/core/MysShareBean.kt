/*
 * Holds the parameters of one share: its mode, text capped at a per-instance limit, up to three
 * image URI strings, link entries and an optional config for the picture-chat jump. The companion
 * factories create a subclass for each mode, and callers fill it through setters that trim or drop
 * input past the limits rather than failing.
 */
package com.landaren.sora.share.core

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * 分享参数类
 */
open class MysShareBean(packageName: String,
                        val shareType: ShareType,
                        private val textLimit: Int) {

    /**
     * 支持分享的模式
     * [MIX]以主贴形式分享（标题，内容）
     * [PIC]分享富文本（多图）
     * [COMMENT]以评论形式分享
     * [INSTANT]以吐槽形式分享
     * [FORWARD]以转发形式分享
     */
    enum class ShareType {
        MIX,
        PIC,
        COMMENT,
        INSTANT,
        FORWARD,
        TEMPLATE
    }

    /**
     * 跳转到图聊的时候用到的参数，所有的参数都由调用方自己决定是否传递
     */
    data class HoyolabConfigBean(
        var gameId: String?,
        var templateId: String?, //模板id
        var eventId: String?, //活动id
        /**
         * 跳转图聊source参数，用来标识图聊发帖的来源
         * 具体取值由发帖方自己决定
         */
        var source: String?,
        /**
         * 跳转图聊的时候指定的的模板ID
         */
        var categoryID: String?
    )

    class ContentBean {
        /**
         * 文案
         */
        var text: String = ""
        /**
         * 图片url
         */
        var img: MutableList<String> = ArrayList()

        /**
         * 链接分享
         */
        var linkBean: MutableList<LinkBean> = ArrayList()
    }

    /**
     * 分享链接实体参数
     */
    class LinkBean(link: String, desc: String) {
        /**
         * 分享的链接字段，最长为1000个字符
         */
        val linkUrl =
            if (link.length > 1000)  link.substring(0, 1000) else link
        /**
         * 分享的链接标识字段，最长15字符
         */
        val linkContent = if (desc.isBlank()) {
            // A blank description falls back to the link, keeping only its first 15 characters.
            if (link.length > 15) {
                link.substring(0 ,15)
            } else {
                link
            }
        } else {
            // A 20-character description keeps its first 15 characters, and one of 15 or fewer is
            // kept whole.
            if (desc.length > 15) {
                desc.substring(0 ,15)
            } else {
                desc
            }
        }
    }

    /**
     * Null until setHoyolabConfig runs; the private setter means each call replaces the whole
     * config object.
     */
    var hoyolabConfigBean: HoyolabConfigBean? = null
        private set

    var content = ContentBean()

    /**
     * Renaming the generated setter avoids a JVM signature clash with the explicit setDisPlayName
     * below, so Java sees both disPlayName(String) and setDisPlayName(String); the value defaults
     * to the package name.
     */
    @set:JvmName("disPlayName")
    var disPlayName : String = packageName

    fun setDisPlayName(name: String) {
        disPlayName = name
    }

    fun setHoyolabConfig(gameId: String?,
                         templateId: String?,
                         eventId: String?,
                         source: String?,
                         categoryID: String?) {
        this.hoyolabConfigBean = HoyolabConfigBean(gameId, templateId, eventId, source, categoryID)
    }

    /**
     * 简单防一下这里的text过长的情况
     */
    fun setText(text: String) {
        // Trimming happens only on the long path: with textLimit 5, " abcdefg " becomes "abcde",
        // while " abc " is stored untrimmed.
        if (text.trim().length > textLimit) {
            content.text = text.trim().substring(0 ,textLimit)
        } else {
            content.text = text
        }
    }

    fun addRemoteImage(url: String) {
        // Remote and local images share one cap of three, and a fourth add is silently ignored.
        if (content.img.size >= 3) return
        content.img.add(url)
    }

    fun addLocalImage(context: Context, filepath: String) {
        if (content.img.size >= 3) return
        content.img.add(Uri.fromFile(File(filepath)).toString())
    }

    /**
     * Each factory only forwards its arguments to the matching subclass constructor.
     */
    companion object {
        /**
         * 创建一个主贴分享data类
         */
        fun post(pkgName:String): MixPostBean {
            return MixPostBean(pkgName)
        }

        /**
         * 创建一个图+文分享的data类
         */
        fun imgPost(pkgName: String): ImagePostBean {
            return ImagePostBean(pkgName)
        }

        /**
         * 创建一个发表评论分享的Data类
         */
        fun comment(pkgName: String, postId: String): CommentBean {
            return CommentBean(pkgName, postId)
        }

        /**
         * 创建一个发表吐槽分享的Data类
         */
        fun instant(pkgName: String): InstantBean {
            return InstantBean(pkgName)
        }

        /**
         * 创建一个发表转发分享的data类
         */
        fun forward(pkgName: String): ForwardBean {
            return ForwardBean(pkgName)
        }

        /**
         * 创建一个模板分享data类
         */
        fun template(pkgName: String): TemplateBean {
            return TemplateBean(pkgName)
        }
    }
}
