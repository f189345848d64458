/*
 * Holds the bucket, endpoint, STS server address and optional Android context used to configure
 * OSSUploader. A fluent builder collects these values, and a single build call turns them into the
 * immutable config.
 */
package com.landaren.astrolabe.upload.oss

import android.content.Context

import com.landaren.astrolabe.upload.AbstractUploadConfig

class OSSUploadConfig(
    val context: Context?,
    val bucket: String,
    val endpoint: String,
    val stsServer: String
) : AbstractUploadConfig<OSSUploader>() {

    class Builder : AbstractUploadConfig.Builder<OSSUploadConfig> {
        private var mContext : Context? = null
        /**
         * Every string defaults to empty and the context to null, so build() succeeds even if a
         * setter was never called.
         */
        private var mBucket = ""
        private var mEndpoint = ""
        private var mStsServer = ""

        fun setContext(context: Context?) : Builder {
            this.mContext = context
            return this
        }

        fun setBucket(bucket: String) : Builder {
            this.mBucket = bucket
            return this
        }

        fun setEndpoint(endpoint: String) : Builder {
            this.mEndpoint = endpoint
            return this
        }

        fun setStsServer(stsServer: String) : Builder {
            this.mStsServer = stsServer
            return this
        }

        override fun build(): OSSUploadConfig {
            return OSSUploadConfig(mContext, mBucket, mEndpoint, mStsServer)
        }

    }
}
