/*
 * Uploader bound to OSSUploadConfig through the AbstractUploader type parameter.
 */
package com.landaren.astrolabe.upload.oss

import com.landaren.astrolabe.upload.AbstractUploader

class OSSUploader : AbstractUploader<OSSUploadConfig>() {
    private lateinit var mService: OssService

}
