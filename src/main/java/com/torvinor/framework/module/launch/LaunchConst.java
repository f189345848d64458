/*
 * Operation names for the launch module, each a compile-time string built by concatenation.
 */
package com.torvinor.framework.module.launch;

public interface LaunchConst {
    /**
     * Every name below is BASE plus a suffix, so changing BASE renames them all; OPEN_URL, for
     * example, becomes "launch_open_url".
     */
    String BASE = "launch_";
    String ENABLE_UI_AUTO_TEST = BASE + "enable_ui_auto_test";
    String OPEN_NOTIFICATION_SETTING = BASE + "open_notification_setting";
    String IS_NOTIFICATION_OPEN = BASE + "is_notification_open";
    String IS_PERMISSION_OPEN = BASE + "is_permission_open";
    String REQUEST_PERMISSION = BASE + "request_permission";
    String GET_DISK_FREE_SPACE = BASE + "get_disk_free_space";
    String SHOW_NOTIFICATION = BASE + "show_notification";
    String DEL_NOTIFICATION = BASE + "del_notification";
    String OPEN_URL = BASE + "open_url";
    String ENABLE_AUTO_TEST = BASE + "enable_auto_test";
    String SHOW_USER_AGREEMENT = BASE + "show_user_agreement";
    String SHOW_USER_AGREEMENT_WITH_PARAMETERS = BASE + "show_user_agreement_with_parameters";
}
