/*
 * Sorts clicks on a view into normal clicks and rapid repeats by comparing each click time with
 * the previous one against a gap in milliseconds. onClick calls onSingleClick or onFastClick,
 * which do nothing by default so that subclasses can override them, and then stores the click time
 * in per-instance state.
 */
package com.landaRen.support.view;

import android.view.View;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * @name TimeClickListener
 * desc 重复点击事件
 */
public abstract class TimeClickListener implements View.OnClickListener {
    /**
     * Gap in milliseconds; a click counts as single only if it comes strictly more than this long
     * after the last one.
     */
    public long timeInterval = 1000;

    public TimeClickListener() {

    }

    public TimeClickListener(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public long mLastClickTime;

    @Override
    public void onClick(View v) {
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, v);
            return;
        }
        long nowTime = System.currentTimeMillis();
        // mLastClickTime starts at 0, so the first click is single; with 1000 ms, clicks at 5000
        // and 5800 give single and then fast.
        if ((nowTime - mLastClickTime) > timeInterval) {
            onSingleClick(v);
        } else {
            onFastClick(v);
        }
        // Stored on both paths, so taps every 800 ms keep moving the window forward and stay fast.
        mLastClickTime = nowTime;
    }

    /**
     * 点击间隔大于interval
     *
     * @param v
     */
    public void onSingleClick(View v) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, v);
            return;
        }
    }

    /**
     * 快速重复点击
     *
     * @param v
     */
    public void onFastClick(View v) {
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, v);
            return;
        }
    }

    /**
     * runtimeDirector
     */
    public static RuntimeDirector m__m;
}
