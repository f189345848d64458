/*
 * Holds one upload config of type C, null until setUploadConfig.
 */
package com.landaren.astrolabe.upload

abstract class AbstractUploader<C> {
    protected var mUploadConfig: C? = null

    fun setUploadConfig(config: C) {
        mUploadConfig = config
    }
}
