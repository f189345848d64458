package com.landaren.combo.support

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.Toast
import com.torvinor.openapi.ComboApplication

/**
 * Short messages to the player, shown on the main thread.
 */
object ToastUtils {

    // A message shown with a time limit is not shown again within this many milliseconds.
    private const val TIME_LIMIT = 2000L

    private val handler = Handler(Looper.getMainLooper())
    private var lastText: String? = null
    private var lastTime = 0L

    fun show(text: String?) {
        if (text.isNullOrEmpty()) {
            return
        }
        handler.post {
            Toast.makeText(ComboApplication.getContext(), text, Toast.LENGTH_SHORT).show()
        }
    }

    fun showWithTimeLimit(text: String?) {
        val now = SystemClock.elapsedRealtime()
        if (text == lastText && now - lastTime < TIME_LIMIT) {
            return
        }
        lastText = text
        lastTime = now
        show(text)
    }
}
