/*
 * Wraps RxJava Observable subscription with debug logging and, optionally, loading notifications
 * sent to NetworkProgress.listener. dispatchDefault moves upstream work to the IO scheduler and
 * delivery to the Android main thread. The subscribe helpers signal start before subscribing, then
 * signal stop before handing each result or error to the caller.
 */
package com.landaren.platform.account.sdk.network

import android.annotation.SuppressLint
import com.landaren.platform.account.sdk.utils.PorteLogUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 扩展 Observable<T>，添加默认调度器
 */
internal fun <T : Any> Observable<T>.dispatchDefault(): Observable<T> {
    // subscribeOn picks where the source runs, while observeOn makes every later callback,
    // including the stop notification, run on the main thread.
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}

/**
 * 订阅，网络请求时添加一个loading页面
 */
@SuppressLint("CheckResult")
internal fun <T : Any> Observable<T>.progressSubscribe(
    stage: Int,
    onNext: (t: T) -> Unit,
    onError: (t: Throwable) -> Unit
): Disposable {
    // Stop is sent on each emission, before the caller's onNext, so an Observable that emits
    // several values sends it more than once.
    val onNextStub: (T) -> Unit = {
        NetworkProgress.listener?.onNetworkStop()
        onNext.invoke(it)
    }
    val onErrorStub: (Throwable) -> Unit = {
        NetworkProgress.listener?.onNetworkStop()
        onError.invoke(it)
        PorteLogUtils.i(it.message ?: "progress subscribe onError")
    }
    val onCompleteStub: () -> Unit = {
        PorteLogUtils.d("http onComplete")
    }
    PorteLogUtils.d("http onStart")
    // Start is sent before subscribe so that it comes ahead of any callback, even one delivered
    // synchronously during subscription.
    NetworkProgress.listener?.onNetworkStart(stage)
    return subscribe(onNextStub, onErrorStub, onCompleteStub)
}

/**
 * 订阅，由 showLoading 决定是否通知 loading 的开始和结束
 */
@SuppressLint("CheckResult")
internal fun <T : Any> Observable<T>.customSubscribe(
    stage: Int,
    showLoading: Boolean,
    onNext: (t: T) -> Unit,
    onError: (t: Throwable) -> Unit,
): Disposable {
    val onNextStub: (T) -> Unit = {
        if (showLoading) {
            NetworkProgress.listener?.onNetworkStop()
        }
        onNext.invoke(it)
    }
    val onErrorStub: (Throwable) -> Unit = {
        if (showLoading) {
            NetworkProgress.listener?.onNetworkStop()
        }
        onError.invoke(it)
        PorteLogUtils.i(it.message ?: "progress subscribe onError")
    }
    val onCompleteStub: () -> Unit = {
        PorteLogUtils.d("http onComplete")
    }
    PorteLogUtils.d("http onStart")
    // With showLoading false, neither start nor stop is sent, which matches the paired checks in
    // the stubs.
    if (showLoading) {
        NetworkProgress.listener?.onNetworkStart(stage)
    }
    return subscribe(onNextStub, onErrorStub, onCompleteStub)
}

/**
 * 订阅，不显示进度条
 */
@SuppressLint("CheckResult")
internal fun <T : Any> Observable<T>.simpleSubscribe(
    onNext: (t: T) -> Unit,
    onError: (t: Throwable) -> Unit
): Disposable {
    val onErrorStub: (Throwable) -> Unit = {
        onError.invoke(it)
        PorteLogUtils.i(it.message ?: "simple subscribe onError")
    }
    val onCompleteStub: () -> Unit = {
        PorteLogUtils.d("http onComplete")
    }
    // onNext is passed through unwrapped, so only errors and completion are logged here.
    return subscribe(onNext, onErrorStub, onCompleteStub)
}
