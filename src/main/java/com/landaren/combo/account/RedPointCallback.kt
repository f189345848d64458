/*
 * Receives the red-point list: on success the entity, which may be null, is converted to a JSON
 * string and broadcast as the info_red_point notification, while a failure is only logged as a
 * warning.
 */
package com.landaren.combo.account

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.PlatformApiServer
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.InvokeNotify
import com.landaren.combo.utils.JSONHelper

class RedPointCallback : ComboResponseCallback<PlatformApiServer.RedPointListEntity>() {

    override fun onSuccess(response: PlatformApiServer.RedPointListEntity?) {
        InvokeNotify.notify("info_red_point", JSONHelper.toJSONString(response))
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        ComboLog.w("get red point list failed! code: $errCode msg: " + t.message)
    }
}
