/*
 * Handles a protocol comparison reply: a non-null reply flagged modified has its major and minimum
 * versions written into the cached entity, or a new one if none was given, and that entity then
 * goes to modifiedCallback. Anything else, including failure, changes nothing unless m__m
 * redirects the call.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.UserAgreementInfoEntity
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class UserAgreementHandlerCompareProtocolClosure(
        private val cacheEntity: UserAgreementCacheEntity?,
        private val isShow: Boolean,
        private val modifiedCallback: (UserAgreementCacheEntity) -> Unit
) : ComboResponseCallback<UserAgreementInfoEntity>() {

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onSuccess(response: UserAgreementInfoEntity?) {
        m__m?.takeIf { it.isRedirect(0) }?.let {
            it.invocationDispatch(
                    0,
                    this,
                    response
            )
            return
        }

        if (response == null)
            return

        (cacheEntity ?: UserAgreementCacheEntity()).also {
            if (response.modified) {
                if (!isShow) {
                    // Runs only when isShow is false, and it reads the cached major before that
                    // value is overwritten below: cached 2 and reply 3 give isUpdate true and
                    // needShow 1, while an equal or lower major gives needShow -1.
                    val modified = (response.userAgreement.major - it.major) > 0
                    it.isUpdate = modified
                    it.needShow = if (modified) 1 else -1
                }
                it.major = response.userAgreement.major
                it.minimum = response.userAgreement.minimum
                modifiedCallback.invoke(it)
            }
        }
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        m__m?.takeIf { it.isRedirect(1) }?.let {
            it.invocationDispatch(
                    1,
                    this,
                    errCode,
                    t
            )
            return
        }
    }
}
