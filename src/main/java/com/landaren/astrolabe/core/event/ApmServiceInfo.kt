/*
 * Routes general APM reports to the environment host from IServiceInfo.switchEnv plus
 * "apm/dataUpload", tagged with the APM application id and name and the APM event id and name.
 */
package com.landaren.astrolabe.core.event

class ApmServiceInfo : IServiceInfo {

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
        return IServiceInfo.APM_EVENT_ID
    }

    override fun getEventName(): String {
        return IServiceInfo.APM_EVENT_NAME
    }
}
