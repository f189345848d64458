/*
 * Wraps a completed multipart-upload result as a resumable-upload result by copying each field
 * across in the constructor: request id, headers, status code, both CRC values, bucket, key, ETag,
 * location and callback body.
 */
package com.landaren.astrolabe.upload.oss.model;

public class ResumableUploadBaseResult extends CompleteMultipartUploadBaseResult {
    public ResumableUploadBaseResult(CompleteMultipartUploadBaseResult baseResult){
        setRequestId(baseResult.getRequestId());
        setResponseHeader(baseResult.getResponseHeader());
        setStatusCode(baseResult.getStatusCode());
        setClientCRC(baseResult.getClientCRC());
        setServerCRC(baseResult.getServerCRC());
        setBucketName(baseResult.getBucketName());
        setObjectKey(baseResult.getObjectKey());
        setETag(baseResult.getETag());
        setLocation(baseResult.getLocation());
        setServerCallbackReturnBody(baseResult.getServerCallbackReturnBody());
    }
}
