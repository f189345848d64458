/*
 * Handles a dialog's negative button by forwarding the click to eventListener, then tracing risk
 * verification with code 17 through handler.porteCustomModule. Setting the companion field m__m
 * can redirect index 0 and skip both steps.
 */
package com.rentezo.ui.custom

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.ui.IPorteDialogEventListener
import java.util.concurrent.atomic.AtomicReference

class PorteCustomModuleInitClosure4x2(
    val handler: PorteCustomModuleInitClosure4,
    val eventListener: IPorteDialogEventListener,
    val traceType: AtomicReference<Int?>
) : () -> Unit {
    override fun invoke() {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, *ArrayHelper.EMPTY)
            return
        }
        eventListener.onNegativeButtonClick()
        // If traceType holds null here, !! throws, after the click was already forwarded.
        handler.porteCustomModule.traceRiskVerify(traceType.get()!!, 17)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
