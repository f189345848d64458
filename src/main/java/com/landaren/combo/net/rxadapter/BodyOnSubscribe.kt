/*
 * Turns a stream of responses into a stream of bodies: a wrapping subscriber passes on each 2xx
 * body and turns any other response into an HttpException. After that error it drops upstream's
 * later completion or error, so downstream ends only once.
 */
package com.landaren.combo.net.rxadapter

import com.landaren.combo.net.Response
import rx.Observable
import rx.Subscriber

/**
 * Emits the body of each successful response of upstream; a response that is not 2xx becomes an
 * HttpException.
 */
class BodyOnSubscribe<T>(private val upstream: Observable.OnSubscribe<Response<T>>) : Observable.OnSubscribe<T> {
    override fun call(subscriber: Subscriber<in T>) {
        // Building the wrapper from subscriber shares its subscriptions, so unsubscribing
        // downstream also unsubscribes upstream.
        upstream.call(object : Subscriber<Response<T>>(subscriber) {
            private var terminated = false

            override fun onNext(response: Response<T>) {
                if (response.isSuccessful()) {
                    @Suppress("UNCHECKED_CAST")
                    subscriber.onNext(response.body as T)
                } else {
                    terminated = true
                    subscriber.onError(HttpException(response))
                }
            }

            override fun onCompleted() {
                if (!terminated) {
                    subscriber.onCompleted()
                }
            }

            override fun onError(e: Throwable) {
                if (!terminated) {
                    subscriber.onError(e)
                }
            }
        })
    }
}
