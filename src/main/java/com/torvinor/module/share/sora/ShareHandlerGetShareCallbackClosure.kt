/*
 * Turns the share SDK's ShareCallback events into onShareResult calls on an IShareModule callback,
 * tagging each with the platform number and type it was built with. With justCallbackSuccess set,
 * success (code 0) is reported as soon as sharing starts, later cancel and success events are
 * dropped, and a failure after that early success is also dropped via hasReceiver. Otherwise each
 * event maps to one result: 0 for success or a negative code from ShareResult. With a null
 * comboCallback every event does nothing beyond logging.
 */
package com.torvinor.module.share.sora

import com.torvinor.framework.utils.ComboLog
import com.landaren.combo.interf.IShareModule
import com.landaren.sora.share.core.ShareCallback

/**
 * 分享回调相关代理
 *
 *
 */
class ShareHandlerGetShareCallbackClosure(
    val comboCallback: IShareModule.IShareCallback?, private val platformNum: Int, private val type: Int,
    private val justCallbackSuccess: Boolean
) : ShareCallback {

    /**
     * Set only by onShareStart in early-success mode; once true, onShareFailure reports nothing,
     * so the caller never sees a failure after a success.
     */
    var hasReceiver: Boolean = false

    override fun onPlatformNotInstall(platform: String) {
        comboCallback?.onShareResult(
            ShareResult.SHARE_SHARE_NOT_INSTALLED,
            "share failed | App not installed",
            ShareConst.ShareInfo.PLATFORM to platformNum,
            ShareConst.ShareInfo.TYPE to type
        )
    }

    override fun onShareCancel(platform: String) {
        // In early-success mode the caller already got code 0 at start, so a later cancel is not
        // reported.
        if (!justCallbackSuccess)
            comboCallback?.onShareResult(
                ShareResult.SHARE_SHARE_CANCEL,
                "share failed | sharing cancelled",
                ShareConst.ShareInfo.PLATFORM to platformNum,
                ShareConst.ShareInfo.TYPE to type
            )
    }

    override fun onShareFailure(platform: String, code: Int, msg: String) {
        ComboLog.d("onShareFailure(code:$code,msg:$msg)")
        // Example: early-success mode, start fires (code 0 sent, flag set), then failure code 5
        // arrives; it is logged here and returned without reporting.
        if (hasReceiver) {
            ComboLog.d("onShareFailure return due to just success call")
            return
        }

        comboCallback?.onShareResult(
            ShareResult.SHARE_SHARE_FAILED,
            "share failed | $code |$msg",
            ShareConst.ShareInfo.PLATFORM to platformNum,
            ShareConst.ShareInfo.TYPE to type
        )
    }

    override fun onShareStart(platform: String) {
        ComboLog.d("onShareStart")
        if(justCallbackSuccess) {
            comboCallback?.onShareResult(
                0,
                "share success just call back success",
                ShareConst.ShareInfo.PLATFORM to platformNum,
                ShareConst.ShareInfo.TYPE to type
            )
            hasReceiver = true
        }
    }

    override fun onShareSuccess(platform: String) {
        if (!justCallbackSuccess) {
            comboCallback?.onShareResult(
                0,
                "share success",
                ShareConst.ShareInfo.PLATFORM to platformNum,
                ShareConst.ShareInfo.TYPE to type
            )
        }
    }

    override fun onShareUnSupported(platform: String, shareType: String, msg: String) {
        // An unsupported type shares the generic failure code -1 and is told apart only by its
        // message.
        comboCallback?.onShareResult(
            ShareResult.SHARE_SHARE_FAILED,
            "share failed because of unsupported platform($platformNum)| $msg",
            ShareConst.ShareInfo.PLATFORM to platformNum,
            ShareConst.ShareInfo.TYPE to type
        )
    }
}
