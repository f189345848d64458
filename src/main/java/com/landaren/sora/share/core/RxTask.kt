/*
 * Subclasses run doInBackground on an IO thread and receive its result in doInMainThread on the
 * main thread; an error, including a null result that RxJava rejects, arrives there as null.
 */
package com.landaren.sora.share.core

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 一个简单的封装方便执行分享耗时操作
 */
abstract class RxTask<T: Any?, R: Any?> {

    fun execute(input: T) {
        Observable.fromCallable {
            this.doInBackground(input)
        }.observeOn(AndroidSchedulers.mainThread()).
              subscribeOn(Schedulers.io()).
              subscribe({r -> doInMainThread(r)}, {_ -> doInMainThread(null)})
    }

    abstract fun doInBackground(input: T): R?

    abstract fun doInMainThread(result: R?)
}
