/*
 * Holds the fixed event names that the web view layer passes as the first argument to
 * WebviewH5Log.h5Report, as the volume bridges do with the BRIDGE_*_CALLBACK entries. The strings
 * fall into families by prefix: webview_invoke_ for SDK commands and lifecycle-driven internal
 * calls, webview_client_callback_ for page client events, webview_js_call_combo_ for calls made
 * from page script, and webview_exception_ for failures. Every value is distinct, so a reported
 * name maps back to exactly one constant. Each is a const val, so its string is inlined into
 * callers at compile time, and changing one means recompiling every module that uses it.
 */
package com.torvinor.support.basewebview.h5log

object WebH5ConstFunction {

    /**
     * webview 跟sdk 交互的方法
     */
    //================================
    //打开链接
    const val INVOKE_LOAD = "webview_invoke_load"

    //preload 模式下
    const val INVOKE_PRELOAD = "webview_invoke_preload"

    //显示弹窗
    const val INVOKE_SHOW = "webview_invoke_show"

    //隐藏弹窗
    const val INVOKE_HIDE = "webview_invoke_hide"

    // 是否启用界面缩放
    const val INVOKE_SET_ZOOM_ENABLE = "webview_invoke_set_zoom_enable"

    /**
     * This is a separate event from INVOKE_SET_ZOOM_ENABLE above. The two strings differ only by
     * the trailing d, so code that matches one does not see the other.
     */
    const val INVOKE_SET_ZOOM_ENABLED = "webview_invoke_set_zoom_enabled"

    //设置弹窗的frame
    const val INVOKE_SET_FRAME = "webview_invoke_set_zoom_frame"

    /**
     * Like INVOKE_SET_FRAME above, the string carries zoom_ although the constant name does not.
     * The spelling suport appears in both the name and the value and must be matched exactly as
     * written.
     */
    const val INVOKE_SET_FRAME_SUPORT_DPI = "webview_invoke_set_zoom_frame_suport_dpi"

    //设置是否隐藏导航栏
    const val INVOKE_HIDE_NAVIGATION_BAR = "webview_invoke_hide_navigation_bar"

    //设置UA
    const val INVOKE_SET_USER_AGENT = "webview_invoke_set_user_agent"

    //GET UA
    const val INVOKE_GET_USER_AGENT = "webview_invoke_get_user_agent"

    /**
     * This is the global counterpart of INVOKE_SET_USER_AGENT, with its own string, so global and
     * per-view user agent changes are reported under different names.
     */
    const val INVOKE_SET_GLOBAL_USER_AGENT = "webview_invoke_set_global_user_agent"

    //GET GLOBAL UA
    const val INVOKE_GET_GLOBAL_USER_AGENT = "webview_invoke_get_global_user_agent"

    // SDK 初始化发送给H5 的消息
    const val INVOKE_INIT = "webview_invoke_init"

    //设置 WebView 中H5回调给游戏
    const val INVOKE_SET_UNIWEBVIEW_LISTENER = "webview_invoke_uniwebview_listener"

    //关闭弹框
    const val INVOKE_CLOSE = "webview_invoke_close"

    // 关闭右上角的返回/关闭按钮
    const val INVOKE_SET_BACK_BUTTON_ENABLED = "webview_invoke_set_back_button_enabled"

    // 是否关闭 WebView 的回弹
    const val INVOKE_SET_BOUNCES_ENABLED = "webview_invoke_set_bounces_enabled"

    //移除 WebView
    const val INVOKE_REMOVE = "webview_invoke_remove"

    //SDK 内部发送的消息

    // 内部调用显示
    const val INTERNAL_CALL_SHOW = "webview_invoke_show_due_to_life_cycle"

    //内部调用隐藏
    const val INTERNAL_CALL_HIDE = "webview_invoke_hide_due_to_life_cycle"

    //get data from URL query error
    const val INTERNAL_GET_UEL_QUERY_ERROR = "webview_invoke_get_url_query_error"

    //内部 DPI 补偿
    const val INTERNAL_SET_FRAME_CALCULATE_WIDTH_HEIGHT =
            "webview_invoke_set_frame_calculate_width_height"

    //WebView 状态进入H5 的回调
    const val CALLBACK_PAGE_STARTED = "webview_client_callback_page_started"

    const val CALLBACK_PAGE_FINISHED = "webview_client_callback_page_finished"

    /**
     * The SSL, HTTP and general receive errors each report under their own name. The strings use
     * received even where the constant names use RECEIVER.
     */
    const val CALLBACK_RECEIVER_SSL_ERROR = "webview_client_callback_received_ssl_error"

    const val CALLBACK_PAGE_RECEIVER_HTTP_ERROR = "webview_client_callback_received_http_error"

    const val CALLBACK_PAGE_RECEIVER_ERROR = "webview_client_callback_received_error"

    const val CALLBACK_PAGE_SHOULD_OVERRIDE_URL_LOADING =
            "webview_client_callback_should_override_url_loading"

    const val CALLBACK_PAGE_RENDER_PROCESS_GONE =
            "webview_client_callback_render_process_gone"


    //JS 触发Android 层的回调
    //选择图片
    const val JS_CALL_SHOW_FILE_CHOOSE = "webview_js_call_combo_show_file_choose"

    /**
     * Both failure events extend the JS_CALL_SHOW_FILE_CHOOSE string with a suffix, so a prefix
     * match on the base name also picks them up.
     */
    const val JS_CALL_SHOW_FILE_CHOOSE_OPEN_CAMERA_FAILED = "webview_js_call_combo_show_file_choose_open_camera_failed"

    const val JS_CALL_SHOW_FILE_CHOOSE_OPEN_ALBUM_FAILED = "webview_js_call_combo_show_file_choose_open_album_failed"

    //Android 链接打开 JS
    const val BRIDGE_JS_CALL_COMBO_POST_MESSAGE = "webview_js_call_combo_post_message"

    //Android 层回调到 JS 的消息

    /**
     * 获取设备ID
     */
    const val BRIDGE_JS_CALL_COMBO_DEVICE_FINGER_CALLBACK = "webview_js_call_combo_device_finger_callback"

    /**
     * 获取渠道
     */
    const val BRIDGE_JS_CALL_COMBO_GET_SHARE_CHANNEL_CALLBACK = "webview_js_call_combo_get_share_channel_callback"

    /**
     * 获取game音量
     */
    const val BRIDGE_JS_CALL_COMBO_GET_VOLUME_CALLBACK =
            "webview_js_call_combo_get_volume_callback"

    /**
     * 获取Header
     */
    const val BRIDGE_JS_CALL_COMBO_GET_HTTP_HEADER_CALLBACK =
            "webview_js_call_combo_get_http_header_callback"


    /**
     * 菜单分享
     */
    const val BRIDGE_JS_CALL_COMBO_MENU_SHARE_CALLBACK = "webview_js_call_combo_menu_share_callback"

    /**
     * 特效音量
     */
    const val BRIDGE_JS_CALL_COMBO_GET_AUDIO_EFFECTS_VOLUME_CALLBACK = "webview_js_call_combo_get_audio_effects_volume_callback"

    /**
     * 人声音量
     */
    const val BRIDGE_JS_CALL_COMBO_GET_VOICE_VOLUME_CALLBACK = "webview_js_call_combo_get_voice_volume_callback"

    /**
     * 背景音量
     */
    const val BRIDGE_JS_CALL_COMBO_GET_BGM_VOLUME_CALLBACK = "webview_js_call_combo_get_bgm_volume_callback"

    /**
     * 与原生SDK 的交互
     */
    const val ACTIVITY_BRIDGE_JS_SEND_TO_GAME = "webview_js_send_to_game"
    /**
     * These names start with ACTIVITY_, but their strings do not; reports carry only the webview_
     * forms.
     */
    const val ACTIVITY_BRIDGE_COMBO_SEND_TO_JS = "webview_combo_send_to_js"
    /**
     * The string ends in check_permission without push, unlike this constant's name and the
     * open_push_setting entry below.
     */
    const val ACTIVITY_BRIDGE_JS_CALL_COMBO_CHECK_PUSH_PERMISSION = "webview_js_call_combo_check_permission"
    const val ACTIVITY_BRIDGE_JS_CALL_COMBO_OPEN_PUSH_SETTING = "webview_js_call_combo_open_push_setting"

    /**
     * WebViewActivity 异常
     */
    const val WEBVIEW_EXCEPTION_IN_WEB_REPORT = "webview_exception_in_webactivity_report"

    const val WEBVIEW_EXCEPTION_ON_PARSE_CHOOSE_FILE_URI = "webview_exception_on_parse_choose_file_uri"

}
