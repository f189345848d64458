/*
 * Routes startup reports to the same environment host and "apm/dataUpload" path as ApmServiceInfo
 * under the APM application. It differs only in using the new startup event id and name.
 */
package com.landaren.astrolabe.core.event

class NewStartUpServiceInfo : IServiceInfo {
    override fun getUrl(): String {
        return IServiceInfo.switchEnv() + "apm/dataUpload"
    }

    override fun getApplicationId(): Int {
        return IServiceInfo.APM_APPLICATION_ID
    }

    override fun getApplicationName(): String {
        return IServiceInfo.APM_APPLICATION_NAME
    }

    override fun getEventId(): Int {
        return IServiceInfo.NEW_STARTUP_EVENT_ID
    }

    override fun getEventName(): String {
        return IServiceInfo.NEW_STARTUP_EVENT_NAME
    }
}
