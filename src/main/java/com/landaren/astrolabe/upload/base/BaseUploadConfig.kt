/*
 * Concrete upload config with no fields; each Builder.build() call returns a new instance, never
 * null.
 */
package com.landaren.astrolabe.upload.base

import com.landaren.astrolabe.upload.AbstractUploadConfig

class BaseUploadConfig : AbstractUploadConfig<BaseUploader?>() {
    class Builder : AbstractUploadConfig.Builder<BaseUploadConfig?> {
        
        override fun build(): BaseUploadConfig? {
            return BaseUploadConfig()
        }
    }
}
