/*
 * Converts between short language codes such as "en" and region codes such as "en-us" through
 * nameMap, and builds .ttf font names from them, leaving unknown names unchanged. When
 * m__m.isRedirect is true for a method's own index (0–4), that method returns invocationDispatch's
 * result instead.
 */
package com.landaRen.support.utils

import com.landaren.hotfix.runtime.patch.RuntimeDirector

object FontNameUtils {
    @JvmField
    var m__m: RuntimeDirector? = null
                                      
    const val FONT_SUFFIX = ".ttf"
    
    /**
     * Keys are short codes and values are region codes; zh-cn and zh-tw map to themselves, so
     * every conversion passes them through unchanged.
     */
    @JvmField
    val nameMap = mapOf(
        "zh-cn" to "zh-cn",
        "zh-tw" to "zh-tw",
        "en" to "en-us",
        "fr" to "fr-fr",
        "de" to "de-de",
        "es" to "es-es",
        "pt" to "pt-pt",
        "ru" to "ru-ru",
        "ja" to "ja-jp",
        "ko" to "ko-kr",
        "th" to "th-th",
        "vi" to "vi-vn",
        "id" to "id-id",
        "it" to "it-it",
        "tr" to "tr-tr"
    )

    // 两位数格式的字体名，视为无效
    @JvmField
    val invalidNames = setOf(
        "en.ttf",
        "fr.ttf",
        "de.ttf",
        "es.ttf",
        "pt.ttf",
        "ru.ttf",
        "ja.ttf",
        "ko.ttf",
        "th.ttf",
        "vi.ttf",
        "id.ttf"
    )

    // 根据短格式的字体名获取实际的字体名
    fun shortToNormalFontName(twoDigitFontName: String): String {
        return if (m__m?.isRedirect(0) ?: false) {
            m__m?.invocationDispatch(0,this,twoDigitFontName) as String
        } else {
            // Strips a trailing .ttf only if present, so "en.ttf" gives "en-us.ttf" and "xx.ttf"
            // stays "xx.ttf".
            languageToFontName(twoDigitFontName.removeSuffix(FONT_SUFFIX))
        }
    }

    // 根据新语言名称获取内部语言名称
    fun getInternalLangName(name: String): String {
        return if (m__m?.isRedirect(1) ?: false) {
            m__m?.invocationDispatch(1,this,name) as String
        } else {
            // Reverse lookup by value in insertion order: "ja-jp" returns "ja", and a value not in
            // the map returns name itself.
            for (entry in nameMap) {
                if (entry.value == name) {
                    return entry.key
                }
            }
            name
        }
    }

    // 依据内部语言名称获取新语言名称
    fun getNewLangName(name: String): String {
        return if (m__m?.isRedirect(2) ?: false) {
            m__m?.invocationDispatch(2,this,name) as String
        } else {
            nameMap[name] ?: name
        }
    }

    // 语言名称到字体名称
    fun languageToFontName(lang: String): String {
        return if (m__m?.isRedirect(3) ?: false) {
            m__m?.invocationDispatch(3,this,lang) as String
        } else {
            "${nameMap[lang] ?: lang}$FONT_SUFFIX"
        }
    }

    // 字体名是否属于无效名称
    fun isFontNameInvalid(name: String): Boolean{
        return if (m__m?.isRedirect(4) ?: false) {
            m__m?.invocationDispatch(4,this,name) as Boolean
        } else {
            // Exact, case-sensitive match on the whole name with its suffix, so "en" or "EN.ttf"
            // is not reported.
            invalidNames.contains(name)
        }
    }
}
