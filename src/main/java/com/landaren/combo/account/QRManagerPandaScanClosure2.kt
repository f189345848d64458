/*
 * Takes the result of a panda-flow QR scan request and either opens the login confirm dialog or
 * shows the code as expired. appName, appId and ticket live in AtomicReference holders and are
 * read when onSuccess runs or when the user confirms, not when this object is built. manager,
 * appId, ticket and ext are public so that PandaScanConfirmAction can start the login later.
 */
package com.landaren.combo.account

import com.torvinor.module.platform.utils.PlatformTools
import com.landaRen.support.utils.ReflectionUtils
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.support.ToastUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.atomic.AtomicReference

class QRManagerPandaScanClosure2(val manager: QRManager,
                                 private val scanFinish: Any?,
                                 private val appName: AtomicReference<String?>,
                                 val appId: AtomicReference<String?>,
                                 val ticket: AtomicReference<String?>,
                                 val ext: String) : ComboResponseCallback<Any>() {

    override fun onSuccess(result: Any?) {
        m__m?.takeIf { it.isRedirect(0) }?.let { it.invocationDispatch(0, this, result); return }
        ReflectionUtils.invokeMethod(scanFinish, "onValid", null, null)
        // The prompt is combo_ensure_login_tips with the current appName filled in by safeFormat.
        // showConfirm gets null as its second text and PandaScanConfirmAction(this) as the button
        // handler.
        val message =
                StringUtils.safeFormat(PlatformTools.getString("combo_ensure_login_tips"), appName.get())
        manager.showConfirm(message, null, PandaScanConfirmAction(this))
    }

    override fun onFailure(code: Int, t: Throwable) {
        m__m?.takeIf { it.isRedirect(1) }?.let { it.invocationDispatch(1, this, code, t); return }
        // Every failure, whatever its code or throwable, is shown as an expired code, and only
        // after that does scanFinish receive onInvalid.
        ToastUtils.showWithTimeLimit(PlatformTools.getString("combo_expired_qrcode"))
        ReflectionUtils.invokeMethod(scanFinish, "onInvalid", null, null)
    }

    companion object {
        // Hotfix hook, assigned by the patch runtime
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
