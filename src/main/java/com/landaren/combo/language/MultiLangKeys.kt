/*
 * Holds the string keys used to look up localized user tips about Bluetooth permission settings
 * and about devices that cannot open the camera or album.
 */
package com.landaren.combo.language

/**
 * Each key is a const val, so the compiler inlines its string value at every use site.
 */
object MultiLangKeys {

    /**
     * 前往设置开启蓝牙权限时展示给用户的提示
     */
    const val COMBO_TIPS_SHOW_FOR_BLUETOOTH_WHEN_GOTO_SETTING: String = "combo_bluetooth_permission_user_tip"

    /**
     * 提示设备不支持打开相机
     */
    const val COMBO_NOT_SUPPORT_OPEN_CAMERA: String = "combo_device_not_support_open_camera"

    /**
     * 提示设备不支持打开相册
     */
    const val COMBO_NOT_SUPPORT_OPEN_ALBUM: String = "combo_device_not_support_open_album"

}
