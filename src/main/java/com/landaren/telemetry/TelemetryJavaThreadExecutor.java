package com.landaren.telemetry;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class TelemetryJavaThreadExecutor {

    /**
     * Keeps 2 core threads, grows to 3 only once the 10-slot queue is full, and lets extra threads
     * idle out after 60 seconds.
     */
    private static final ExecutorService executors = new ThreadPoolExecutor(2, 3,
            60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(10));

    static void doTask(Runnable runnable) {
        try {
            // With 3 threads busy and 10 tasks queued, submit throws RejectedExecutionException.
            // The task is then logged and run on a thread of its own.
            executors.submit(runnable);
        } catch (Exception e) {
            Log.e("telemetry-java-executors", "executor error: " + e.getMessage());
            new Thread(runnable).start();
        }
    }

}
