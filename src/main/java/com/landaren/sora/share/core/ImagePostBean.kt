package com.landaren.sora.share.core

/**
 * 米游社图片帖子
 */
class ImagePostBean(pkgName: String) : PostBean(pkgName, MysShareBean.ShareType.PIC, 500)
