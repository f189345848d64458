/*
 * Handles the version reply for a request started by MultiRegionManager.setLanguage. It reads the
 * stored version for the current MultiRegionManager.language. Only when the server reports a
 * different version does it ask languageUpdate to download that version into path. A null reply,
 * an equal version or a failure stops there.
 */
package com.landaren.combo.language

import android.content.Context
import com.torvinor.support.base.VersionEntity
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.net.CommonCallback

class MultiRegionSetLanguageCallback(
    private val context: Context,
    private val path: String,
    private val update: (String, Map<String, String>?) -> Unit
) : CommonCallback<VersionEntity>() {
    override fun onResponse(response: VersionEntity?) {
        if (null == response) {
            return
        }
        // The language is read when the reply arrives, so it reflects the latest setLanguage call.
        val version = MultiRegionManager.getSVersion(context, MultiRegionManager.language)

        //无更新
        if (response.version == version) {
            return
        }

        MultiRegionManager.languageUpdate(context, MultiRegionManager.language, response.version, path, update)
    }

    override fun onFailure(t: Throwable) {
        LogUtils.e("set ip language failed")
    }
}
