/*
 * Holds one A/B test record whose fields are all nullable, so any of them may be null when read.
 */
package com.torvinor.framework.experimental.entities

import com.landaren.hotfix.runtime.patch.RuntimeDirector

data class ABTestEntity(
    val code: String?,
    val type: Int?,
    val configId: String?,
    val period_id: String?,
    val version: String?,
    val configs: Any?
) {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
