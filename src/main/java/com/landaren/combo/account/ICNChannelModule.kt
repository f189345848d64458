package com.landaren.combo.account

import org.json.JSONObject

interface ICNChannelModule {

    /**
     * 检查防沉迷信息
     *
     * @param callback 需要实现的回调 [IAntiAddictionCallback]回调防沉迷信息
     */
    fun checkAntiAddiction(callback: IAntiAddictionCallback)

    /**
     * 获取防沉迷检查时间间隔
     *
     */
    fun antiAddictionIntervalTime():Long

    /**
     * 获取二维码原始数据
     */
    fun getQrCodeRawData(): HashMap<String, Any>


    /**
     * 防沉迷检查回调
     */
    interface IAntiAddictionCallback {
        /**
         * 检查成功回调
         *
         * @param json 防沉迷相关数据
         */
        fun onSuccess(json: JSONObject)

        /**
         * 检查失败回调
         *
         * @param errorCode 错误码
         * @param e 异常，失败的原因
         */
        fun onFailed(errorCode: Int, e: Exception)
    }
}
