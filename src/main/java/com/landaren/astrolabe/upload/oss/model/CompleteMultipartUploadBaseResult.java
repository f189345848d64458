/*
 * Adds the bucket, object key, ETag and location of a completed multipart upload to what its base
 * result holds, each exposed through a plain getter and setter.
 */
package com.landaren.astrolabe.upload.oss.model;

/**
 * The answer to the last request of a multipart upload: where the object now stands.
 */
public class CompleteMultipartUploadBaseResult extends TriggerCallbackBaseResult {
    /**
     * All four fields start null and stay null until their setters run.
     */
    private String bucketName;
    private String objectKey;
    private String eTag;
    private String location;

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
