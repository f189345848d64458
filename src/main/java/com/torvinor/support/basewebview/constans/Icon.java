/*
 * Gives the relative asset paths of the webview's images, each built by joining PATH and a file
 * name. Most names come in groups of states: default, pressed and, for the two navigation arrows,
 * disabled. Background and loading background each have a separate vertical variant, marked by
 * "_v_" in the file name.
 */
package com.torvinor.support.basewebview.constans;

/**
 * webview 使用的图标资源路径
 */

public interface Icon {
    /**
     * The trailing slash is needed because every constant below appends its file name directly.
     */
    String PATH = "sdk/img/";
    
    String STATE_FAILURE = PATH + "states_failure_default.png";
    String WEBVIEW_BG_VERTICAL = PATH + "webview_bg_v_default.png";
    String WEBVIEW_BG = PATH + "webview_bg_default.png";
    String WEBVIEW_LOADING_ANIMATION_BG = PATH + "webview_bg_loading_default.png";
    String WEBVIEW_LOADING_ANIMATION_BG_VERTICAL = PATH + "webview_bg_loading_v_default.png";
    String WEBVIEW_LOADING_ANIMATION_ICON = PATH + "webview_loading_animation_icon_default.png";
    String WEBVIEW_LOADING = PATH + "webview_loading_default.png";
    /**
     * The refresh, close, back and next buttons each have a pressed image next to their default
     * image.
     */
    String WEBVIEW_NAV_REFRESH_PRESSED = PATH + "webview_nav_refresh_pressed.png";
    String WEBVIEW_NAV_REFRESH = PATH + "webview_nav_refresh_default.png";
    /**
     * The back constants point to "left" files, and the next constants point to "right" files.
     */
    String WEBVIEW_NAV_BACK_PRESSED = PATH + "webview_nav_left_pressed.png";
    String WEBVIEW_NAV_CLOSE = PATH + "webview_nav_close_default.png";
    String WEBVIEW_NAV_CLOSE_PRESSED = PATH + "webview_nav_close_pressed.png";
    String WEBVIEW_NAV_NEXT = PATH + "webview_nav_right_default.png";
    String WEBVIEW_NAV_NEXT_PRESSED = PATH + "webview_nav_right_pressed.png";
    String WEBVIEW_NAV_NEXT_DISABLE = PATH + "webview_nav_right_disable.png";
    String WEBVIEW_NAV_BACK__DISABLE = PATH + "webview_nav_left_disable.png";
    String WEBVIEW_NAV_BG = PATH + "webview_nav_default.png";
    String WEBVIEW_NAV_BACK = PATH + "webview_nav_left_default.png";
}
