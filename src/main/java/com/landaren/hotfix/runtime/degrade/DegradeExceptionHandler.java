/*
 * Default uncaught-exception handler installed by Elekto.init. It logs every frame of the
 * throwable and of each cause in its chain, and degrades the installed patch when a frame's method
 * is named invocationDispatch. It then hands the crash to whichever handler was the default
 * before.
 */
package com.landaren.hotfix.runtime.degrade;

import com.landaren.hotfix.runtime.Elekto;
import com.landaren.hotfix.runtime.helper.Logger;

public class DegradeExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mOrigin;

    public DegradeExceptionHandler(Thread.UncaughtExceptionHandler origin) {
        mOrigin = origin;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.e("uncaughtException");
        e.printStackTrace();
        Throwable traceThrowable = e;
        // The loop walks the cause chain, so a match wrapped inside another exception is still
        // found.
        while (traceThrowable != null) {
            StackTraceElement[] stack = traceThrowable.getStackTrace();
            for (StackTraceElement element : stack) {
                Logger.e(element.toString());
                // The degrade call runs once per matching frame, so a trace with two such frames
                // degrades twice.
                if (element.getMethodName().equals("invocationDispatch")) {
                    Logger.e("Caught error in elekto hotfix. Degrade uninstall current patch.");
                    Elekto.instance().degradeInstalledPatch();
                }
            }
            traceThrowable = traceThrowable.getCause();
        }
        // This is null when no default handler existed before init.
        if (mOrigin != null) {
            mOrigin.uncaughtException(t, e);
        }
    }
}
