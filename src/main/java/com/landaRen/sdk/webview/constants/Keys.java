/*
 * String keys for webview names, the query parameters for mode and window settings, config lookup,
 * and the JSON fields of events sent to pages.
 */
package com.landaRen.sdk.webview.constants;

public interface Keys {
    String WEBVIEW_NAME = "webview_name";
    String PRELOAD_WEBVIEW_NAME = "preload_webview_name";
    String QUERY_MODE = "mode";
    String QUERY_WIN_MODE = "win_mode";
    String QUERY_WIN_DIRECTION = "win_direction";
    String WEBVIEW_CONFIG_URL = "webview_config_url";
    String WEBVIEW_CONFIG_ENABLED = "webview_config_enabled";


    // events
    String GLOBAL_LISTENER = "global_listener";
    /**
     * Top-level fields of an event object: its type name, its payload, and its time.
     */
    String EVENT_TYPE = "type";
    String EVENT_DATA = "data";
    String EVENT_TIME = "time";

    // keyboard events
    String Event_KEYBOARD_DOWN = "keyboarddown";
    String Event_KEYBOARD_UP = "keyboardup";
    String KEYBOARD_HEIGHT = "height";

    // oritentation events
    String Event_DEVICE_ORIENTATION = "deviceorientation";
    String ORITENTATION = "oritentation";
    /**
     * The X, Y and Z angles map to the beta, gamma and alpha field names that OrientationData
     * writes.
     */
    String ORIENTATION_ANGLES_X = "beta";
    String ORIENTATION_ANGLES_Y = "gamma";
    String ORIENTATION_ANGLES_Z = "alpha";
}
