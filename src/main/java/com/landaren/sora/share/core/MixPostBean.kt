package com.landaren.sora.share.core

/**
 * 米游社图文帖子: title, text, up to 3 images and links.
 */
class MixPostBean(pkgName: String) : PostBean(pkgName, MysShareBean.ShareType.MIX, 10000) {

    fun addLink(link: String, desc: String) {
        content.linkBean.add(LinkBean(link, desc))
    }
}
