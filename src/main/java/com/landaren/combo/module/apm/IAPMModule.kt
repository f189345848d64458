/*
 * Declares the APM module contract on top of the combo root and game lifecycle interfaces. It
 * groups two sets of string constants: names of invoked operations, and keys of config parameters.
 */
package com.landaren.combo.module.apm

import com.landaren.combo.interf.IComboModuleInterfaceRoot
import com.landaren.combo.interf.IGameLifecycle

interface IAPMModule : IComboModuleInterfaceRoot, IGameLifecycle {

    /**
     * Operation names are grouped by feature (crash, ANR, IDS identifiers, gamelog), and CONFIG
     * and START sit above the crash group.
     */
    object APMInvokeName {
        const val CONFIG = "config"

        //
        // astrolabe crash
        // -------------------------------------------------------------------------------------------
        const val START = "start"
        const val CRASH_IN_JAVA = "crash_in_java"
        const val SET_CUSTOM_KEY_VALUE = "crash_add_custom_key_value"
        const val DELETE_UNSENT_DUMP = "crash_delete_unsent_dump"

        //
        // ANR
        // -------------------------------------------------------------------------------------------
        const val MAKE_ANR = "make_anr"

        //
        // IDS 系列
        // -------------------------------------------------------------------------------------------
        const val SET_UID = "set_uid"

        /**
         * aid 对应 IDS 的 a_id
         */
        const val SET_AID = "set_aid"

        const val SET_USER_DEVICE_ID = "set_user_device_id"

        //
        // gamelog
        // -------------------------------------------------------------------------------------------
        const val GAMELOG_REPORT = "gamelog_report"
    }

    /**
     * Config keys are separate from invoke names. For example, AID is "a_id" while SET_AID is
     * "set_aid", and UID is "user_id" while SET_UID is "set_uid".
     */
    object APMConfigParamsName {
        const val GAME_VERSION = "game_version" // 日志的游戏版本

        const val SYMBOL_ID = "symbol_id" // 符号信息id

        const val USER_DEVICE_ID = "user_device_id"

        const val AID = "a_id" // 日志的 a_id

        const val UID = "user_id" // 项目内部使用的uid

        const val USE_DEVICE_NAME = "use_device_name" // 使用项目内真实的设备名
    }

}
