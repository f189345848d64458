package com.torvinor.support.basewebview

import com.landaren.combo.language.MultiLangManager

/**
 * Texts of the web view screens, from the current language pack.
 */
object Tools {
    fun getString(key: String): String = MultiLangManager.getString(key)
}
