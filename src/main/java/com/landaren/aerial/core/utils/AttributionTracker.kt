/*
 * Holds a settable callback receiving tracker events with optional extra data, plus an init start
 * timestamp.
 */
package com.landaren.aerial.core.utils

import com.landaren.aerial.core.bean.MDKTrackerEvent

/**
 * attribution tracker
 */
object AttributionTracker{
    var attributionTracker : ((event: MDKTrackerEvent,extData: Map<String, String>?)->Unit)? = null
    var attributionInitStartTime: Long = 0L
}
