// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): its string table, for
// the keys the SDK's custom UI asks for; an unknown key answers itself.
package com.landaRen.sdk.platform.common.utils

object MDKTools {

    private val strings = mapOf(
        "ensure" to "确定",
        "cancel" to "取消",
        "login_reset_password" to "重置密码",
        "login_request" to "登录中…",
        "real_people_request_camera_tip" to "人脸验证需要使用相机，请允许访问相机",
        "real_people_setting_camera_tip" to "相机权限已关闭，请到设置中开启",
        "combo_qrcode_goto_setting" to "去设置"
    )

    @JvmStatic
    fun getString(key: String): String = strings[key] ?: key
}
