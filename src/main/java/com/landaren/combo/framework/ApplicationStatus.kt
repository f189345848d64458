/*
 * Names app lifecycle stages, letting each constant carry the attached context or created
 * application.
 */
package com.landaren.combo.framework

import android.app.Application
import android.content.Context

enum class ApplicationStatus {

    UNKNOWN, ON_ATTACH_BASE_CONTEXT, ON_APP_CREATE, ON_APP_ENTER_FOREGROUND, ON_APP_ENTER_BACKGROUND;

    /**
     * Enum constants are singletons, so each constant keeps its own shared value, null until
     * assigned.
     */
    var attachedContextData: AttachedContext? = null

    var appCreated: AppCreated? = null

    data class AttachedContext(val context: Context)

    data class AppCreated(val app: Application)
}
