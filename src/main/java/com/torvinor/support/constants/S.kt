/*
 * Holds string key constants for the notification-permission prompt and the file-upload setting
 * confirm and cancel buttons.
 */
package com.torvinor.support.constants

object S {
    const val REASON_FOR_OPEN_NOTIFICATION="reason_for_open_notification"
    const val IPS_BUTTON_CONFIRM="tips_button_confirm"
    const val TIPS_FOR_GO_TO_SETTING_NOTIFICATION="go_to_setting_notification_tips"
    const val FILE_UPLOAD_SETTING_CONFIRM="file_upload_setting_confirm"
    const val FILE_UPLOAD_SETTING_CANCEL="file_upload_setting_cancel"
}
