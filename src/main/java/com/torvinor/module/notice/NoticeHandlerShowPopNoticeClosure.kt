/*
 * Stores each URL it receives, null included, in the shared AtomicReference, replacing the
 * previous value.
 */
package com.torvinor.module.notice

import java.util.concurrent.atomic.AtomicReference

class NoticeHandlerShowPopNoticeClosure(private val dialogUrl: AtomicReference<String?>) : (String?) -> Unit {
    override fun invoke(it: String?) {
        dialogUrl.set(it)
    }
}
