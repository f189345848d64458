package com.landaren.platform.h5log.sdk

class H5logHost() {

    private lateinit var host: String
    private lateinit var topic: String

    private val H5LOG_CHINA = "https://log-cn.example/"
    private val H5LOG_DEV = "https://log-cn-test.example/"
    private val H5LOG_OS = "https://log-os.example/"
    private val H5LOG_DEV_OS = "https://log-os-test.example/"

    /**
     * Picks the base URL from the environment; each base ends with "/" so getUrl can append the
     * path directly.
     */
    constructor(env: H5LogEnv, groupTopic: H5LogTopic) : this() {
        host = when (env) {
            H5LogEnv.PRODUCT_CN -> H5LOG_CHINA
            H5LogEnv.DEV_CN -> H5LOG_DEV
            H5LogEnv.PRODUCT_OS -> H5LOG_OS
            H5LogEnv.DEV_OS -> H5LOG_DEV_OS
        }
        topic = groupTopic.value
    }

    fun getUrl(): String {
        return serviceUrl("${host}common/h5log/log/batch?topic=${topic}")
    }

    /**
     * The system property "h5log.service.base", e.g. "http://127.0.0.1:8080/", stands for
     * "https://" in the hosts above (runs and tests against local stand-in servers); unset, the
     * URL is used as named.
     */
    private fun serviceUrl(url: String): String =
        System.getProperty("h5log.service.base")?.let { url.replaceFirst("https://", it) } ?: url
}
