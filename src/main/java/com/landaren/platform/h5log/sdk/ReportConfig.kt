/*
 * Immutable pairing of an H5LogEnv with an H5LogTopic, with data-class equality and copy.
 */
package com.landaren.platform.h5log.sdk

data class ReportConfig (val env: H5LogEnv,val topic: H5LogTopic)
