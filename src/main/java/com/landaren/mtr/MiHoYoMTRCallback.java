/*
 * Receives the result strings of the background tasks started by MiHoYoMTRManager, with each
 * result tagged by its task ID.
 */
package com.landaren.mtr;

public interface MiHoYoMTRCallback {
    void MTRCallback(int nTaskID, String strMTRResult);
    void UrlUsageCallback(int nTaskID, String strUrlUsageResult);
}
