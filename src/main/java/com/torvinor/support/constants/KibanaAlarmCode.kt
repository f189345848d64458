package com.torvinor.support.constants

enum class KibanaAlarmCode(private val rawCode: Int) {
    CODE_SUCCESS(0),
    CODE_NET_4XX(-1),
    CODE_NET_5XX(-2),
    CODE_NET_OTHER(-3),
    CODE_NET_EXCEPTION(-4),
    CODE_CUSTOM_LOST_MULTI_LANGUAGE(-5),
    CODE_GET_CHANNEL_PRODUCT_FAILED(-6), // 获取渠道侧商品失败
    CODE_GOODS_PLAT_REQUEST_FAILED(-7), // 调用 goods 平台接口过程出错
    CODE_GOODS_PLAT_CREATE_ORDER_FAILED(-8), // 提交 GP 订单失败
    CODE_RESPONSE_ERROR(-9); // 响应体 retcode 非成功

    val code: Int
        get() = rawCode
}
