package com.landaRen.support.http;

import com.landaRen.support.utils.LogUtils;

import rx.Subscriber;

/**
 * Base of the platform's request subscribers (SimpleSubscriber): an error reaching it is logged,
 * and subclasses add their own handling over it.
 */
public abstract class SafeSubscriber<T> extends Subscriber<T> {

    @Override
    public void onError(Throwable throwable) {
        LogUtils.e("request error: " + throwable);
    }
}
