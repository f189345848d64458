/*
 * Integer constants that summarise the application's activity states, with UNKNOWN as 0; SOURCE
 * retention means the annotation exists only at compile time.
 */
package com.landaren.telemetry.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Reflection of the application state.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ApplicationState {
    int UNKNOWN = 0;
    int HAS_RUNNING_ACTIVITIES = 1;
    int HAS_PAUSED_ACTIVITIES = 2;
    int HAS_STOPPED_ACTIVITIES = 3;
    int HAS_DESTROYED_ACTIVITIES = 4;
}
