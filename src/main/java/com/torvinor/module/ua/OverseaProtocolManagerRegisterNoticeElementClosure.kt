/*
 * Receives notice-text element events but has no local body. Only when m__m is set and
 * isRedirect(0) holds does anything happen. Otherwise the call returns and param1 and param2 go
 * unused.
 */
package com.torvinor.module.ua

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

internal object OverseaProtocolManagerRegisterNoticeElementClosure : Function2<JSONObject, INormalCallback?, Unit> {
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     *  @isHotfix true
     *  提示文本
     */
    override fun invoke(param1: JSONObject, param2: INormalCallback?) {
        val mRuntimeDirector = m__m
        if (mRuntimeDirector != null && mRuntimeDirector.isRedirect(0)) {
            mRuntimeDirector.invocationDispatch(
                0,
                this,
                *arrayOf(param1, param2))
        }
    }
}
