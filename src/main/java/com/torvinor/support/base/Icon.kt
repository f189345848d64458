/*
 * Gives the asset paths of SDK images, all built as one folder prefix plus a file name. getIcon
 * turns a bare file name into a full path and leaves a name that already carries the prefix as it
 * is. The constants are compile-time strings covering login methods, backgrounds and buttons,
 * check controls, input-field icons, scan overlay, web view navigation, status and top navigation
 * images. Only getIcon passes through runtimeDirector (index 0); const values are inlined where
 * they are used and never go through it.
 */
package com.torvinor.support.base

import android.text.TextUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object Icon {
    // 热修复运行时注入，非空时可将方法调用重定向到补丁
    @JvmField
    var runtimeDirector: RuntimeDirector? = null

    /**
     * Example: "logo.png" becomes "sdk/img/logo.png", while "sdk/img/logo.png" is returned
     * unchanged.
     */
    fun getIcon(subName: String): String {
        runtimeDirector?.let { runner ->
            if (runner.isRedirect(0)) {
                return runner.invocationDispatch(0, this, *arrayOf(subName)) as String
            }
        }
        // Null cannot reach here because the parameter type is non-null, so this case covers only
        // "".
        if (TextUtils.isEmpty(subName)) {
            return ""
        }
        // The prefix test is exact and case-sensitive. "/sdk/img/a.png" does not match and becomes
        // "sdk/img//sdk/img/a.png". Every constant below already starts with PATH, so passing one
        // through getIcon returns it unchanged.
        if (subName.startsWith(PATH)) {
            return subName
        }
        return PATH + subName
    }

    /**
     * The folder prefix is a relative path with a trailing slash, so file names are appended
     * without a separator. Because it is const, changing it takes effect only where callers are
     * recompiled.
     */
    const val PATH = "sdk/img/"

    /**
     * Pressed-state images for the four login method buttons. Their default-state counterparts
     * follow.
     */
    const val LOGIN_ACCOUNT_PRESSED = PATH + "login_method_account_pressed.png"
    const val LOGIN_EMAIL_PRESSED = PATH + "login_method_email_pressed.png"
    const val LOGIN_QUICKSTART_PRESSED = PATH + "login_method_quickstart_pressed.png"
    const val LOGIN_TAPTAP_PRESSED = PATH + "login_method_taptap_pressed.png"

    const val LOGIN_ACCOUNT = PATH + "login_method_account_default.png"
    const val LOGIN_EMAIL = PATH + "login_method_email_default.png"
    const val LOGIN_QUICKSTART = PATH + "login_method_quickstart_default.png"
    const val LOGIN_TAPTAP = PATH + "login_method_taptap_default.png"

    /**
     * Backgrounds and primary or secondary button images, most in default, pressed and disable
     * variants.
     */
    const val BG_ACCOUNT_LIST_PRESSED = PATH + "m_account_list_bg_pressed.png"
    const val BG_ACCOUNT_LIST = PATH + "m_account_list_bg_default.png"
    const val BG_INPUT_ACTIVE = PATH + "m_input_bg_active.png"
    const val BG_INPUT_DEFAULT = PATH + "m_input_bg_default.png"
    const val BG_SECONDARY = PATH + "m_alert_bg_secondary_default.png"
    const val BTN_SECONDARY_DISABLE = PATH + "m_btn_secondary_disable.png"
    const val BTN_SECONDARY_PRESSED = PATH + "m_btn_secondary_pressed.png"
    const val BTN_SECONDARY = PATH + "m_btn_secondary_default.png"
    const val BG_PRIMARY = PATH + "m_alert_bg_primary_default.png"
    const val BG_LOGIN_BANNER = PATH + "m_loginbanner_bg_default.png"
    const val BTN_PRIMARY_PRESSED = PATH + "m_btn_primary_pressed.png"
    const val BTN_PRIMARY_DISABLE = PATH + "m_btn_primary_disable.png"
    const val BTN_PRIMARY = PATH + "m_btn_primary_default.png"

    /**
     * Single-state images with no pressed variant.
     */
    const val DESCRIPTION_ALERT = PATH + "description_alert_default.png"
    const val LOGO = PATH + "img_logo_default.png"

    /**
     * Radio button and checkbox pairs; CHECKBOX_SELECTED uses the pressed file.
     */
    const val RADIO_BTN = PATH + "radiobtn_default.png"
    const val RADIO_BTN_PRESSED = PATH + "radiobtn_pressed.png"
    const val CHECKBOX = PATH + "checkbox_default.png"
    const val CHECKBOX_SELECTED = PATH + "checkbox_pressed.png"

    /**
     * Icons for showing, hiding and clearing an input field's text.
     */
    const val INPUT_SHOW = PATH + "input_show_default.png"
    const val INPUT_HIDE = PATH + "input_hide_default.png"
    const val INPUT_CLEAN_PRESSED = PATH + "input_clean_pressed.png"
    const val INPUT_CLEAN = PATH + "input_clean_default.png"

    const val SCAN_CLOSE = PATH + "scan_close_default.png"
    const val SCAN_LINE = PATH + "scan_line_default.png"
    const val SCAN_BORDER = PATH + "scan_border_default.png"

    /**
     * Web view navigation bar images. The NEXT and BACK names map to the right and left files.
     */
    const val WEBVIEW_NAV_REFRESH_PRESSED = PATH + "webview_nav_refresh_pressed.png"
    const val WEBVIEW_NAV_REFRESH = PATH + "webview_nav_refresh_default.png"
    const val WEBVIEW_NAV_CLOSE_PRESSED = PATH + "webview_nav_close_pressed.png"
    const val WEBVIEW_NAV_CLOSE = PATH + "webview_nav_close_default.png"
    const val WEBVIEW_NAV_NEXT_DISABLE = PATH + "webview_nav_right_disable.png"
    const val WEBVIEW_NAV_NEXT_PRESSED = PATH + "webview_nav_right_pressed.png"
    const val WEBVIEW_NAV_NEXT = PATH + "webview_nav_right_default.png"
    const val WEBVIEW_NAV_BACK__DISABLE = PATH + "webview_nav_left_disable.png"
    const val WEBVIEW_NAV_BACK_PRESSED = PATH + "webview_nav_left_pressed.png"
    const val WEBVIEW_NAV_BACK = PATH + "webview_nav_left_default.png"
    const val WEBVIEW_NAV_BG = PATH + "webview_nav_default.png"
    const val WEBVIEW_BG = PATH + "webview_bg_default.png"
    const val WEBVIEW_LOADING = PATH + "webview_loading_default.png"

    /**
     * Remaining single images for the failure state, loading backdrop and picture close button.
     */
    const val STATE_FAILURE = PATH + "states_failure_default.png"

    const val DBG_LOADING = PATH + "loading_dbg_default.png"

    const val NOTICE_PIC_CLOSE = PATH + "popimage_close_default.png"

    /**
     * Top navigation bar icons, each as a pressed and default pair.
     */
    const val NAV_HELP_PRESSED = PATH + "nav_help_pressed.png"
    const val NAV_HELP = PATH + "nav_help_default.png"
    const val NAV_CLOSE_PRESSED = PATH + "nav_close_pressed.png"
    const val NAV_CLOSE = PATH + "nav_close_default.png"
    const val NAV_BACK_PRESSED = PATH + "nav_back_pressed.png"
    const val NAV_BACK = PATH + "nav_back_default.png"


}
