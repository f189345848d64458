/*
 * Handles a dialog's positive button by forwarding the click to eventListener, then tracing risk
 * verification with code 16 through handler.porteCustomModule. Setting the companion field m__m
 * can redirect index 0 and skip both steps.
 */
package com.rentezo.ui.custom

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import com.landaren.platform.account.sdk.ui.IPorteDialogEventListener
import java.util.concurrent.atomic.AtomicReference

class PorteCustomModuleInitClosure4x3(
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
        eventListener.onPositiveButtonClick()
        // If traceType holds null here, !! throws, after the click was already forwarded.
        handler.porteCustomModule.traceRiskVerify(traceType.get()!!, 16)
    }

    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
