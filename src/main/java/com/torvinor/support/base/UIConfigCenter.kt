/*
 * Holds the SDK's view colours as mutable ARGB ints with built-in defaults. init may overwrite
 * them from the map Tools.getConfigMapJson reads for config_ui.json. Each colour is looked up by
 * its lower-case key. A missing key or a value Color.parseColor rejects leaves the colour as it
 * is, so running init again keeps earlier overrides for keys the file lacks.
 */
package com.torvinor.support.base

import android.content.Context
import android.graphics.Color

/**
 * Colours of the SDK's native views. init reads overrides from the optional asset
 * sdk/image/common/config_ui.json, e.g. {"title_text": "#333333"}, keyed by the colour's name in
 * lower case; values are anything Color.parseColor takes.
 */
object UIConfigCenter {

    object Colors {
        var TITLE_TEXT: Int = Color.parseColor("#333333")
        var SUBTITLE_TEXT: Int = Color.parseColor("#666666")
        var BODY_TEXT: Int = Color.parseColor("#4A4A4A")
        var CIPHER_TEXT: Int = Color.parseColor("#999999")
        var WARNING_TEXT: Int = Color.parseColor("#F25A4B")
        var TEXT_INTERACT: Int = Color.parseColor("#3A8CE6")
        var TOAST_TEXT: Int = Color.parseColor("#FFFFFF")
        var BTN_TEXT_PRIMARY: Int = Color.parseColor("#FFFFFF")
        var BTN_TEXT_PRIMARY_DEFAULT: Int = Color.parseColor("#FFFFFF")
        var BTN_TEXT_SECONDARY: Int = Color.parseColor("#333333")
        /**
         * Alpha 0x99 makes this a translucent black, the same value ViewfinderView paints its
         * dimmed bands with.
         */
        var DIM_BACKGROUND: Int = Color.parseColor("#99000000")
        var WEBVIEW_FADE_ANIMATION_COLOR: Int = Color.parseColor("#FFFFFF")
    }

    fun init(context: Context) {
        val config = Tools.getConfigMapJson(context, "config_ui.json")
        // runCatching turns the IllegalArgumentException from a malformed value such as "#33" into
        // null, and ?: then returns current. A value like "#333333" yields 0xFF333333, fully
        // opaque.
        fun color(name: String, current: Int): Int =
            config[name]?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: current
        Colors.TITLE_TEXT = color("title_text", Colors.TITLE_TEXT)
        Colors.SUBTITLE_TEXT = color("subtitle_text", Colors.SUBTITLE_TEXT)
        Colors.BODY_TEXT = color("body_text", Colors.BODY_TEXT)
        Colors.CIPHER_TEXT = color("cipher_text", Colors.CIPHER_TEXT)
        Colors.WARNING_TEXT = color("warning_text", Colors.WARNING_TEXT)
        Colors.TEXT_INTERACT = color("text_interact", Colors.TEXT_INTERACT)
        Colors.TOAST_TEXT = color("toast_text", Colors.TOAST_TEXT)
        Colors.BTN_TEXT_PRIMARY = color("btn_text_primary", Colors.BTN_TEXT_PRIMARY)
        Colors.BTN_TEXT_PRIMARY_DEFAULT = color("btn_text_primary_default", Colors.BTN_TEXT_PRIMARY_DEFAULT)
        Colors.BTN_TEXT_SECONDARY = color("btn_text_secondary", Colors.BTN_TEXT_SECONDARY)
        Colors.DIM_BACKGROUND = color("dim_background", Colors.DIM_BACKGROUND)
        Colors.WEBVIEW_FADE_ANIMATION_COLOR = color("webview_fade_animation_color", Colors.WEBVIEW_FADE_ANIMATION_COLOR)
    }
}
