package com.torvinor.support.basewebview;

import android.os.Binder;

/**
 * Carries an object in a Bundle (putBinder) to an activity of the same process, which reads it
 * back with getData().
 */
public class ObjectWrapperForBinder extends Binder {
    private final Object data;

    public ObjectWrapperForBinder(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
