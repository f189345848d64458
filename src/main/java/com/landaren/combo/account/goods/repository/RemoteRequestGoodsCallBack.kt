/*
 * Receives goods-request results: the parsed list, or an error code, message and network-failure
 * flag.
 */
package com.landaren.combo.account.goods.repository

import com.landaren.combo.account.goods.entry.RemoteEntryGoodsList

/**
 * @Description: request goods回调
 */
interface RemoteRequestGoodsCallBack {
    fun onSuccess(response: RemoteEntryGoodsList?)

    fun onFailed(code: Int, message: String?,netError:Boolean)
}
