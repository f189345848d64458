/*
 * Applies the same time-gap test to TextView editor actions, such as the keyboard action key. Each
 * action goes to onSingleEditorAction or onFastEditorAction, and that method's result is returned
 * as the handled flag. Both methods return false by default, which leaves the event unhandled
 * unless a subclass overrides them.
 */
package com.landaRen.support.view;

import android.view.KeyEvent;
import android.widget.TextView;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * @name TimeEditorActionListener
 * desc 重复点击事件
 */
public class TimeEditorActionListener implements TextView.OnEditorActionListener {
    public long timeInterval = 1000;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (m__m != null && m__m.isRedirect(0)) {
            // The dispatched result is unboxed to boolean, so the redirect target must return a
            // non-null Boolean.
            return (boolean) m__m.invocationDispatch(0, this, v, actionId, event);
        }
        long nowTime = System.currentTimeMillis();
        boolean result;
        // Strictly greater than timeInterval counts as single; the timestamp starts at 0, so with
        // the 1000 ms default the first action is single.
        if ((nowTime - mLastEditorActionTime) > timeInterval) {
            mLastEditorActionTime = nowTime;
            result = onSingleEditorAction(v, actionId, event);
        } else {
            result = onFastEditorAction(v, actionId, event);
        }
        // Written on both paths, so actions that keep arriving closer together than the interval
        // stay on the fast path.
        mLastEditorActionTime = nowTime;
        return result;
    }

    /**
     * 点击间隔大于interval
     *
     * @param v
     */
    public boolean onSingleEditorAction(TextView v, int actionId, KeyEvent event) {
        if (m__m != null && m__m.isRedirect(1)) {
            return (boolean) m__m.invocationDispatch(1, this, v, actionId, event);
        }
        return false;
    }

    /**
     * 快速重复点击
     *
     * @param v
     */
    public boolean onFastEditorAction(TextView v, int actionId, KeyEvent event) {
        if (m__m != null && m__m.isRedirect(2)) {
            return (boolean) m__m.invocationDispatch(2, this, v, actionId, event);
        }
        return false;
    }

    /**
     * runtimeDirector
     */
    public static RuntimeDirector m__m;

    public long mLastEditorActionTime;
}
