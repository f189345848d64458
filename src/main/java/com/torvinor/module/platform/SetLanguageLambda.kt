/*
 * Turns a two-argument function call, a language plus an optional map of language strings, into a
 * call on a PlatformTemp method whose name FrameworkHandler maps from login_set_language. A
 * non-empty map is added under language_s to a copy of the stored parameters; otherwise the stored
 * parameters go through unchanged.
 */
package com.torvinor.module.platform

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.utils.ClassUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * Implementing Function2 lets an instance stand in for a (String, Map<String, String>?) -> Unit
 * lambda.
 */
class SetLanguageLambda(
    val temp: PlatformTemp?,
    val paramsMap: Map<String, Any>
) : Function2<String, Map<String, String>?, Unit> {

    override fun invoke(lang: String, languageMap: Map<String, String>?) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, lang, languageMap)
            return
        }
        // An empty map is treated like null.
        if (languageMap != null && languageMap.isNotEmpty()) {
            // Copying leaves paramsMap untouched, so repeated calls never see an earlier
            // language_s entry.
            val requestMap = paramsMap.toMutableMap()
            requestMap["language_s"] = languageMap
            temp?.let {
                // The !! throws if no name is mapped; a false result only logs, and a null temp
                // skips the call.
                if (!ClassUtils.invoke(it, FrameworkHandler.instance.getFuncName("login_set_language")!!, requestMap)) {
                    LogUtils.d("there is no function named login_set_language")
                }
            }
        } else {
            temp?.let {
                if (!ClassUtils.invoke(it, FrameworkHandler.instance.getFuncName("login_set_language")!!, paramsMap)) {
                    LogUtils.d("there is no function named login_set_language")
                }
            }
        }
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
