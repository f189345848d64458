/*
 * Receives AppsFlyer conversion and app-open attribution callbacks and only writes them to the
 * log. Success callbacks log one debug line per attribute, and failure callbacks log an error with
 * an event tag and the error text. Each override first checks the shared static m__m for a
 * redirect under its own index (0 to 3 in declaration order) and, if there is one, hands the call
 * and its arguments to invocationDispatch instead of running its body.
 */
package com.landaren.combo.attribution.appsFlyer

import com.appsflyer.AppsFlyerConversionListener
import com.landaren.combo.attribution.appsFlyer.utils.AppsFlyerLogUtil
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class AppsFlyerHandlerRealInitAppsFlyerConversionDataListenerClosure : AppsFlyerConversionListener {

    companion object {
        // Set by the hotfix runtime to redirect calls to a patch
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun onConversionDataSuccess(data: MutableMap<String, Any>?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, data)
            return
        }
        // A null map logs nothing, and so does an empty one.
        data?.apply {
            for ((attrName, attrValue) in data) {
                AppsFlyerLogUtil.d("Conversion attribute: $attrName = $attrValue")
            }
        }
    }

    override fun onConversionDataFail(error: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, error)
            return
        }
        AppsFlyerLogUtil.e(
            "AppsFlyer internal error onConversionData",
            "apps_flyer_conversion_failed",
            "Error code: $error"
        )
    }

    override fun onAppOpenAttribution(data: MutableMap<String, String>?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, data)
            return
        }
        data?.apply {
            // map is used only for its side effect of one debug line per entry, and the list it
            // builds is discarded.
            map {
                AppsFlyerLogUtil.d("onAppOpen_attribute: ${it.key} = ${it.value}")
            }
        }
    }

    override fun onAttributionFailure(error: String?) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, error)
            return
        }
        // This shares its event tag with onConversionDataFail, so the two failures differ only in
        // message text.
        AppsFlyerLogUtil.e(
            "AppsFlyer internal error onAttributionFailure ",
            "apps_flyer_conversion_failed",
            "Error code: $error"
        )
    }

}
