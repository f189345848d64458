/*
 * Stand-in for the SDK's uploader on the AWS S3 client (not here): it keeps what it is
 * given in memory, under "bucket/fileId", once initUpload has named a bucket.
 */
package com.landaren.combo.upload.os

import com.landaren.combo.upload.ByteWrapper
import com.landaren.combo.upload.UploadInterface
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class AWSUploader : UploadInterface {
    private var bucket: String? = null

    override fun initUpload(keyId: String, secret: String, token: String, endPoint: String, bucket: String, retryCount: Int) {
        this.bucket = bucket.takeIf { keyId.isNotEmpty() && it.isNotEmpty() }
    }

    override fun uploadFile(taskId: Int, filePath: String, fileId: String): String {
        val file = File(filePath)
        if (!file.isFile) return buildReturnJson(taskId, false, fileId, "file not found: $filePath")
        return store(taskId, file.readBytes(), fileId)
    }

    override fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String): String {
        val data = buffer.data ?: return buildReturnJson(taskId, false, fileId, "empty buffer")
        return store(taskId, data, fileId)
    }

    private fun store(taskId: Int, data: ByteArray, fileId: String): String {
        val bucket = bucket ?: return buildReturnJson(taskId, false, fileId, "uploader not initialised")
        objects["$bucket/$fileId"] = data.copyOf()
        return buildReturnJson(taskId, true, fileId, "")
    }

    companion object {
        /** What was uploaded, by "bucket/fileId". */
        @JvmField
        val objects = ConcurrentHashMap<String, ByteArray>()
    }
}
