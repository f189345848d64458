/*
 * Receiver of tracked events. EventTracker calls report on the main thread with the event and its
 * detail text, which may be empty.
 */
package com.landaren.hotfix.runtime.event;

public interface IReport {
    void report(ElektoEvent event, String detail);
}
