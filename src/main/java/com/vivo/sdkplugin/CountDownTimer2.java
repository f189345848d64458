/*
 * Counts down to a deadline measured on SystemClock.elapsedRealtime, which is unaffected by
 * wall-clock changes. It calls onTick roughly every countDownInterval and onFinish once time runs
 * out. The loop is driven by messages of what 1 on a Handler bound to the looper of the
 * constructing thread. State changes and message handling share the instance lock, and cancel both
 * removes queued messages and sets a flag, so a message already being dispatched does nothing.
 */
package com.vivo.sdkplugin;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountDownTimer2 {

    private final long millisInFuture;

    private final long countDownInterval;

    private long endTimeMillis;

    private boolean cancelled = false;

    public CountDownTimer2(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public synchronized final void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public synchronized final CountDownTimer2 start() {
        cancelled = false;
        // A zero or negative duration calls onFinish synchronously inside start, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        endTimeMillis = SystemClock.elapsedRealtime() + this.millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }

    public abstract void onTick(long millisUntilFinish);

    public abstract void onFinish();

    /**
     * Handler() with no argument binds to the constructing thread's Looper, so that thread must
     * have one, and all callbacks run on it.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            synchronized (CountDownTimer2.this) {
                if (cancelled) {
                    return;
                }

                final long millisLeft = endTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < countDownInterval) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(1), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += countDownInterval;

                    sendMessageDelayed(obtainMessage(1), delay);
                }
            }
        }
    };
}
