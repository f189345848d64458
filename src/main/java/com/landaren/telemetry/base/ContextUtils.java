package com.landaren.telemetry.base;

import android.content.Context;

/**
 * Holds the application context that the telemetry library was started with.
 */
public class ContextUtils {
    private static Context sApplicationContext;

    /**
     * Keeps the application context of the given context; later calls replace it.
     */
    public static void initApplicationContext(Context appContext) {
        sApplicationContext = appContext.getApplicationContext() != null
                ? appContext.getApplicationContext() : appContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
