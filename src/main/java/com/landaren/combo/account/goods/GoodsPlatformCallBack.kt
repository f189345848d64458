/*
 * Receives goods results: a list on success, or a code, message and optional data.
 */
package com.landaren.combo.account.goods

import com.landaren.combo.account.goods.entry.RemoteEntryGoods

interface GoodsPlatformCallBack {
    fun onSuccess(goodsList: List<RemoteEntryGoods>)
    fun onFailed(code: Int, message: String, data: Any? = null)
}
