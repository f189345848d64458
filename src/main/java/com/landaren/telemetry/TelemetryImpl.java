/*
 * Runs every telemetry call on one HandlerThread and forwards it to native code through
 * TelemetryImplJni. initEnv calls ensureInitialized, which starts that thread, queues
 * ensureInitializedOnInitThread on it and loads the native library, then opens a
 * ConditionVariable. The queued init task waits on that variable and sets sInitThreadInitDone;
 * every later task checks that flag and calls native code only when it is set, otherwise it logs a
 * warning. Because the thread runs its queue in posting order, calls queued after initEnv find the
 * flag set.
 */
package com.landaren.telemetry;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.landaren.telemetry.base.ContextUtils;
import com.landaren.telemetry.base.PathUtils;
import com.landaren.telemetry.base.annotations.JNINamespace;

@JNINamespace("mihoyo::telemetry")
class TelemetryImpl {
    /**
     * Java signatures of the native entry points; TelemetryImplJni implements them, and its get()
     * may return a test mock in their place.
     */
    interface Natives {
        void nativeInitEnv(long log_level, long log_dest);
        void nativeSetConfig(String config);

        void nativeStartKibanaService(String filePath);
        void nativeStopKibanaService(String filePath);
        void nativeReportToKibana(String message, String extra, int sample_rate, boolean is_bg);

        void nativeStartLogUploadService(String filePath);
        void nativeStopLogUploadService(String filePath);
        void nativeReportToLogUpload(String message, String extra, int sample_rate, boolean is_bg);
    }

    private static final String TAG = "TelemetryImpl";
    private static final String LIBRARY_NAME = "telemetry";

    /**
     * Held while the thread is started and the library is loaded, so concurrent ensureInitialized
     * calls do not start the thread or load the library twice.
     */
    private static final Object sLoadLock = new Object();
    private static final HandlerThread sInitThread = new HandlerThread("TelemetryInit");

    /**
     * Written on the init thread and read both there and under sLoadLock on callers' threads,
     * hence volatile.
     */
    private static volatile boolean sInitThreadInitDone;
    private static volatile boolean sLibraryLoaded = false;
    /**
     * Opened once after the library loads and never closed, so every later block() returns at
     * once.
     */
    private static final ConditionVariable sWaitForLibLoad = new ConditionVariable();

    /**
     * Only this entry point starts the init thread. The other methods call postToInitThread on an
     * unstarted thread, whose getLooper() returns null, and the call is then dropped.
     */
    public static void initEnv(Context context, long log_level, long log_dest) {
        ensureInitialized(context);

        // Queued behind the init task that ensureInitialized has just posted, so when it runs the
        // flag is already set.
        postToInitThread(new Runnable() {
            @Override
            public void run() {
                if (sInitThreadInitDone) {
                    TelemetryImplJni.get().nativeInitEnv(log_level, log_dest);
                } else {
                    Log.d(TAG, "Warning:invoke setConfig without init");
                }
            }
        });
    }

    public static void setConfig(final String config) {
        // Each method below follows the same pattern: its arguments are captured in a runnable
        // that runs on the init thread and reaches native code only after init has finished.
        postToInitThread(new Runnable() {
            @Override
            public void run() {
                if (sInitThreadInitDone) {
                    TelemetryImplJni.get().nativeSetConfig(config);
                } else {
                    Log.d(TAG, "Warning:invoke setConfig without init");
                }
            }
        });
    }

    public static void startKibanaService(final String filePath) {
        postToInitThread(new Runnable() {
            @Override
            public void run() {
                if (sInitThreadInitDone) {
                    TelemetryImplJni.get().nativeStartKibanaService(filePath);
                } else {
                    Log.d(TAG, "Warning:invoke startKibanaService without init");
                }
            }
        });
    }

    public static void stopKibanaService(final String filePath) {
        postToInitThread(new Runnable() {
            @Override
            public void run() {
                if (sInitThreadInitDone) {
                    TelemetryImplJni.get().nativeStopKibanaService(filePath);
                } else {
                    Log.d(TAG, "Warning: invoke stopKibanaService without init");
                }
            }
        });
    }

    /**
     * samplerate and is_bg are passed to native code as they are, with no range check on the Java
     * side.
     */
    public static void reportToKibana(final String message, final String extra, final int samplerate, final boolean is_bg) {
        postToInitThread(new Runnable() {
            @Override
            public void run() {
                if (sInitThreadInitDone) {
                    TelemetryImplJni.get().nativeReportToKibana(message, extra, samplerate, is_bg);
                } else {
                    Log.d(TAG, "Warning: invoke reportToKibana without init");
                }
            }
        });
    }

    public static void startLogUploadService(final String filePath) {
        postToInitThread(new Runnable() {
            @Override
            public void run() {
                if (sInitThreadInitDone) {
                    TelemetryImplJni.get().nativeStartLogUploadService(filePath);
                } else {
                    Log.d(TAG, "Warning: invoke startLogUploadService without init");
                }
            }
        });
    }

    public static void stopLogUploadService(final String filePath) {
        postToInitThread(new Runnable() {
            @Override
            public void run() {
                if (sInitThreadInitDone) {
                    TelemetryImplJni.get().nativeStopLogUploadService(filePath);
                } else {
                    Log.d(TAG, "Warning: invoke stopLogUploadService without init");
                }
            }
        });
    }

    public static void reportToLogUpload(final String message, final String extra, final int samplerate, final boolean is_bg) {
        postToInitThread(new Runnable() {
            @Override
            public void run() {
                if (sInitThreadInitDone) {
                    TelemetryImplJni.get().nativeReportToLogUpload(message, extra, samplerate, is_bg);
                } else {
                    Log.d(TAG, "Warning:invoke reportToLogUpload without init");
                }
            }
        });
    }

    /**
     * The application context and the data directory suffix are set again on every call, including
     * repeated ones.
     */
    public static void ensureInitialized(Context context) {
        synchronized (sLoadLock) {
            ContextUtils.initApplicationContext(context);
            PathUtils.setPrivateDataDirectorySuffix(TelemetryImpl.LIBRARY_NAME, TelemetryImpl.LIBRARY_NAME);

            // Until init has finished, each call may post another init task; the extra ones return
            // at once because the flag is set by the time they run.
            if (!sInitThreadInitDone) {
                if (!sInitThread.isAlive()) {
                    sInitThread.start();
                }

                postToInitThread(new Runnable() {
                    @Override
                    public void run() {
                        ensureInitializedOnInitThread();
                    }
                });
            }

            if (!sLibraryLoaded) {
                // Loading runs on the caller's thread while holding sLoadLock, and the init task
                // posted above stays blocked until open() below. If loadLibrary throws,
                // sLibraryLoaded stays false and the condition stays closed, so the init thread
                // stays blocked and the tasks queued behind it do not run.
                System.loadLibrary(TelemetryImpl.LIBRARY_NAME);
                Log.i(TAG, "Telemetry native library loaded!");
                sLibraryLoaded = true;
                sWaitForLibLoad.open();
            }
        }
    }

    @SuppressWarnings({"ConditionVariableWhileLoop"})
    static void ensureInitializedOnInitThread() {
        // Returning early lets extra queued init tasks finish without blocking.
        if (sInitThreadInitDone) {
            return;
        }

        // Waits until the native library has been loaded by ensureInitialized.
        sWaitForLibLoad.block();

        // Set only after the library has loaded, so any task that sees true can call the native
        // methods.
        sInitThreadInitDone = true;
    }


    private static boolean onInitThread() {
        // Before the thread starts, getLooper returns null; on a caller thread that has no Looper,
        // myLooper is also null, so this returns true and the task runs inline, where the flag
        // check logs a warning.
        return sInitThread.getLooper() == Looper.myLooper();
    }

    /**
     * Once the thread has started, getLooper blocks until its Looper exists, so a call posted
     * right after start() is queued and not lost.
     */
    public static void postToInitThread(Runnable r) {
        if (onInitThread()) {
            r.run();
        } else {
            Looper looper = sInitThread.getLooper();
            if (looper == null) {
                Log.d(TAG, "Warning: init thread not started, call dropped");
                return;
            }
            // Tasks posted to the same Looper run in the order they were posted, which keeps the
            // init task ahead of the calls queued after it.
            new Handler(looper).post(r);
        }
    }

}
