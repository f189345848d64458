package com.landaren.platform.h5log.sdk

import android.content.Context

/**
 * Reporting entry points used after setUp has been called once.
 */
interface IH5LogReportModule : IReportModule {

    /**
     * 初始化方法
     */
    fun setUp(context: Context, config: ReportConfig, params: BaseParams)

    /**
     * 预警上报（微观接口）
     * @param tkCode 预警码，各个业务线自定义
     * @param tkMessage 错误信息
     * @param module 上报所属模块
     * @param function 上报所属方法
     * @param extraData 上报额外参数
     */
    fun alarm(
        tkCode: Int,
        tkMessage: String,
        module: String?,
        function: String?,
        extraData: Map<String, Any?>?
    )

    /**
     * 更新设备指纹
     * @param deviceFp 原生获取指纹
     */
    fun setDeviceFp(deviceFp: String)
}
