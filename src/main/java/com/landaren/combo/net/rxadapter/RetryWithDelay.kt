/*
 * Decides, for each error from a retryWhen stream, whether to resubscribe at once, resubscribe
 * after a random delay, or give up by passing the error on. One retryCount is shared by every
 * error kind for the whole life of the instance, so the limits cap total retries, not retries per
 * kind.
 */
package com.landaren.combo.net.rxadapter

import java.util.concurrent.TimeUnit
import kotlin.random.Random
import rx.Observable
import rx.functions.Func1

class RetryWithDelay : Func1<Observable<out Throwable>, Observable<*>> {
    /**
     * Example: a non-HTTP error raises the count to 1, then a 500 raises it to 2 and fails at
     * once, because the 5xx limit is 1.
     */
    private var retryCount = 0

    override fun call(attempts: Observable<out Throwable>): Observable<*> {
            return attempts.flatMap(object : Func1<Throwable, Observable<out Any?>> {
                override fun call(e: Throwable): Observable<out Any?> {
                    val httpException = e as? HttpException
                    // Errors that are not HttpException retry immediately up to three times. Only
                    // the emission matters to retryWhen; the string's content does not.
                    return if (httpException == null) {
                        retryCount++
                        if (retryCount <= 3) {
                            Observable.just("retry normal")
                        } else Observable.error(e)
                    } else {
                        when (httpException.code()) {
                            // This branch comes before the 4xx range because when takes the first
                            // matching branch, so a 429 is never retried.
                            429 -> Observable.error(
                                e
                            )
                            in 400..499 -> {
                                retryCount++
                                if (retryCount <= 1) {
                                    val retryTime =
                                        (1..2000).random(Random).toLong()
                                    Observable.timer(
                                        retryTime,
                                        TimeUnit.MILLISECONDS
                                    )
                                } else Observable.error(e)
                            }
                            in 500..599 -> {
                                retryCount++
                                if (retryCount <= 1) {
                                    val retryTime =
                                        (1..2000).random(Random).toLong()
                                    Observable.timer(
                                        retryTime,
                                        TimeUnit.MILLISECONDS
                                    )
                                } else Observable.error(e)
                            }
                            else -> {
                                // Other codes, such as 3xx, get the same three immediate retries
                                // as non-HTTP errors.
                                retryCount++
                                if (retryCount <= 3) {
                                    Observable.just("retry normal http exception")
                                } else Observable.error(e)
                            }
                        }
                    }
                }
            })
    }
}
