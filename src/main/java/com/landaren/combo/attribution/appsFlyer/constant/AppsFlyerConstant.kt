/*
 * Holds constants shared by the AppsFlyer module: the manifest meta-data key read by
 * ComboConfigHandler, numeric codes for active-event and init reporting, and shared-preferences
 * names.
 */
package com.landaren.combo.attribution.appsFlyer.constant

object AppsFlyerConstant {

    internal const val APPS_FLYER_DEV_KEY = "apps_flyer_dev_key"

    const val NOT_FIRST_ACTIVE_EVENT_EVENT_REPORT = 0
    const val FIRST_ACTIVE_EVENT_REPORT = 1

    /**
     * AppsFlyer初始化开始
     */
    const val APPS_FLYER_INIT_START_STAGE = 1

    /**
     * AppsFlyer初始化成功
     */
    const val APPS_FLYER_INIT_SUCCESS_STAGE = 2

    /**
     * AppsFlyer初始化失败
     */
    const val APPS_FLYER_INIT_FAILED_STAGE = 3

    internal const val SP_KEY_APPS_FLYER_ACTIVE = "apps_flyer_active_key"

    internal const val SP_NAME = "apps_flyer_sp"
}
