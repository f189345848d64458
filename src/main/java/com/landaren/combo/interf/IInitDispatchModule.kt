/*
 * Declares init-time setters for device id, environment, language and volume. The InvokeName keys
 * name the same operations.
 */
package com.landaren.combo.interf

interface IInitDispatchModule : IComboModuleInterfaceRoot {

    fun setDeviceId(params: String?)

    fun setEnvironmentForInit(params: String?)

    fun setLanguageForInit(lang: String?)

    fun setVolume(params: String?)

    /**
     * Takes a typed Int environment, unlike setEnvironmentForInit, which takes a nullable string.
     */
    fun setEnvironmentAndGameBizForInit(env: Int, gameBiz: String)

    object InvokeName{
        const val SET_ENV = "set_env"
        const val SET_DEVICE_ID = "set_device_id"
        const val SET_LANGUAGE = "set_language"
        const val SET_VOLUME = "set_volume"
        const val SET_ENV_AND_GAMEBIZ = "set_env_and_gamebiz"
    }
}
