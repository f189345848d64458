package com.landaren.platform.oaidkit

/**
 * Stages reported while initialising and querying the OAID, in roughly call order.
 */
enum class OAIDInitEvent {
    ON_INIT, // 进入 init 方法
    ON_GET_VERSION, // 进入 getOAID 之后的 get version 方法
    INIT_RESULT, // 执行结束 init 方法的结果
    ON_GET_OAID,
    OAID_RESULT, // getOAID 回调
    OAID_CHANGE, // 第一次成功获取 OAID 之后，OAID 产生了变化
    ON_UNCAUGHT_EXCEPTION, //未捕获异常
    SERVICE_CONNECTION_ERROR, // 服务链接异常
    OAID_INIT_FINISH // 服务侧一次获取结束

}
