/*
 * Helpers for looking up a string by key and for checking that several elements in an elements
 * manager are all visible.
 */
package com.torvinor.module.ua.utils

import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.plugin.ui.IElementsManager

/**
 * 获取UP资源常用方法
 */
object UPTools {

  fun getString(key: String): String {
    return MultiLangManager.getString(key)
  }

  /**
   * A null manager, a missing element or a hidden element gives false at the first failing id; an
   * empty id list gives true.
   */
  fun checkElementVisibility(elementsManager: IElementsManager?, vararg idArray: String): Boolean {
    for (id in idArray) {
      if (elementsManager?.getElement(id)?.visible == true) {
        continue
      } else {
        return false
      }
    }
    return true
  }
}
