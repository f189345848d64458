/*
 * Finishes the closure's host activity unless that activity is already finishing.
 */
package com.rentezo.ui.custom

class PorteWebActivityOnCreateOnCloseClosure3x1(private val closure: PorteWebActivityOnCreateClosure3) : (()-> Unit) {
    override fun invoke() {
        if (!closure.activity.sdkActivity.isFinishing) {
            closure.activity.sdkActivity.finish()
        }
    }
}
