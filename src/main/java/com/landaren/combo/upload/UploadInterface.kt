/*
 * Sets the contract for an uploader: initUpload takes credentials, endpoint, bucket and retry
 * count, and the upload methods send a file path or a ByteWrapper under a caller's task id, each
 * returning a result string.
 */
package com.landaren.combo.upload

import org.json.JSONObject

interface UploadInterface {

    /**
     * 初始化上传信息
     */
    fun initUpload(keyId: String, secret: String, token: String, endPoint: String, bucket: String, retryCount: Int)

    /**
     * 上传文件
     * param: taskId:允许调用方上传时传入 taskId
     *         filePath：要上传的文件路径
     *         fileId：文件 ID
     */
    fun uploadFile(taskId: Int, filePath: String, fileId: String): String


    /**
     * 上传 buffer
     */
    fun uploadBuffer(taskId: Int, buffer: ByteWrapper, fileId: String): String

    /**
     * Builds a flat JSON object, e.g. (3, true, "a1", "") gives
     * {"task_id":3,"success":true,"file_id":"a1","error_msg":""}.
     */
    fun buildReturnJson(taskId: Int, isSuccess: Boolean, fileId: String, errorMsg: String): String {
        val json = JSONObject()
        json.put("task_id", taskId)
        json.put("success", isSuccess)
        json.put("file_id", fileId)
        json.put("error_msg", errorMsg)
        return json.toString()
    }

}
