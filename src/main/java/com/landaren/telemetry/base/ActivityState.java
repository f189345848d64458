/*
 * Integer constants for the activity lifecycle states, 1 through 6; SOURCE retention keeps this
 * annotation out of compiled classes.
 */
package com.landaren.telemetry.base;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Activity state definitions
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ActivityState {
    int CREATED = 1;
    int STARTED = 2;
    int RESUMED = 3;
    int PAUSED = 4;
    int STOPPED = 5;
    int DESTROYED = 6;
}
