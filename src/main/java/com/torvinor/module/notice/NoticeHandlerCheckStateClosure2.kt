/*
 * A response callback for the notice check request. On success it broadcasts the two red-point
 * flags, clears needShowPopNotice, and then either announces the pop notice and caches the login
 * URL when alert is true, or fetches a URL and caches it. A failure takes the same fetch-and-cache
 * path.
 */
package com.torvinor.module.notice

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.entity.CheckEntity
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.framework.InvokeNotify

class NoticeHandlerCheckStateClosure2 constructor(private val handler: NoticeHandler) :
    ComboResponseCallback<CheckEntity>() {

    override fun onSuccess(response: CheckEntity?) {
        // If the response is null, the broadcast value is the string "null", because toString on a
        // null receiver returns "null".
        InvokeNotify.notify("notice_red_point", response?.remind.toString())
        InvokeNotify.notify(
            "notice_important_red_point",
            response?.importantRemind.toString()
        )
        handler.needShowPopNotice = false
        if (response?.alert == true) {
            InvokeNotify.notify("show_pop_notice", true.toString())
            handler.cacheLoginUrl()
        } else {
            handler.getUrl {
                handler.cache(it)
            }
        }
    }

    override fun onFailure(errCode: Int, t: Throwable) {
        ComboLog.d("请求失败: $errCode ${t.message}")
        handler.getUrl {
            handler.cache(it)
        }
    }
}
