package com.landaren.platform.h5log.sdk

/**
 * Basic event reporting; module and function are stored with each record.
 */
interface IReportModule {
    /**
     * 上报方法
     * @param module 上报所属模块
     * @param function 上报所属方法
     * @param extraData 上报额外参数
     */
    fun report(
        module: String?,
        function: String? = null,
        extraData: Map<String, Any?>? = null
    )
}
