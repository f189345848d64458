package com.landaren.astrolabe.core.info

import com.landaren.astrolabe.upload.base.network.BaseResult

/**
 * The remote config answer; code 0 means data holds the config.
 */
class ACCConfigResult : BaseResult() {
    var code: Int = -1
    var message: String = ""
    var data: ACCConfigData? = null
}
