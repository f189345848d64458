/*
 * Relays the outcome of a goods-list request to the invoke callback and records tracking data. The
 * start time comes from the caller and must be read on the elapsed-realtime clock, so the
 * subtraction gives a duration. That duration is measured after the invoke callback returns, so it
 * includes the callback's own running time.
 */
package com.landaren.combo.account

import android.os.SystemClock

import com.torvinor.module.platform.trace.MDKTracker
import com.landaren.combo.account.goods.GoodsPlatformCallBack
import com.landaren.combo.account.goods.entry.RemoteEntryGoods
import com.landaren.combo.base.IInvokeCallback

class AccountModuleGetListGoodsForInvokeClosure(
    private val callback: IInvokeCallback,
    private val timeForRequestStart: Long
) : GoodsPlatformCallBack {
    override fun onSuccess(goodsList: List<RemoteEntryGoods>) {
        MDKTracker.traceGoodsPlatform(2)
        callback.callbackSuccess("get goods list success", goodsList)
        MDKTracker.traceGoodsPlatformRecordSuccess(SystemClock.elapsedRealtime() - timeForRequestStart)
    }

    override fun onFailed(code: Int, message: String, data: Any?) {
        callback.callback(code, message, data)
        // Code 1000 arrives through onFailed and is passed on as a failure, but its timing is
        // recorded as a success.
        if (code == 1000)
            MDKTracker.traceGoodsPlatformRecordSuccess(SystemClock.elapsedRealtime() - timeForRequestStart)
        else
            MDKTracker.traceGoodsPlatformRecordFailed(SystemClock.elapsedRealtime() - timeForRequestStart)
    }
}
