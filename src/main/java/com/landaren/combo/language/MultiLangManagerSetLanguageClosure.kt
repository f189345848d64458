/*
 * Handles the server's version reply when a language is switched, and decides whether new
 * translations must be fetched. Every reply first adds its round trip to
 * MultiLangManager.netSpendTime. A null reply or a thrown error ends the SET_LANGUAGE performance
 * action as a failure, and a version equal to the stored one ends it normally. Only a different
 * version goes on to MultiLangManager.languageUpdate, with the same context, language, path and
 * update callback.
 */
package com.landaren.combo.language

import android.content.Context
import com.torvinor.support.base.VersionEntity
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.net.CommonCallback

class MultiLangManagerSetLanguageClosure(
    private val requestStart: Long,
    private val context: Context,
    private val lang: String,
    private val path: String,
    private val update: (String, Map<String, String>?) -> Unit
) : CommonCallback<VersionEntity?>() {
    override fun onResponse(response: VersionEntity?) {
        // The time is added to the total rather than replacing it: an earlier 300 ms plus a
        // request started at 1000 and answered at 1250 gives 550.
        MultiLangManager.netSpendTime += System.currentTimeMillis() - requestStart
        if (response == null) {
            ComboInternal.performanceModule()?.onActionEnd(
                "SET_LANGUAGE",
                "FAILURE",
                MultiLangManager.netSpendTime
            )
            return
        }
        val version = MultiLangManager.getSVersion(context, lang)

        //无更新
        if (response.version == version) {
            ComboInternal.performanceModule()?.onActionEnd(
                "SET_LANGUAGE",
                waitTime = MultiLangManager.netSpendTime
            )
            return
        }

        MultiLangManager.languageUpdate(context, lang, response.version, path, update)
    }

    override fun onFailure(t: Throwable) {
        ComboInternal.performanceModule()?.onActionEnd(
            "SET_LANGUAGE",
            "FAILURE",
            MultiLangManager.netSpendTime
        )
        LogUtils.e("setLanguage failed")
    }

}
