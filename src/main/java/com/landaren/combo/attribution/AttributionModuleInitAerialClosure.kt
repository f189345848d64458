/*
 * Runnable that runs the attribution module's real initialization with the held context.
 */
package com.landaren.combo.attribution

import android.content.Context

class AttributionModuleInitAerialClosure(private val context: Context) : Runnable {
    override fun run() {
        AttributionModule.realInit(context)
    }
}
