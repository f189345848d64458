/*
 * Builds and shows the refusal-confirmation screen under the interface id "Common.Confirm".
 * showConfirmUI first registers a default implementation that launches ConfirmActivity. It then
 * fetches that event to attach a back-press listener and three elements: a notice, an exit button
 * and a re-read button. Only after these registrations does it call showUserInterface. Exit
 * commits the refusal through the given presenter and closes both this screen and the one named by
 * lastUIId. Re-read and back close only the confirmation and leave lastUIId open.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.ConfirmActivity
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.BaseInterfacePresenterWithOutSub
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

object ConfirmManager {
    /**
     * presenter, lastUIId and marketingCheckState are captured by the exit button's closure and
     * used only when it is pressed.
     */
    fun showConfirmUI(presenter: BasePresenter, lastUIId: String, marketingCheckState: Boolean? = null) {
        // Each call registers a fresh anonymous implementation under "Common.Confirm" before
        // getInterfaceEvent looks that id up below.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object :
            BaseActivityComboUIEvent<IUILifecycle>("Common.Confirm") {
            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                startActivity(
                    activity,
                    Intent(activity, ConfirmActivity::class.java).apply {
                        // NEW_TASK lets the start run from a non-activity context. CLEAR_TOP
                        // closes any activities above an existing ConfirmActivity in the task
                        // rather than stacking another copy on top.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                )
            }

            override fun getLifecyclePresenter(): IUILifecycle {
                // A bare presenter with no overrides, so this screen reports no accept or refuse
                // outcome of its own. That happens only in the exit button.
                return object : BaseInterfacePresenterWithOutSub(interfaceId) {}
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }) //自定义的Activity就叫ConfirmActiivty

        val interfaceEvent: AbstractComboUIEvent<out IUILifecycle> = ReplaceableUIManager.getInterfaceEvent("Common.Confirm")
        // Back press closes only the confirmation, the same as the re-read button.
        interfaceEvent.registerActivityLikeListener(object : DefaultActivityLikeListener() {
            override fun onBackPressed() {
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
            }
        })
        // All three elements are registered on this manager before the screen is shown at the end
        // of showConfirmUI.
        val elementsManager: IElementsManager = interfaceEvent.elementsManager()
        registerNotice(elementsManager)
        registerExitButton(elementsManager, presenter, lastUIId, marketingCheckState)
        registerRereadButton(elementsManager)
        ReplaceableUIManager.showUserInterface("Common.Confirm")
    }

    private fun registerNotice(elementsManager: IElementsManager) {
        // The notice text comes from UPTools under the key user_agreement_refuse_tips, and its
        // click action does nothing.
        elementsManager.registerElement(ComboElementFactory.baseElement(
            "Common.Confirm.Notice",
            { _: JSONObject, _: INormalCallback? -> },
            UPTools.getString("user_agreement_refuse_tips"),
            true, null
        ))
    }

    private fun registerExitButton(elementsManager: IElementsManager, presenter: BasePresenter, lastUIId: String, marketingCheckState: Boolean?) {
        // Exit calls presenter.refuse before closing anything. Since refuse sets isFinished, the
        // base refuseAndDestroy will not report a second refusal when that presenter is destroyed.
        elementsManager.registerElement(ComboElementFactory.baseElement(
            "Common.Confirm.LeftButton",
            { _: JSONObject, _: INormalCallback? ->
                presenter.refuse(marketingCheckState)
                ReplaceableUIManager.closeUserInterface("Common.Confirm")
                // Closes the screen that opened this confirmation as well, so exiting leaves
                // neither screen showing.
                ReplaceableUIManager.closeUserInterface(lastUIId)
            }, UPTools.getString("exit"), true, null
        ))
    }

    private fun registerRereadButton(elementsManager: IElementsManager) {
        elementsManager.registerElement(ComboElementFactory.baseElement(
            "Common.Confirm.RightButton",
            { _: JSONObject, _: INormalCallback? -> ReplaceableUIManager.closeUserInterface("Common.Confirm") },
            UPTools.getString("re_read"),
            true, null
        ))
    }
}
