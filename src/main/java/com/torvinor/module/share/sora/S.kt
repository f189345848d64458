/*
 * Holds the string keys for the permission prompt texts shown during sharing.
 */
package com.torvinor.module.share.sora

object S {

    /**
     * 分享首次请求权限的提示语
     */
    const val TIPS_SHARE_PERMISSION = "tips_share_permission"

    /**
     * 分享第二次请求权限的提示语
     */
    const val TIPS_SHARE_GOTO_SETTING = "tips_share_goto_setting"
}
