/*
 * Loads, caches and serves localized SDK strings keyed by text id, and every function plus the
 * supportLanguages getter first hands the call to m__m when it reports a redirect for that
 * member's index. setLanguage applies whatever copy of a language is already on disk or bundled in
 * assets, through parseS and checkLanguage, and starts a version request. languageUpdate downloads
 * a new copy, writes its version and data under getDataFilePath, and passes the parsed map through
 * checkLanguage to the caller's update callback. getString reads the shared translations map,
 * which each checkLanguage call replaces, and loads a language itself when the map is empty; init
 * must run before any path that reads context.
 */
package com.landaren.combo.language

import android.content.Context
import android.text.TextUtils
import com.torvinor.support.base.H
import com.torvinor.support.base.VersionEntity
import com.google.gson.JsonObject
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PathUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.font.ComboFontManager
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.net.CommonCallback
import com.landaren.combo.net.NetClient
import com.landaren.combo.utils.JSONHelper
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.HashMap

/**
 * As a singleton, translations and netSpendTime are shared by every caller in the process.
 */
object MultiLangManager {

    // Hotfix dispatcher; set by the patch runtime
    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Language codes the SDK lists; the getter returns this array unless the hook redirects index
     * 0, in which case the hook's array is returned instead.
     */
    val supportLanguages: Array<String> = arrayOf(
        "zh-cn",
        "zh-tw",
        "en",
        "fr",
        "de",
        "es",
        "pt",
        "ru",
        "ja",
        "ko",
        "th",
        "vi",
        "id",
        "it",
        "tr",
    )
        get() {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as Array<String>
            }
            return field
        }

    private lateinit var context: Context
    /**
     * Current key-to-text map; it starts empty, is replaced wholesale by each checkLanguage call,
     * and while empty it makes getString load a language before lookup.
     */
    private var translations: Map<String, String> = mutableMapOf()
    /**
     * Milliseconds spent on network requests in the current setLanguage run; reset there,
     * increased by languageUpdate's response handler, and reported to the performance module as
     * the wait time.
     */
    internal var netSpendTime: Long = 0;
    /**
     * Keys for network error and loading texts; passed to getString they yield the translated
     * text, or the key itself when the current map lacks it.
     */
    const val HTTP_UNKNOWN_HOST = "http_unknow_host"
    const val HTTP_TIME_OUT = "http_time_out"
    const val HTTP_NO_CONNECTED = "network_no_connection"
    const val HTTP_LOADING = "phone_message_request"
    const val HTTP_BUSY_5xx = "status_code_5xx"
    const val HTTP_BUSY_4xx = "status_code_4xx"
    const val HTTP_BUSY_429 = "status_code_429"


    fun getString(key: String): String {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            return director.invocationDispatch(2, this, key) as String
        }

        // An empty map means nothing is loaded yet, so a cached or bundled language is loaded
        // first; this reads context, so init must have run. Oversea configs default to en, others
        // to zh-cn.
        if (translations.isEmpty()) {
            if (ConfigCenter.currentConfig().isOversea()) {
                setLanguageByCache(lang = "en")
            } else {
                setLanguageByCache(lang = "zh-cn")
            }
        }
        // Missing keys fall back to the key text, e.g. getString("http_time_out") returns
        // "http_time_out" when no loaded translation has it.
        return translations[key] ?: key
    }

    fun init(context: Context) {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, context)
            return
        }

        // Keeps the application context rather than the passed one, so this singleton does not
        // hold a short-lived Activity.
        this.context = context.applicationContext
    }

    fun setLanguage(
        context: Context,
        lang: String,
        downloadFont: Boolean = true,
        update: (String, Map<String, String>?) -> Unit
    ) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, context, lang, downloadFont, update)
            return
        }

        // Cleared before the empty-language check, so even an aborted call resets the time
        // reported for this run.
        netSpendTime = 0
        if (TextUtils.isEmpty(lang)) {
            LogUtils.e("set language but the param is null!")
            return
        }
        ComboInternal.performanceModule()?.onActionStart(
            "SET_LANGUAGE",
            "NET"
        )
        // Path of this language's cached download, which may not exist yet.
        val SPath = getSPath(context, lang)
        val start = System.currentTimeMillis()

        // The version request runs asynchronously; its closure receives the start time, language,
        // cached path and callback.
        NetClient.Builder().build()
            .url(ConfigCenter.currentConfig().url("languageVersionAndroid"))
            .enqueue(MultiLangManagerSetLanguageClosure(start, context, lang, SPath, update))

        // Does not wait for the request: update runs right away with the cached file, or with a
        // bundled asset when that is missing or empty, and languageUpdate calls it again if it
        // gets a download.
        update(lang, checkLanguage(context, parseS(context, SPath, ""), lang))

        // Font download is separate from strings and keyed by the app id.
        if (downloadFont) {
            ComboFontManager.downloadFont(
                context,
                SDKInfo.getEnvInfo().appId.toString()
            )
        }
    }

    internal fun languageUpdate(
        context: Context,
        lang: String,
        version: Int,
        dataPath: String,
        update: (String, Map<String, String>?) -> Unit,
    ) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, context, lang, version, dataPath, update)
            return
        }

        // The download URL template takes the language code as its format argument.
        val url = StringUtils.safeFormat(
            ConfigCenter.currentConfig().url("languageDownloadAndroid"),
            lang
        )
        val start = System.currentTimeMillis()
        val client = NetClient.Builder().build()

        val mListener = object : CommonCallback<JsonObject?>() {
            override fun onResponse(rsp: JsonObject?) {
                // Adds this request's duration, so the reported wait covers all time counted since
                // setLanguage reset netSpendTime.
                netSpendTime += System.currentTimeMillis() - start

                // A null body or empty text ends the action as FAILURE and leaves the saved files
                // and translations unchanged.
                if(rsp == null){
                    ComboInternal.performanceModule()?.onActionEnd(
                        "SET_LANGUAGE",
                        "FAILURE",
                        netSpendTime
                    )
                    return
                }
                val rspJson = rsp.toString()
                if(TextUtils.isEmpty(rspJson)){
                    ComboInternal.performanceModule()?.onActionEnd(
                        "SET_LANGUAGE",
                        "FAILURE",
                        netSpendTime
                    )
                    return
                }
                // The version is written before the data, and either write only logs its failure,
                // so update still runs with the parsed map.
                saveVersion(context, lang, version)
                // Unicode escapes are converted before saving, so the file holds converted text
                // and parseS reads it back the same way.
                val data = com.torvinor.support.base.Tools.unicodeToCn(rspJson)
                saveSData(data, dataPath)
                val translateMap = GsonUtils.toMaps<String>(data)
                // If the download parses to nothing, checkLanguage falls back to the bundled lang
                // asset and then zh-cn, and update receives what was loaded.
                update(lang, checkLanguage(context, translateMap, lang))
                ComboInternal.performanceModule()?.onActionEnd(
                    "SET_LANGUAGE",
                    waitTime = netSpendTime
                )
            }

            // Ends the action as FAILURE without adding this request's time and without touching
            // translations.
            override fun onFailure(t: Throwable) {
                ComboInternal.performanceModule()?.onActionEnd(
                    "SET_LANGUAGE",
                    "FAILURE",
                    netSpendTime
                )
                LogUtils.e("languageUpdate failed")
            }
        }
        client.url(url).enqueue(mListener)
    }


    /**
     * Picks what goes into translations in order: the given map if non-empty, else asset
     * sdk/s/<lang>.json, else sdk/s/zh-cn.json, else an empty map. For lang "fr" with a null map
     * and no fr asset, translations becomes the zh-cn asset's contents.
     */
    internal fun checkLanguage(
        context: Context,
        s: Map<String, String>?,
        lang: String
    ): Map<String, String>? {
        val director = m__m
        if (director != null && director.isRedirect(5)) {
            return director.invocationDispatch(5, this, context, s, lang) as Map<String, String>?
        }

        if (s == null || s.isEmpty()) {
            val sPathDefault: Map<String, String>? = parseS(
                context,
                path = "",
                "sdk/s/${lang}.json",
            )

            if (sPathDefault == null || sPathDefault.isEmpty()) {
                translations =
                    parseS(
                        context,
                        path = "",
                        "sdk/s/zh-cn.json",
                    ) ?: mutableMapOf()
            } else {
                translations = sPathDefault.toMutableMap()
            }
        } else {
            translations = s
        }
        // Returns the map that was loaded into translations, including any asset fallback.
        return translations
    }

    /**
     * Same fallback chain as the internal overload, but the last asset is
     * sdk/s/<defaultLang>.json, and it returns the given map s, so a caller gets null or empty
     * whenever a fallback was used.
     */
    private fun checkLanguage(
        context: Context,
        s: Map<String, String>?,
        lang: String,
        defaultLang: String
    ): Map<String, String>? {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this, context, s, lang, defaultLang) as Map<String, String>?
        }

        if (s == null || s.isEmpty()) {
            val sPathDefault: Map<String, String>? = parseS(
                context,
                path = "",
                "sdk/s/${lang}.json",
            )

            if (sPathDefault == null || sPathDefault.isEmpty()) {
                translations =
                    parseS(
                        context,
                        path = "",
                        "sdk/s/${defaultLang}.json",
                    ) ?: mutableMapOf()
            } else {
                translations = sPathDefault.toMutableMap()
            }
        } else {
            translations = s
        }
        return s
    }

    /**
     * Loads a language from its cached file without any network call; lang wins over defaultLang,
     * and both empty only logs. getString passes only lang, so defaultLang is empty there.
     */
    private fun setLanguageByCache(lang: String, defaultLang: String = "") {
        val director = m__m
        if (director != null && director.isRedirect(7)) {
            director.invocationDispatch(7, this, lang, defaultLang)
            return
        }
        if (TextUtils.isEmpty(lang) && TextUtils.isEmpty(defaultLang)) {
            LogUtils.e("set language by cache but the param is null!")
            return
        }

        val ln = if (TextUtils.isEmpty(lang)) {
            defaultLang
        } else {
            lang
        }
        val SPath = getSPath(context, ln)

        // parseS gets an empty asset path, so the bundled fallback comes from checkLanguage rather
        // than parseS.
        checkLanguage(context, parseS(context, SPath, ""), ln, defaultLang)
    }

    private fun getSPath(context: Context, lang: String): String {
        val director = m__m
        if (director != null && director.isRedirect(8)) {
            return director.invocationDispatch(8, this, context, lang) as String
        }
        // For example, lang "en" in an oversea dev build gives the data folder ending in s_os_dev/
        // followed by en.json.
        return getDataFilePath(context, "data") + lang + ".json"
    }

    /**
     * Returns 0 when the file is missing, cannot be read, or does not parse to an entity, so 0
     * also stands for no saved download.
     */
    internal fun getSVersion(context: Context, lang: String): Int {
        val director = m__m
        if (director != null && director.isRedirect(9)) {
            return director.invocationDispatch(9, this, context, lang) as Int
        }
        val dataPath = getDataFilePath(context, "version") + "version_" + lang + ".json"
        val f = File(dataPath)
        if (!f.exists()) {
            return 0
        } else {
            try {
                val fis = FileInputStream(f)
                val data = Tools.readByIs(fis)
                val bean: VersionEntity? = GsonUtils.toBean(data, VersionEntity::class.java)
                if (bean != null) {
                    return bean.version
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return 0
    }

    /**
     * 保存版本号
     */
    internal fun saveVersion(context: Context, lang: String, version: Int) {
        val director = m__m
        if (director != null && director.isRedirect(10)) {
            director.invocationDispatch(10, this, context, lang, version)
            return
        }

        val versionEntity = VersionEntity(version)
        val json = JSONHelper.toJSONString(versionEntity)
        val dataPath = getDataFilePath(context, "version") + "version_" + lang + ".json"
        var os: OutputStream? = null
        try {
            val f = File(dataPath)
            if (!f.parentFile.exists()) {
                f.parentFile.mkdirs()
            }
            if (!f.exists()) {
                f.createNewFile()
            }
            os = FileOutputStream(f)
            os.write(json.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 保存字符串资源
     */
    internal fun saveSData(data: String, path: String) {
        val director = m__m
        if (director != null && director.isRedirect(11)) {
            director.invocationDispatch(11, this, data, path)
            return
        }
        // Logs the whole string payload at debug level.
        LogUtils.d("save data :$data")
        var os: OutputStream? = null
        try {
            val f = File(path)
            val parentFile = f.parentFile
            if (parentFile != null && !parentFile.exists()) {
                f.parentFile?.mkdirs()
            }
            if (!f.exists()) {
                f.createNewFile()
            }
            os = FileOutputStream(f)
            os.write(data.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                os?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    private fun getDataFilePath(context: Context, path: String): String {
        val director = m__m
        if (director != null && director.isRedirect(12)) {
            return director.invocationDispatch(12, this, context, path) as String
        }

        // Builds <app data dir> plus a fixed SDK folder, then s/<path>/s with _os for oversea
        // configs and _dev for dev builds, so each environment keeps separate caches; e.g.
        // "version" in a non-oversea release build ends in s/version/s/.
        var path = PathUtils.getDataFilePath(context) + "mihoyo_sdk/s/$path/s"
        if (ConfigCenter.currentConfig().isOversea()) {
            path += "_os"
        }
        if (H.isDev()) {
            path += "_dev"
        }
        return path + File.separator
    }

    /**
     * 解析字符串资源
     */
    private fun parseS(context: Context?, path: String, defaultAssetsPath: String?): Map<String, String>? {
        val director = m__m
        if (director != null && director.isRedirect(13)) {
            return director.invocationDispatch(13, this, context, path, defaultAssetsPath) as Map<String, String>?
        }
        if (context == null) {
            return null
        }
        return try {
            val f = File(path)
            val sData: String
            // A missing cache file is the normal first-run case, so the bundled asset is read
            // instead.
            if (!f.exists()) {
                val assets = context.assets
                val inputStream = assets.open(defaultAssetsPath!!)
                sData = Tools.readByIs(inputStream)
            } else {
                val fr = FileInputStream(f)
                sData = Tools.readByIs(fr)
            }
            GsonUtils.toMaps(com.torvinor.support.base.Tools.unicodeToCn(sData))
        } catch (e: IOException) {
            LogUtils.w("load resource failed", e)
            HashMap()
        }
    }
}
