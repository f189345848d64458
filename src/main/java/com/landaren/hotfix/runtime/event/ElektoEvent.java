/*
 * Event kinds with fixed numeric codes 0 to 7. EventTracker uses the code as the message's what
 * value, and code 3 (PATCH_APPLY) selects deduplicated reporting.
 */
package com.landaren.hotfix.runtime.event;

public enum ElektoEvent {
    PATCH_INFO(0), PATCH_DOWNLOAD(1), PATCH_INSTALL(2), PATCH_APPLY(3), PATCH_UNINSTALL(4),
    PATCH_USE_CACHE(5), PATCH_CACHE_INSTALL(6), PATCH_DEGRADE_UNINSTALL(7);

    public int code;

    ElektoEvent(int code) {
        this.code = code;
    }
}
