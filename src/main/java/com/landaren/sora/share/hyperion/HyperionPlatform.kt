/*
 * Sends shares to the MysShareAction SDK for a single shareType, choosing the SDK share kind from
 * the runtime class of data.mysShareBean. share checks the type and that a bean exists.
 * disPatchMYSShare then copies that bean's fields into a MysShareAction builder, and every builder
 * ends with share(mysShareCallback). The callback relays the SDK's start, success, error and
 * cancel events to ShareManager, so results reach listeners the same way as for other platforms.
 */
package com.landaren.sora.share.hyperion

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.landaren.myssdk.share.MysShareAction
import com.landaren.myssdk.share.bean.MysShareActionBean
import com.landaren.myssdk.share.utils.MysShareStatusListener
import com.landaren.sora.share.core.CommentBean
import com.landaren.sora.share.core.ForwardBean
import com.landaren.sora.share.core.ImagePostBean
import com.landaren.sora.share.core.InstantBean
import com.landaren.sora.share.core.MixPostBean
import com.landaren.sora.share.core.Platform
import com.landaren.sora.share.core.ShareConstants
import com.landaren.sora.share.core.ShareData
import com.landaren.sora.share.core.ShareManager

/**
 * 米社平台
 */
internal class HyperionPlatform : Platform {

    override fun identity(): String = "12"

    override fun init(context: Context) {}

    override fun share(activity: Activity, shareType: String, data: ShareData) {
        // Only shareType "4" is handled; every other type is reported unsupported without looking
        // at the bean.
        if (shareType != "4") {
            ShareManager.dispatchUnSupport(shareType, "Hyperion don't support this shareType!")
            return
        }
        // A null bean fails here with ERROR_ARGUMENT; a bean of a class not listed in
        // disPatchMYSShare fails later, in its else branch.
        if (data.mysShareBean != null) {
            disPatchMYSShare(activity, data)
        } else {
            ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "mys shareBean null")
        }
    }

    /**
     * One listener is shared by every builder in disPatchMYSShare. SDK error codes are not mapped:
     * all become ERROR_ARGUMENT, with the code kept in the message, e.g. code 3 gives "mys
     * callback error with code:3".
     */
    var mysShareCallback: MysShareStatusListener = object : MysShareStatusListener {
        override fun onShareStart() {
            ShareManager.dispatchShareStart()
        }

        override fun onShareSuccess() {
            ShareManager.dispatchShareSuccess()
        }

        override fun onShareError(errorCode: Int) {
            ShareManager.dispatchShareFailure(ShareConstants.ShareError.ERROR_ARGUMENT, "mys callback error with code:$errorCode")
        }

        override fun onShareCancel() {
            ShareManager.dispatchShareCancel()
        }
    }

    //米社分享
    private fun disPatchMYSShare(activity: Activity, data: ShareData) {
        // Branches on the bean's class. Each branch casts explicitly and sets only the builder
        // fields that kind uses, e.g. COMMENT and FORWARD take a postId but no topics, forum or
        // game.
        when (data.mysShareBean) {
            // 图文
            is MixPostBean -> {
                (data.mysShareBean as MixPostBean).run {
                    // Fails only when both ids are null or empty; forumId "" with gameId "7" still
                    // shares. This return leaves disPatchMYSShare itself, not just the run block,
                    // so no builder is created.
                    if (TextUtils.isEmpty(forumId) && TextUtils.isEmpty(gameId)) {
                        ShareManager.dispatchShareFailure(
                            ShareConstants.ShareError.ERROR_ARGUMENT,
                            "mys forumId:$forumId or gameId:$gameId null"
                        )
                        return
                    }
                    MysShareAction(activity)
                        .setShareType(MysShareActionBean.ShareType.MIX)
                        .setTitle(title)
                        .setContent(MysShareActionBean.ContentBean().also {
                            it.text = content.text
                            it.img = content.img
                            // Links are passed only for MIX; they are copied from the bean into
                            // new SDK LinkBean objects.
                            it.linkBean = transformLinkBean(data)
                        })
                        .setTopicIds(topicIds)
                        .setForumId(forumId)
                        .setGameId(gameId)
                        .setAppId(appId)
                        .share(mysShareCallback)
                }
            }

            // 纯图片
            is ImagePostBean -> {
                (data.mysShareBean as ImagePostBean).run {
                    // Same id rule as the MIX branch: at least one of forumId and gameId must be
                    // non-empty. PIC sends no links.
                    if (TextUtils.isEmpty(forumId) && TextUtils.isEmpty(gameId)) {
                        ShareManager.dispatchShareFailure(
                            ShareConstants.ShareError.ERROR_ARGUMENT,
                            "mys forumId:$forumId or gameId:$gameId null"
                        )
                        return
                    }
                    MysShareAction(activity)
                        .setShareType(MysShareActionBean.ShareType.PIC)
                        .setTitle(title)
                        .setContent(MysShareActionBean.ContentBean().also {
                            it.text = content.text
                            it.img = content.img
                        })
                        .setTopicIds(topicIds)
                        .setForumId(forumId)
                        .setGameId(gameId)
                        .setAppId(appId)
                        .share(mysShareCallback)
                }
            }

            // 详情页评论
            is CommentBean -> {
                (data.mysShareBean as CommentBean).run {
                    // Targets an existing post by postId and sends no title, topics, forum or game
                    // id.
                    MysShareAction(activity)
                        .setShareType(MysShareActionBean.ShareType.COMMENT)
                        .setContent(MysShareActionBean.ContentBean().also {
                            it.text = content.text
                            it.img = content.img
                        })
                        .setPostId(postId)
                        .setAppId(appId)
                        .share(mysShareCallback)
                }
            }

            // 发布动态
            is InstantBean -> {
                (data.mysShareBean as InstantBean).run {
                    // INSTANT keeps topicIds but has no title, forum or game id.
                    MysShareAction(activity)
                        .setShareType(MysShareActionBean.ShareType.INSTANT)
                        .setContent(MysShareActionBean.ContentBean().also {
                            it.text = content.text
                            it.img = content.img
                        })
                        .setTopicIds(topicIds)
                        .setAppId(appId)
                        .share(mysShareCallback)
                }
            }

            // 对已有动态转发
            is ForwardBean -> {
                (data.mysShareBean as ForwardBean).run {
                    // FORWARD sends text only, with no images, and identifies its target by both
                    // postId and instantId.
                    MysShareAction(activity)
                        .setShareType(MysShareActionBean.ShareType.FORWARD)
                        .setContent(MysShareActionBean.ContentBean().also {
                            it.text = content.text
                        })
                        .setAppId(appId)
                        .setPostId(postId)
                        .setInstantId(instantId)
                        .share(mysShareCallback)
                }
            }

            else ->
                ShareManager.dispatchShareFailure(
                    ShareConstants.ShareError.ERROR_ARGUMENT,
                    "Hyperion share data.mysShareBean class error"
                )
        }
    }

    /**
     * Copies linkUrl and linkContent of each source link, in order, into a new SDK LinkBean.
     * Returns an empty list when the bean, its content or its link list is null.
     */
    private fun transformLinkBean(data: ShareData): MutableList<MysShareActionBean.LinkBean> {
        val resultList = mutableListOf<MysShareActionBean.LinkBean>()
        data.mysShareBean?.content?.linkBean?.forEach {
            resultList.add(
                MysShareActionBean.LinkBean().also { linkBean ->
                    linkBean.linkUrl = it.linkUrl
                    linkBean.linkContent = it.linkContent
                }
            )
        }
        return resultList
    }
}
