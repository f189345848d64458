/*
 * Manages the typefaces used by SDK views. It tracks which downloaded font files exist on disk and
 * records them in shared preferences as a JSON array of name/md5 objects. For each language it
 * picks either a downloaded file or a bundled asset under sdk/font/. init clears the old sdk/font
 * directory and rebuilds readyFontPath from preferences, and the callback behind downloadFont adds
 * new names and purges invalid ones. createTypeface and getFontEntirePathOnlyReady fall back to
 * assets until readyFontPath holds the wanted name, and applyFont walks a view tree setting the
 * chosen typeface.
 */
package com.landaren.combo.font

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.landaRen.support.utils.FontNameUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.StringUtils
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.info.SDKInfo
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object ComboFontManager {
    const val BASE_ASSET = "sdk/font/"
    const val FONT_DOWNLOAD_SP_NAME = "font_download_sp_name"
    const val FONT_DOWNLOAD_KEY = "font_download_key"
    const val NAME = "name"
    const val MD5 = "md5"
    /**
     * When true, createTypeface and getFontEntirePathOnlyReady ignore downloaded files;
     * downloadFont and a successful download callback reset it to false.
     */
    var useAssetsFont = false
        internal set
    /**
     * Holds bare font file names, not full paths, whose files under getFontParentPath were seen on
     * disk; being a set, repeated adds are harmless.
     */
    internal val readyFontPath = HashSet<String>()
    const val FALLBACK_FONT_NAME = "zh-cn.ttf"

    /**
     * Names flagged by FontNameUtils.isFontNameInvalid while reading preferences, kept until
     * cleanInvalidFonts deletes them.
     */
    private val invalidFonts = mutableSetOf<String>()

    fun init(context: Context) {
        // Downloads now live under sdk/font_new/ (see getFontParentPath), so this legacy sdk/font/
        // directory is only cleared, and only when present.
        val dir = File(getFontDownloadPath(context) + File.separator + "sdk" + File.separator + "font/")
        if (dir.exists()) {
            DownloadHelper.getInstance()
                .clearFont(ComboFontManagerInitClosure(context, dir))
        }
        // Runs whether or not the legacy directory existed, so readyFontPath is rebuilt on every
        // init.
        fetchLocalReadyFont(context)
    }

    /**
     * When root view is [ViewGroup], apply [Typeface] to its child views recursively.
     * When root view is [Button] and the game is Nap, apply [Typeface] with italic style.
     * When root view is [TextView], apply [Typeface].
     */
    @JvmStatic
    fun applyFont(root: View, fontName: String, typeface: Typeface?) {
        // Uses SDKInfo.isNap as the italic flag and excludes no views.
        applyFont(root, fontName, typeface, SDKInfo.isNap, null)
    }

    /**
     * When root view is [ViewGroup], try to apply [Typeface] when child view's id is not found in [expectIds].
     * When root view is [TextView], and its id is not found in [expectIds] apply [Typeface].
     */
    @JvmStatic
    fun applyFont(
        root: View,
        fontName: String,
        typeface: Typeface?,
        expectIds: List<Int>?,
    ) {
        applyFont(
            root,
            fontName,
            typeface,
            SDKInfo.isNap,
            expectIds,
        )
    }

    private fun applyFont(
        root: View,
        fontName: String,
        typeface: Typeface?,
        isButtonTextItalic: Boolean,
        expectIds: List<Int>?,
    ) {
        try {
            when {
                root is ViewGroup -> {
                    for (i in 0 until root.childCount) {
                        root.getChildAt(i).let {
                            // A null expectIds counts as nothing excluded; an excluded ViewGroup
                            // is skipped along with all its descendants.
                            if (expectIds?.contains(it.id) != true) {
                                applyFont(it, fontName, typeface, isButtonTextItalic, expectIds)
                            }
                        }
                    }
                }
                // Button extends TextView, so this branch must precede the TextView one or the
                // italic style would never be applied.
                isButtonTextItalic && root is Button -> {
                    root.setTypeface(typeface, Typeface.ITALIC)
                }
                root is TextView -> {
                    if (expectIds?.contains(root.id) != true) {
                        root.setTypeface(typeface)
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils.e(
                StringUtils.safeFormat(
                    "Error occured when trying to apply %s font for %s view",
                    fontName,
                    root,
                ),
                e,
            )
        }
    }

    fun downloadFont(context: Context, appId: String) {
        // Reset before the request so downloaded fonts are preferred again; the response is
        // handled by the callback object.
        useAssetsFont = false
        ComboNetClient.default()
            .requestWithUrlId("getFont")
            .withRequestConfig { config ->
                config.query("app_id", appId)
            }
            .enqueue(ComboFontManagerDownloadFontClosure2(context))
    }

    /**
     * Returns the lowercase hex MD5 of the bundled asset, or "" when the asset is absent or
     * reading fails; the whole file is read into memory.
     */
    internal fun calcAssetsFontMD5(context: Context, fontName: String): String {
        if (!isAssetsExits(context, BASE_ASSET + fontName)) return ""

        var md5 = ""
        try {
            md5 =
                context.assets.open(BASE_ASSET + fontName).use {
                    // Each byte becomes two hex digits (byte 0x0A gives "0a"), so a 16-byte digest
                    // yields 32 characters.
                    MessageDigest.getInstance("MD5").digest(it.readBytes()).joinToString("") { byte ->
                        String.format("%02x", byte)
                    }
                }
        } catch (e: Exception) {
            LogUtils.w(e)
        }
        return md5
    }

    @JvmStatic
    fun createTypeface(context: Context): Typeface? {
        if (useAssetsFont) {
            val assetsPath =
                BASE_ASSET + FontNameUtils.languageToFontName(
                    SDKInfo.callerInfo.language,
                )
            return getAssetsFont(context, assetsPath)
        }
        // When the language's font is not ready this path points at zh-cn.ttf under font_new/,
        // used only if that file exists and is registered.
        val path = getFontEntirePath(context)
        val file = File(path)
        if (file.exists()) {
            readyFontPath.forEach {
                // Matches bare names against the full path, e.g. ".../font_new/zh-cn.ttf" ends
                // with the entry "zh-cn.ttf".
                if (path.endsWith(it)) {
                    Log.e("tag1", "create ready font:$path , len: ${file.length()}")
                    return Typeface.createFromFile(path)
                }
            }
        }
        // Reached when the file is missing or its name unregistered; returns null if the asset is
        // absent too.
        val assetsPath =
            BASE_ASSET + FontNameUtils.languageToFontName(
                SDKInfo.callerInfo.language,
            )
        return getAssetsFont(context, assetsPath)
    }

    private fun getAssetsFont(context: Context, path: String): Typeface? {
        return if (isAssetsExits(context, path)) {
            Typeface.createFromAsset(context.assets, path)
        } else {
            null
        }
    }

    @JvmStatic
    fun getFontParentPath(context: Context): String {
        // Created on demand on each call; the returned path ends with a separator so callers
        // append a bare file name.
        val dir = File(getFontDownloadPath(context) + File.separator + "sdk" + File.separator + "font_new/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath + File.separator
    }

    @JvmStatic
    fun getFontEntirePathOnlyReady(context: Context, lang: String = SDKInfo.callerInfo.language): String {
        return if (useAssetsFont) {
            BASE_ASSET + FontNameUtils.languageToFontName(lang)
        } else {
            val fontName = FontNameUtils.languageToFontName(lang)
            if (readyFontPath.contains(fontName)) {
                getFontParentPath(context) + fontName
            } else {
                BASE_ASSET + FontNameUtils.languageToFontName(lang)
            }
        }
    }

    @JvmStatic
    fun getFontEntirePath(context: Context): String {
        return getFontEntirePath(context, SDKInfo.callerInfo.language)
    }

    @JvmStatic
    fun getFontEntirePath(context: Context, lang: String): String {
        val fontName = FontNameUtils.languageToFontName(lang)
        // The file's existence is not checked here: an unready language gives
        // ".../font_new/zh-cn.ttf" even if that file is absent.
        val language =
            if (!readyFontPath.contains(fontName)) {
                FALLBACK_FONT_NAME
            } else {
                fontName
            }
        return getFontParentPath(context) + language
    }

    /**
     * Probes the asset by opening and closing it; only IOException maps to false.
     */
    private fun isAssetsExits(context: Context, fileName: String?): Boolean {
        return try {
            with(context) {
                assets.open(fileName!!).close()
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Deletes files depth-first and then the directory itself; a missing or non-directory path
     * does nothing.
     */
    internal fun deleteOldPath(context: Context, dir: File) {
        if (dir.isDirectory) {
            val children = dir.listFiles()
            if (children != null) {
                for (child in children) {
                    if (child.isFile) {
                        child.delete()
                    } else {
                        deleteOldPath(context, child)
                    }
                }
            }
            dir.delete()
        }
    }

    private fun fetchLocalReadyFont(context: Context) {
        // Expected form is a JSON array of objects with "name" and "md5"; empty or malformed
        // content makes JSONArray throw, which is logged and leaves readyFontPath unchanged.
        val cache = PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val invalid = mutableListOf<Int>()
            val jarr = JSONArray(cache)
            for (i in 0 until jarr.length()) {
                val fontName = jarr.getJSONObject(i).optString(NAME)
                // An invalid name still gets the disk check below and may enter readyFontPath
                // until cleanInvalidFonts runs.
                if (FontNameUtils.isFontNameInvalid(fontName)) {
                    invalidFonts.add(fontName)
                }
                val path = getFontParentPath(context) + fontName
                if (File(path).exists()) {
                    if (!readyFontPath.contains(fontName)) {
                        readyFontPath.add(fontName)
                    }
                } else {
                    // Entries whose file is gone are dropped, e.g. [a, b, c] with b missing gives
                    // invalid [1] and saves [a, c].
                    invalid.add(i)
                }
            }
            // Remove from the end so earlier indices stay valid
            invalid.asReversed().forEach {
                jarr.remove(it)
            }
            PreferenceTools.saveString(
                context, FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY, jarr.toString(),
            )
        } catch (e: JSONException) {
            LogUtils.d("local json error:$e")
        }
    }

    /**
     * Upserts a name/md5 entry: a fresh one-element array when nothing is stored, else every entry
     * with this name gets the new md5, or a new entry is appended.
     */
    internal fun updateFontDownload(context: Context, keyName: String, md5: String?) {
        val local = PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        if (TextUtils.isEmpty(local)) {
            val jArr = JSONArray()
            val obj = JSONObject()
            obj.putOpt(NAME, keyName)
            // putOpt skips a null md5, so the entry then has only a name.
            obj.putOpt(MD5, md5)
            jArr.put(obj)
            PreferenceTools.saveString(
                context, FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY, jArr.toString(),
            )
            return
        }
        try {
            val jArr = JSONArray(local)
            var isExit = false
            for (i in 0 until jArr.length()) {
                val obj = jArr.optJSONObject(i)
                val keyItem = obj.optString(NAME)
                if (!TextUtils.isEmpty(keyItem) && keyItem == keyName) {
                    // With org.json, put with a null value removes the key, so a null md5 clears
                    // the stored one.
                    obj.put(MD5, md5)
                    isExit = true
                }
                jArr.put(i, obj)
            }

            if (!isExit) {
                val obj = JSONObject()
                obj.putOpt(NAME, keyName)
                obj.putOpt(MD5, md5)
                jArr.put(obj)
            }
            PreferenceTools.saveString(
                context, FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY, jArr.toString(),
            )
        } catch (e: JSONException) {
            LogUtils.d("update font download :$e")
        }
    }

    private fun getFontDownloadPath(context: Context): String {
        // Prefers the app-specific external files directory and falls back to internal filesDir
        // when getExternalFilesDir returns null.
        val externalFilesDir = context.getExternalFilesDir("")
        if (null != externalFilesDir) {
            externalFilesDir.absolutePath?.let {
                return it
            }
        }
        return context.filesDir.absolutePath
    }

    /**
     * Run after a successful download: removes each flagged name from readyFontPath, deletes its
     * file via DownloadHelper, then strips invalid names from preferences.
     */
    internal fun cleanInvalidFonts(context: Context) {
        if (invalidFonts.isEmpty()) return
        invalidFonts.forEach {
            readyFontPath.remove(it)
            DownloadHelper.getInstance().clean(getFontParentPath(context) + it)
        }
        // The preferences pass below re-checks names on its own, so clearing the set first does
        // not affect it.
        invalidFonts.clear()
        val local = PreferenceTools.getString(context, FONT_DOWNLOAD_SP_NAME, FONT_DOWNLOAD_KEY)
        try {
            val invalid = mutableListOf<Int>()
            val jarr = JSONArray(local)
            for (i in 0 until jarr.length()) {
                val fontName = jarr.getJSONObject(i).optString(NAME)
                if (FontNameUtils.isFontNameInvalid(fontName)) {
                    invalid.add(i)
                }
            }
            // Remove from the end so earlier indices stay valid
            invalid.asReversed().forEach {
                jarr.remove(it)
            }
            PreferenceTools.saveString(
                context, FONT_DOWNLOAD_SP_NAME,
                FONT_DOWNLOAD_KEY, jarr.toString(),
            )
        } catch (e: Exception) {
            LogUtils.w("clean invalid font name in sp err: $e")
        }
    }
}
