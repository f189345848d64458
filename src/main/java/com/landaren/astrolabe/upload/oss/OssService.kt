package com.landaren.astrolabe.upload.oss

/**
 * The object-storage service OSSUploader holds; no upload goes through it in this build.
 */
interface OssService
