/*
 * Holds string constants used as keys when data is parsed and passed, grouped in the nested Common
 * object. Being const vals, they are inlined at each use site, so changing a value requires
 * recompiling every caller.
 */
package com.landaren.combo.framework

import androidx.annotation.Keep

/**
 * 数据解析和传递的key。
 */
@Keep
object ParamKeys {

    @Keep
    object Common {

        const val APP_ID = "app_id"
        const val CLIENT_TYPE = "client_type"
        const val CHANNEL_ID = "channel_id"
        const val MSG = "msg"
        const val DATA = "data"
        const val FUNC_NAME = "funcName"
        const val RET = "ret"
        const val GUEST = "guest"
        const val TOKEN = "token"
        const val UID = "uid"
        const val COUNTRY_CODE = "country_code"
        const val LANGUAGE = "language"
        const val ENV = "env"
        const val GAME_BIZ = "game_biz"

    }

}
