/*
 * Gives an open IActivityLikeListener whose three callbacks do nothing locally. Each only forwards
 * its arguments to invocationDispatch, at indices 0, 1 and 2, when m__m is set and redirects it.
 * Subclasses override just the callbacks they need, and an unredirected callback simply returns.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * 用于Activity跳转的一些返回事件关联
 */
open class DefaultActivityLikeListener : IActivityLikeListener {

    companion object {
        // 热修复补丁的转发入口，为空时执行本地逻辑
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onBackPressed() {
        val runtime = m__m
        if (runtime != null && runtime.isRedirect(0)) {
            runtime.invocationDispatch(0, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onDestroyed() {
        val runtime = m__m
        if (runtime != null && runtime.isRedirect(1)) {
            runtime.invocationDispatch(1, this, *ArrayHelper.EMPTY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val runtime = m__m
        if (runtime != null && runtime.isRedirect(2)) {
            runtime.invocationDispatch(2, this, requestCode, resultCode, data)
        }
    }
}
