/*
 * Turns an ICall into an RxJava 1 Observable by wrapping it in CallExecuteOnSubscribe and then
 * BodyOnSubscribe. adapt then applies one shared SimpleTransformer. The transformer subscribes on
 * the io scheduler, delivers on the Android main thread, applies a 20-second timeout, retries
 * through RetryWithDelay, and unwraps each BaseResponse into its data or an APIException.
 * adaptWithBaseResponse skips the transformer, leaving threading, timeout and retries to the
 * caller.
 */
package com.landaren.combo.net.rxadapter

import com.landaRen.support.http.APIException
import com.landaren.combo.common.BaseResponse
import com.landaren.combo.net.ICall
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

object RxJavaObservableAdapter {
    private const val TIME_OUT = 20

    fun <R> adapt(call: ICall<R>): Observable<R> {
        return compose(
            Observable.create(
                BodyOnSubscribe(
                    CallExecuteOnSubscribe<BaseResponse<R>>(call)
                )
            ) as Observable<BaseResponse<R>>
        )
    }

    fun <R> adaptWithBaseResponse(call: ICall<R>): Observable<BaseResponse<R>> {
        return Observable.create(
                BodyOnSubscribe(
                        CallExecuteOnSubscribe<BaseResponse<R>>(call)
                )
        ) as Observable<BaseResponse<R>>
    }

    /**
     * One instance serves every element type through the unchecked cast in compose. It holds no
     * fields, and each call creates a fresh RetryWithDelay, so retry counts are never shared
     * between streams.
     */
    private val transformer = SimpleTransformer<Any?>()

    fun <T> compose(observable: Observable<BaseResponse<T>>): Observable<T> {
        return observable.compose(transformer as Observable.Transformer<BaseResponse<T>, T>)
    }

    class SimpleTransformer<T> : Observable.Transformer<BaseResponse<T>, T> {
        override fun call(observable: Observable<BaseResponse<T>>): Observable<T> {
            return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .timeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
                .retryWhen(RetryWithDelay())
                .flatMap(object :
                    Func1<BaseResponse<T>, Observable<T>> {
                    override fun call(tBaseResponseEntity: BaseResponse<T>): Observable<T> {
                            return flatObservable(tBaseResponseEntity)
                    }
                })
        }

        private fun <T> flatObservable(entity: BaseResponse<T>): Observable<T> {
            return Observable.create { subscriber ->
                    if (entity.isSuccess) {
                        // Emits the data and completes, so the outer stream completes when the
                        // upstream does.
                        subscriber.onNext(entity.data)
                        subscriber.onCompleted()
                    } else {
                        subscriber.onError(APIException(entity.retCode, entity.message()))
                    }
            }
        }
    }
}
