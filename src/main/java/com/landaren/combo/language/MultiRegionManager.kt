/*
 * Keeps the active region-name strings in memory and loads, caches and refreshes them for each
 * language. setLanguage applies whatever is stored on disk at once and enqueues a version check.
 * MultiRegionSetLanguageCallback compares the reply with getSVersion and calls languageUpdate,
 * whose callback saves the version and the data through saveVersion and saveSData and reinstalls
 * strings via checkLanguage. getString fills strings from the disk cache on first use. The
 * strings, language and context are shared object state, so init must run before getString can
 * trigger a cache load.
 */
package com.landaren.combo.language

import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.H
import com.torvinor.support.base.VersionEntity
import com.torvinor.support.constants.KibanaAlarmCode
import com.landaRen.support.utils.FontNameUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PathUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.net.NetClient
import com.landaren.combo.trace.KibanaDataReport
import com.landaren.combo.utils.JSONHelper
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object MultiRegionManager {
    /**
     * Active key-to-text map read by getString. checkLanguage replaces it whole rather than
     * merging into it, and an empty map makes the next getString reload from the cache.
     */
    private var strings: Map<String, String> = mutableMapOf()
    private lateinit var context: Context
    /**
     * Normalized language name last set by setLanguage. The version callback reads it when its
     * reply arrives, not when the request was sent.
     */
    internal var language = ""

    fun init(context: Context) {
        MultiRegionManager.context = context.applicationContext
    }

    fun getString(key: String): String {
        // First load happens lazily. If no language has been set yet, oversea configurations fall
        // back to en-us and all others to zh-cn.
        if (strings.isEmpty()) {
            setLanguageByCache(
                language,
                if (ConfigCenter.currentConfig().isOversea) "en-us" else "zh-cn"
            )
        }
        val value = strings[key]
        // A missing key raises an alarm on every lookup and yields an empty string instead of
        // null.
        if (value == null) {
            KibanaDataReport.getInstance().alarm(
                KibanaAlarmCode.CODE_CUSTOM_LOST_MULTI_LANGUAGE.code,
                "lost ip region multi language",
                mutableMapOf("region" to key)
            )
            return ""
        }

        return value
    }

    /**
     * 切换语言
     * @param context context信息
     * @param lang 语言名字
     */
    fun setLanguage(
        context: Context,
        lang: String,
        update: (String, Map<String, String>?) -> Unit
    ) {
        if (TextUtils.isEmpty(lang)) {
            LogUtils.e("set language but the param is null!")
            return
        }
        // Stored before the request is made, so the version callback and later cache loads use the
        // normalized name rather than the raw argument.
        language = FontNameUtils.getNewLangName(lang)
        //获取数据路径
        val sPath = getSPath(context, language)
        //更新请求
        val client = NetClient.Builder().build()
        // The version request is only enqueued here. The cached data below is applied first, and a
        // newer download replaces it when its callback runs.
        client.url(ConfigCenter.currentConfig().url("ipRegionLangVersion"))
            .enqueue(MultiRegionSetLanguageCallback(context, sPath, update))

        //优先获取本地配置
        val translateData = parseS(context, sPath, "")
        update(language, checkLanguage(context, translateData, language))
    }

    /**
     * 更新插件翻译语言
     * @param context 上下文
     * @param lang 语言名字
     * @param version 版本号
     * @param dataPath 数据路径
     */
    internal fun languageUpdate(
        context: Context,
        lang: String,
        version: Int,
        dataPath: String,
        update: (String, Map<String, String>?) -> Unit
    ) {
        // The download URL template is filled in with the language. The reply is handled by
        // MultiRegionLanguageUpdateCallback, which saves the version before the data.
        val url = StringUtils.safeFormat(
            ConfigCenter.currentConfig().url("ipRegionLangDownload"),
            lang
        )
        val client = NetClient.Builder().build()
        client.url(
            url
        ).enqueue(
            MultiRegionLanguageUpdateCallback(context, lang, version, dataPath, update)
        )
    }

    /**
     * 检测解析到的语言是否为空
     * @param translateData 语言map
     * @param lang 语言名字
     * @return 传入的语言map
     */
    internal fun checkLanguage(
        context: Context,
        translateData: Map<String, String>?,
        lang: String
    ): Map<String, String>? {
        // Fallback order is the given map, then the bundled sdk/r/<lang>.json asset, then the
        // bundled zh-cn asset, then an empty map. For example, a failed download for fr-fr with no
        // fr-fr asset leaves the zh-cn strings active. The caller always gets translateData back,
        // not what was installed.
        if (null != translateData && translateData.isNotEmpty()) {
            strings = translateData
        } else {
            val fallbackTransData: Map<String, String>? =
                parseS(context, "", "sdk/r/$lang.json")
            if (null != fallbackTransData && fallbackTransData.isNotEmpty()) {
                strings = fallbackTransData.toMutableMap()
            } else {
                strings = parseS(context, "", "sdk/r/zh-cn.json") ?: mutableMapOf()
            }
        }
        return translateData
    }

    /**
     * Same fallback chain, except that the last bundled asset is defaultLang, which getString
     * picks from the oversea setting.
     */
    private fun checkLanguage(
        context: Context,
        translateData: Map<String, String>?,
        lang: String,
        defaultLang: String
    ): Map<String, String>? {
        if (null != translateData && translateData.isNotEmpty()) {
            strings = translateData
        } else {
            val fallbackTransData: Map<String, String>? =
                parseS(context, "", "sdk/r/$lang.json")
            if (null != fallbackTransData && fallbackTransData.isNotEmpty()) {
                strings = fallbackTransData.toMutableMap()
            } else {
                strings = parseS(context, "", "sdk/r/$defaultLang.json") ?: mutableMapOf()
            }
        }
        return translateData
    }

    /**
     * 根据缓存设置语言
     * @param lang 语言名字
     */
    private fun setLanguageByCache(lang: String, defaultLang: String = "") {
        if (TextUtils.isEmpty(lang) && TextUtils.isEmpty(defaultLang)) {
            LogUtils.e("set language by cache but the param is null!")
            return
        }
        // An empty lang uses defaultLang. For example, language "" on a non-oversea configuration
        // loads the zh-cn cache file.
        val finalLang = if (TextUtils.isEmpty(lang)) {
            defaultLang
        } else {
            lang
        }
        val sPath = getSPath(context, finalLang)
        val translateData: Map<String, String>? = parseS(context, sPath, "")
        checkLanguage(context, translateData, finalLang, defaultLang)
    }

    /**
     * 获取解析路径
     * @param context 上下文
     * @param lang 语言名字
     * @return 解析路径
     */
    private fun getSPath(context: Context, lang: String): String {
        // For example, lang en-us on an oversea build that is not dev gives a path ending in
        // data/r_os/en-us.json.
        return getDataFilePath(context, "data") + lang + ".json"
    }

    /**
     * 获取当前语言版本
     * @param context 上下文
     * @param lang 语言名字
     * @return 当前语言版本
     */
    internal fun getSVersion(context: Context, lang: String): Int {
        // Version files sit in their own version directory, with one file per language, separate
        // from the data directory.
        val fullPath = getDataFilePath(context, "version") + "version_" + lang + ".json"
        val versionFile = File(fullPath)
        // A missing, unreadable or unparsable file counts as version 0, so any other server
        // version triggers a download.
        if (!versionFile.exists()) {
            return 0
        }
        var version = 0
        try {
            val versionExtend =
                GsonUtils.toBean(
                    Tools.readByIs(FileInputStream(versionFile)),
                    VersionEntity::class.java
                )
            if (versionExtend != null) {
                version = versionExtend.version
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * 保存语言版本
     * @param context 上下文
     * @param lang 语言名字
     * @param version 版本号
     */
    internal fun saveVersion(context: Context, lang: String, version: Int) {
        // Written as a JSON VersionEntity so that getSVersion can read it back into the same type.
        val json = JSONHelper.toJSONString(VersionEntity(version))
        val fullPath = getDataFilePath(context, "version") + "version_" + lang + ".json"
        var fos: OutputStream? = null
        try {
            val versionFile = File(fullPath)
            val parentFile: File = versionFile.parentFile
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            if (!versionFile.exists()) {
                versionFile.createNewFile()
            }
            // FileOutputStream without append truncates the file, so the previous version is
            // replaced rather than added to.
            fos = FileOutputStream(versionFile)
            fos.write(json.toByteArray(Charsets.UTF_8))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (null != fos) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 保存文件
     * @param data 内容
     * @param path 路径
     */
    internal fun saveSData(data: String, path: String) {
        LogUtils.d("save data :$data")
        var fos: OutputStream? = null
        try {
            val file = File(path)
            val parentFile: File? = file.parentFile
            // Parent directories are created first because the cache directory may not exist yet
            // on a first download.
            if (null != parentFile && !parentFile.exists()) {
                parentFile.mkdirs()
            }
            if (!file.exists()) {
                file.createNewFile()
            }
            val newLang: String = data
            // The whole file is overwritten with the new translation text on each save.
            fos = FileOutputStream(file)
            fos.write(newLang.toByteArray(Charsets.UTF_8))
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (null != fos) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * 获取数据存储
     * @param context 上下文
     * @param path 相对路径
     * @return 相对路径全路径
     */
    private fun getDataFilePath(context: Context, path: String): String {
        // Each suffix is appended in turn, so oversea and dev builds get separate folders. A dev
        // oversea build ends in r_os_dev, which keeps the caches apart.
        var fullPath =
            PathUtils.getDataFilePath(context) + "mihoyo_sdk/r/" + path + "/r"
        if (ConfigCenter.currentConfig().isOversea) {
            fullPath += "_os"
        }
        if (H.isDev()) {
            fullPath += "_dev"
        }
        return fullPath + File.separator
    }

    /**
     * 解析S文件信息
     */
    private fun parseS(
        context: Context?,
        path: String,
        defaultAssetsPath: String
    ): Map<String, String>? {
        if (context == null) {
            return null
        }
        return try {
            val file = File(path)
            // When no cached file exists at path, the bundled asset at defaultAssetsPath is read
            // instead. checkLanguage passes an empty path together with an asset path.
            if (!file.exists()) {
                val inputStream = context.assets.open(defaultAssetsPath)
                val data = Tools.readByIs(inputStream)
                GsonUtils.toMaps(com.torvinor.support.base.Tools.unicodeToCn(data))
            } else {
                val data = Tools.readByIs(FileInputStream(file))
                GsonUtils.toMaps(com.torvinor.support.base.Tools.unicodeToCn(data))
            }
        } catch (e: IOException) {
            // Any I/O failure, including a missing asset, returns an empty map rather than null,
            // and checkLanguage treats that the same as no data.
            LogUtils.w("load resource failed", e)
            return HashMap()
        }
    }
}
