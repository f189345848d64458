/*
 * Forwards upload calls, including static calls from Java, to one UploadInterface implementation
 * picked by the region setting in the current config. When that implementation's class cannot be
 * loaded, each method does nothing, and the upload methods return null instead of a result string.
 */
package com.landaren.combo.upload

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.upload.cn.OSSUploader
import com.landaren.combo.upload.os.AWSUploader

object UploaderInvoke {

    // 按海外/国内配置选择上传实现，类不存在时为 null
    private val realInvoker: UploadInterface? by lazy {
        // Read only once, on first access under lazy's default synchronized mode, so a later
        // config change does not switch the uploader.
        if (ConfigCenter.currentConfig().isOversea) {
            try {
                AWSUploader()
            } catch (e: NoClassDefFoundError) {
                null
            }
        } else {
            try {
                OSSUploader()
            } catch (e: NoClassDefFoundError) {
                null
            }
        }
    }

    @JvmStatic
    fun initUploader(
        keyId: String,
        secret: String,
        token: String,
        endPoint: String,
        bucket: String,
        retryCount: Int
    ) {

        realInvoker?.initUpload(keyId, secret, token, endPoint, bucket, retryCount)
    }

    @JvmStatic
    fun uploadFile(taskId: Int, filePath: String, fileId: String): String? {
        return realInvoker?.uploadFile(taskId, filePath, fileId)
    }

    @JvmStatic
    fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String): String?{
        return realInvoker?.uploadBuffer(taskId, buffer, fileId)
    }
}
