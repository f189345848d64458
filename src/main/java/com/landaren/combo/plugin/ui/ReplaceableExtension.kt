/*
 * Copies a ComboElement's visibility, text, hint and click action onto an Android View, but only
 * when that view is a TextView. The file-level m__m can take over the whole call, receiving null
 * as the target object and the view and element as arguments.
 */
package com.landaren.combo.plugin.ui

import android.view.View
import android.widget.TextView
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

// 热修复补丁的转发入口，为空时执行本地逻辑
@JvmField
var m__m: RuntimeDirector? = null

/**
 * This single shared instance is passed as the params of every click made through
 * applyComboElement.
 */
@JvmField
val EMPTY = JSONObject()

fun View.applyComboElement(element: ComboElement) {
    val runtime = m__m
    if (runtime != null && runtime.isRedirect(0)) {
        runtime.invocationDispatch(0, null, this, element)
        return
    }

    // Views that are not a TextView are left untouched.
    if (this is TextView) {
        visibility = if (!element.visible) View.GONE else View.VISIBLE
        // The listener reads element.invocation at click time, so a later replacement takes effect
        // without reapplying, and the callback passed is always null.
        setOnClickListener {
            element.invocation.invoke(EMPTY, null)
        }
        with(this) {
            text = element.text
            hint = element.hintText
        }
    }
}
