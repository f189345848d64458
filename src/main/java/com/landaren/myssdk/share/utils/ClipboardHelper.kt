/*
 * Stores and reads plain text on the system clipboard, keeping existing clipboard text as an extra
 * item when new text is written.
 */
package com.landaren.myssdk.share.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log

object ClipboardHelper {

    private fun getClipboard(context: Context): ClipboardManager {
        return context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    fun saveToClipboard(context: Context, content: String) {
        val data = ClipData.newPlainText("myssdk-share", content)
        // 增量 防止被覆盖
        if (getFromClipboard(context).isNotBlank()) {
            getClipboard(context).primaryClip?.getItemAt(0)?.let {
                data.addItem(it)
            }
        }
        getClipboard(context).setPrimaryClip(data)
        Log.d("ClipboardHelper", "saveToClipboard suc")
    }

    fun getFromClipboard(context: Context): String {
        val cd = getClipboard(context)
        // Gives an empty string when there is no clip or the first item has no text.
        val item = cd.primaryClip?.getItemAt(0)
        return item?.text?.toString() ?: ""
    }
}
