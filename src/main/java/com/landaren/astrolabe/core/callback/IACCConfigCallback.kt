/*
 * Callback contract that receives ACCConfigData through separate init and refresh hooks.
 */
package com.landaren.astrolabe.core.callback

import com.landaren.astrolabe.core.info.ACCConfigData

interface IACCConfigCallback {

    fun onInvokeInitConfig(info: ACCConfigData)

    fun onInvokeRefreshConfig(info: ACCConfigData)
}
