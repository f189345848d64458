/*
 * Names the sound files open_win, close_win, switch_task and switch_type, all in mp3 format.
 */
package com.torvinor.support.localhttp

object LocalHttpConst {
    object FileName {
        const val OPEN_WIN = "open_win.mp3"
        const val CLOSE_WIN = "close_win.mp3"
        const val SWITCH_TASK = "switch_task.mp3"
        const val SWITCH_TYPE = "switch_type.mp3"
    }
}
