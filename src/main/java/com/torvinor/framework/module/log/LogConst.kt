/*
 * Keys for the log module's dispatch name, upload function, level field and config entry.
 */
package com.torvinor.framework.module.log

object LogConst {
    const val MODULE_NAME = "LogModule"
    const val DISPATCH_NAME = "h5log"
    const val FUNC_UPLOAD = "upload"

    const val LOG_LEVEL = "log_level"

    const val BOX_H5LOG_CONFIG = "h5log_config"
}
