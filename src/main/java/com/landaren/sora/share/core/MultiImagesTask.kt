/*
 * Runs the transformer on each image on an IO thread and hands the results, in input order, to the
 * callback on the main thread; any single failure gives null instead.
 */
package com.landaren.sora.share.core

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class MultiImagesTask<T : Any?>(
    private val transformer: (ImageEntity) -> T, //异步操作
    private val callback: (List<T>?) -> Unit //主线程回调
) {
    fun execute(input: List<ImageEntity>) {
        val list = input.map { Observable.fromCallable { transformer(it) } }
        // Zip waits for every source, and an empty input list emits nothing, so the callback is
        // then not called at all.
        Observable.zip(list, Function<Array<Any>,List<T>> { obj ->
            obj.map { r -> r as T}
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe({r -> callback(r)},
                        {_ -> callback(null)})
    }
}
