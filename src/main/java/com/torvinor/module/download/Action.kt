/*
 * Five named actions, plus a companion RuntimeDirector field that no code in this enum reads.
 */
package com.torvinor.module.download

import com.landaren.hotfix.runtime.patch.RuntimeDirector

enum class Action {
    START_LIVE,
    STOP_LIVE,
    UPDATE_PROGRESS,
    FINISH,
    WAKE;

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
