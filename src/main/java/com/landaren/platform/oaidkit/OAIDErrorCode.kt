package com.landaren.platform.oaidkit

object OAIDErrorCode {
    /**
     * Codes run consecutively from 1008001 to 1008008; keep new codes in this range distinct.
     */
    const val ERROR_NO_CLASS_DEF: Int = 1008001 // 类未找到

    const val ERROR_LOAD_SO: Int = 1008002 // 载入 so 库报错

    const val ERROR_OS_VERSION: Int = 1008003 // 当前版本不支持获取 oaid

    const val ERROR_INIT_CER: Int = 1008004 // 加载证书文件失败

    const val ERROR_NOT_SUPPORT: Int = 1008005 // 手机不支持

    const val ERROR_INIT_SDK: Int = 1008006 // sdk 加载失败

    const val ERROR_TIMEOUT: Int = 1008007 // sdk 超时

    const val ERROR_UNKNOWN: Int = 1008008 // 未知错误

    /**
     * An id is usable only when non-empty and not an "error_" marker.
     */
    fun usable(id: String?): Boolean = !id.isNullOrEmpty() && !id.startsWith("error_")
}
