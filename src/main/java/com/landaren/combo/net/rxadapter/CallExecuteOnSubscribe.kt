package com.landaren.combo.net.rxadapter

import com.landaren.combo.net.ICall
import com.landaren.combo.net.Response
import rx.Observable
import rx.Subscriber

/**
 * Runs a clone of the call on subscription and emits its response, then completes; a failure of
 * the call goes to onError. The body type T is the one the call's converter produces.
 */
class CallExecuteOnSubscribe<T>(private val call: ICall<*>) : Observable.OnSubscribe<Response<T>> {
    @Suppress("UNCHECKED_CAST")
    override fun call(subscriber: Subscriber<in Response<T>>) {
        val response = call.clone().execute() as Response<T>
        if (subscriber.isUnsubscribed) {
            return
        }
        val failure = response.throwable
        if (failure != null) {
            subscriber.onError(failure)
            return
        }
        subscriber.onNext(response)
        subscriber.onCompleted()
    }
}
