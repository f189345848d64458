/*
 * Applies a downloaded translation set for one language. When the reply body is non-empty, its
 * version is recorded, its unicode escapes are converted, and the converted text is written to
 * dataPath and parsed into a map. MultiRegionManager.checkLanguage then installs that map as the
 * active strings, or a bundled fallback when the map is empty, before the update callback runs.
 */
package com.landaren.combo.language

import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.Tools
import com.google.gson.JsonObject
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.net.CommonCallback

class MultiRegionLanguageUpdateCallback(
    private val context: Context,
    private val lang: String,
    private val version: Int,
    private val dataPath: String,
    private val update: (String, Map<String, String>?) -> Unit
) : CommonCallback<JsonObject>() {
    override fun onResponse(response: JsonObject?) {
        if (null == response) {
            return
        }
        val data: String = response.toString()
        if (TextUtils.isEmpty(data)) {
            return
        }

        //保存版本
        MultiRegionManager.saveVersion(context, lang, version)
        //unicode 转中文
        val newLang: String = Tools.unicodeToCn(data)
        //保存翻译
        MultiRegionManager.saveSData(newLang, dataPath)
        val translateData = GsonUtils.toMaps<String>(newLang)
        //设置翻译数据
        update(lang, MultiRegionManager.checkLanguage(context, translateData, lang))
    }

    override fun onFailure(t: Throwable) {
        LogUtils.e("region translate update failed")
    }
}
