/*
 * Builds and shows the platform's shared alert, confirm, native alert and toast screens through
 * ReplaceableUIManager, keyed by string interface ids such as "Common.Alert". A public show method
 * may first register an event for its id. A shared helper then fetches the event for that id,
 * attaches a listener wrapping the caller's action, and registers one element each for the notice,
 * buttons and checkbox with their text and boolean flag. Finally it asks ReplaceableUIManager to
 * show the id. The default alert and confirm events open AlertActivity or ConfirmActivity from the
 * current activity, while toast and loading-toast events are registered once through
 * registerCommonUIEvents.
 */
package com.torvinor.module.platform

import android.app.Activity
import android.content.Intent
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.AlertActivity
import com.landaren.combo.ConfirmActivity
import com.landaren.combo.interf.INormalCallback
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultElementsManager
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import org.json.JSONObject

object CommonUIManager {

    /**
     * 初始化注册基本UI事件
     */
    fun registerCommonUIEvents() {
        // Only the toast and loading-toast events are registered here; alert and confirm events
        // are registered by the show methods on each call instead.
        registerToastUIEvent()
        registerLoadingToastUIEvent()
    }

    fun showDefaultAlert(notice: String, confirmBtnText: String) {
        // Shortcut with a close button and a stock CommonUIManagerShowDefaultAlertAlertAction as
        // handler, so the caller supplies no click handling.
        showDefaultAlert(notice, confirmBtnText, true, CommonUIManagerShowDefaultAlertAlertAction())
    }

    fun showDefaultAlert(
        notice: String,
        confirmBtnText: String,
        hasCloseBtn: Boolean,
        action: IAlertAction
    ) {
        // Registered on every call and before showAlertUI, which fetches the event by the same
        // "Common.Alert" id; showCoverAlert registers a different event under that id.
        registerDefaultAlertEvent()
        showAlertUI(notice, confirmBtnText, hasCloseBtn, action)
    }

    fun showCoverAlert(
        notice: String,
        confirmBtnText: String,
        hasCloseBtn: Boolean,
        action: IAlertAction
    ) {
        // Same flow as showDefaultAlert, but the event registered under "Common.Alert" is
        // CommonUIManagerShowCoverAlertUiEvent instead of the AlertActivity-based one.
        val defaultUIEvent = CommonUIManagerShowCoverAlertUiEvent("Common.Alert")
        ReplaceableUIManager.registerDefaultInterfaceImpl(defaultUIEvent)
        showAlertUI(notice, confirmBtnText, hasCloseBtn, action)
    }

    fun showDefaultAlterWithCheckbox(
        notice: String,
        confirmBtnText: String,
        checkboxText: String,
        hasCloseBtn: Boolean,
        alterAction: IAlertAction
    ) {
        // hasCheckBox is forced to true and no ICheckBoxAction is passed, so the checkbox closure
        // is built with a null action.
        registerDefaultAlertEvent()
        showAlertWithCheckBoxUI(
            notice,
            confirmBtnText,
            checkboxText,
            hasCloseBtn,
            true,
            alterAction
        )
    }

    fun showDefaultConfirm(
        notice: String,
        leftBtnText: String,
        rightBtnText: String,
        action: IConfirmAction
    ) {
        registerDefaultConfirmEvent()
        showConfirmUI(notice, leftBtnText, rightBtnText, action)
    }

    fun showCoverConfirm(
        notice: String,
        leftBtnText: String,
        rightBtnText: String,
        action: IConfirmAction
    ) {
        // Same flow as showDefaultConfirm, but registers CommonUIManagerShowCoverConfirmUiEvent
        // under "Common.Confirm".
        val defaultUIEvent = CommonUIManagerShowCoverConfirmUiEvent("Common.Confirm")
        ReplaceableUIManager.registerDefaultInterfaceImpl(defaultUIEvent)
        showConfirmUI(notice, leftBtnText, rightBtnText, action)
    }

    /**
     * 展示通用弹窗
     */
    fun showAlertUI(
        notice: String,
        confirmBtnText: String,
        hasCloseBtn: Boolean,
        action: IAlertAction
    ) {
        // Registers no event itself, so a "Common.Alert" event must already be registered. It
        // routes through the checkbox variant with empty checkbox text and hasCheckBox false, so
        // the checkbox element is still registered, only with its flag off.
        showAlertWithCheckBoxUI(
            notice,
            confirmBtnText,
            "",
            hasCloseBtn,
            false,
            action
        )
    }

    /**
     * 展示可带复选框的通用弹窗
     */
    private fun showAlertWithCheckBoxUI(
        notice: String,
        confirmBtnText: String,
        checkboxText: String,
        hasCloseBtn: Boolean,
        hasCheckBox: Boolean,
        action: IAlertAction?,
        checkBoxAction: ICheckBoxAction? = null
    ) {
        // The caller's action, possibly null, is wrapped once, and the same wrapper is shared by
        // the listener and both button elements, so all three report to one handler.
        val alertAction = CommonUIManagerShowAlertWithCheckBoxUIActionClosure(action)
        // Returns whatever event is registered for "Common.Alert" at this moment, which is why
        // every caller registers its default or cover event before reaching here.
        val uiEvent = ReplaceableUIManager.getInterfaceEvent("Common.Alert")
        uiEvent.registerActivityLikeListener(CommonUIManagerShowAlertWithCheckBoxUIClosure(alertAction))

        // 注册通知元素
        ComboElementFactory.baseElement(
            "Common.Alert.Notice",
            CommonUIManagerShowAlertWithCheckBoxUINoticeElementClosure,
            notice,
            true,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 注册关闭按钮元素
        ComboElementFactory.baseElement(
            "Common.Alert.CloseButton",
            CommonUIManagerShowAlertWithCheckBoxUICloseBtnElementClosure(alertAction),
            PlatformTools.getString("combo_platform_cancel"),
            hasCloseBtn,
            null
        ).apply {
            // The close-button text is always the localized "combo_platform_cancel" string rather
            // than caller text; hasCloseBtn becomes the element's flag.
            uiEvent.elementsManager().registerElement(this)
        }

        // 注册确定按钮元素
        ComboElementFactory.baseElement(
            "Common.Alert.ConfirmButton",
            CommonUIManagerShowAlertWithCheckBoxUIConfirmBtnElementClosure(alertAction),
            confirmBtnText,
            true,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 注册同意复选框
        ComboElementFactory.baseElement(
            "Common.Alert.CheckBox",
            CommonUIManagerShowAlertWithCheckBoxUICheckboxClosure(uiEvent, checkBoxAction),
            checkboxText,
            hasCheckBox,
            null
        ).apply {
            // The checkbox closure receives the event itself plus checkBoxAction, which stays null
            // here because neither caller of this private method passes one.
            uiEvent.elementsManager().registerElement(this)
        }

        // 展示弹窗
        ReplaceableUIManager.showUserInterface("Common.Alert")
    }

    fun showDefaultNativeAlert(
        notice: String,
        confirmBtnText: String
    ) {
        // Registers the native event on each call, then shows it with a stock
        // CommonUIManagerShowDefaultNativeAlert handler and the default visible close button.
        val defaultUIEvent = CommonUIManagerShowDefaultNativeAlertUiEvent("Common.AlertNative")
        ReplaceableUIManager.registerDefaultInterfaceImpl(defaultUIEvent)
        showNativeAlert(notice, confirmBtnText, alterAction = CommonUIManagerShowDefaultNativeAlert())
    }

    /**
     * Mirrors showAlertWithCheckBoxUI under "Common.AlertNative" ids, but requires a non-null
     * action, defaults to no checkbox and a visible close button, and gives the close button empty
     * text.
     */
    fun showNativeAlert(
        notice: String,
        confirmBtnText: String,
        checkboxText: String = "",
        hasCheckBox: Boolean = false,
        hasCloseBtn: Boolean = true,
        alterAction: IAlertAction,
        checkBoxAction: ICheckBoxAction? = null
    ) {

        // Registers no event itself, so this depends on a "Common.AlertNative" event already
        // registered, as showDefaultNativeAlert does.
        val uiEvent = ReplaceableUIManager.getInterfaceEvent("Common.AlertNative")
        uiEvent.registerActivityLikeListener(CommonUIManagerShowNativeAlert(alterAction))

        // 注册通知元素
        ComboElementFactory.baseElement(
            "Common.AlertNative.Notice",
            CommonUIManagerShowNativeAlertNoticeElement,
            notice,
            true,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 注册关闭按钮元素
        ComboElementFactory.baseElement(
            "Common.AlertNative.CloseButton",
            CommonUIManagerShowNativeAlertCloseBtnElement(alterAction),
            "",
            hasCloseBtn,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 注册确定按钮元素
        ComboElementFactory.baseElement(
            "Common.AlertNative.ConfirmButton",
            CommonUIManagerShowNativeAlertConfirmBtnElement(alterAction),
            confirmBtnText,
            true,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 注册同意复选框
        ComboElementFactory.baseElement(
            "Common.AlertNative.CheckBox",
            CommonUIManagerShowNativeAlertCheckbox(uiEvent, checkBoxAction),
            checkboxText,
            hasCheckBox,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 展示弹窗
        ReplaceableUIManager.showUserInterface("Common.AlertNative")
    }

    /**
     * 展示通用确认弹窗
     */
    fun showConfirmUI(
        notice: String,
        leftBtnText: String,
        rightBtnText: String,
        action: IConfirmAction
    ) {
        // Unlike the alert path, the caller's action is passed to the closures directly without a
        // wrapper. Both buttons are always flagged true, and a "Common.Confirm" event must already
        // be registered.
        val uiEvent = ReplaceableUIManager.getInterfaceEvent("Common.Confirm")
        uiEvent.registerActivityLikeListener(CommonUIManagerShowConfirmUIClosure(action))

        // 注册通知元素
        ComboElementFactory.baseElement(
            "Common.Confirm.Notice",
            CommonUIManagerShowConfirmUINoticeElementClosure,
            notice,
            true,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 注册左按钮元素
        ComboElementFactory.baseElement(
            "Common.Confirm.LeftButton",
            CommonUIManagerShowConfirmUILeftBtnElementClosure(action),
            leftBtnText,
            true,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 注册右按钮元素
        ComboElementFactory.baseElement(
            "Common.Confirm.RightButton",
            CommonUIManagerShowConfirmUIRightBtnElementClosure(action),
            rightBtnText,
            true,
            null
        ).apply {
            uiEvent.elementsManager().registerElement(this)
        }

        // 展示界面
        ReplaceableUIManager.showUserInterface("Common.Confirm")
    }



    /**
     * 注册通用确认界面UI事件
     */
    private fun registerDefaultConfirmEvent() {
        // Activity-backed event for "Common.Confirm"; getLifecyclePresenter builds a new
        // CommonPresenter bound to this event's interfaceId each time it is called.
        val defaultUIEvent: BaseActivityComboUIEvent<CommonPresenter> = object :
            BaseActivityComboUIEvent<CommonPresenter>("Common.Confirm") {
            override fun getLifecyclePresenter(): CommonPresenter {
                return CommonPresenter(interfaceId)
            }


            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                // With no current activity, show returns without starting anything or reporting an
                // error, so the confirm screen simply does not appear.
                activity ?: return
                val intent = Intent(activity, ConfirmActivity::class.java)
                // 在新任务中启动，若已存在则清除其上层的 Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                startActivity(activity, intent)
            }

            // Closing means finishing the given activity, whichever one the framework hands in.
            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }

        ReplaceableUIManager.registerDefaultInterfaceImpl(defaultUIEvent)
    }

    private fun registerDefaultAlertEvent() {
        // Same structure as the confirm event, but show starts AlertActivity for the
        // "Common.Alert" id.
        val defaultUIEvent: BaseActivityComboUIEvent<CommonPresenter> = object :
            BaseActivityComboUIEvent<CommonPresenter>("Common.Alert") {

            override fun getLifecyclePresenter(): CommonPresenter {
                return CommonPresenter(interfaceId)
            }


            override fun show() {
                val activity = ComboApplication.getCurrentActivity()
                // As with the confirm event, a missing current activity makes show return
                // silently.
                activity ?: return
                val intent = Intent(activity, AlertActivity::class.java)
                // 在新任务中启动，若已存在则清除其上层的 Activity
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)

                startActivity(activity, intent)
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        }

        ReplaceableUIManager.registerDefaultInterfaceImpl(defaultUIEvent)
    }

    private fun registerToastUIEvent() {
        // The toast event gets its own DefaultElementsManager keyed by the same id and, unlike the
        // loading toast, no activity-like listener.
        val uiEvent = CommonUIManagerRegisterToastUIEventUiEventClosure("Common.Toast", DefaultElementsManager("Common.Toast"))
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
    }

    private fun registerLoadingToastUIEvent() {
        val uiEvent = CommonUIManagerRegisterLoadingToastUIEventUiEventClosure("Common.LoadingToast", DefaultElementsManager("Common.LoadingToast"))
        ReplaceableUIManager.registerDefaultInterfaceImpl(uiEvent)
        // The event is fetched back by id right after registering so a listener can be attached;
        // this relies on the lookup resolving to the event just registered.
        ReplaceableUIManager.getInterfaceEvent("Common.LoadingToast")
            .registerActivityLikeListener(CommonUIManagerRegisterLoadingToastUIEventClosure())
    }


    /**
     * 弹窗交互事件
     */
    interface IAlertAction {
        /**
         * Handler for alert interactions; data and callback are nullable, so implementations must
         * cope with either being absent.
         */
        fun onCloseButtonClick(data: JSONObject?, callback: INormalCallback?)

        fun onConfirmButtonClick(data: JSONObject?, callback: INormalCallback?)

        /**
         * Takes no data or callback, unlike the button handlers.
         */
        fun onBackPressed()
    }

    /**
     * 复选框点击回调
     */
    interface ICheckBoxAction {
        /**
         * Receives the new checkbox state; among the shown methods only showNativeAlert lets a
         * caller supply this action.
         */
        fun checkBoxStatueChange(selected: Boolean)
    }

    /**
     * 确定弹窗交互事件
     */
    interface IConfirmAction {
        /**
         * showConfirmUI wires the left and right buttons through separate closures, each built
         * from the same IConfirmAction.
         */
        fun onLeftButtonClick(data: JSONObject?, callback: INormalCallback?)

        fun onRightButtonClick(data: JSONObject?, callback: INormalCallback?)

        /**
         * Takes no data or callback, like IAlertAction.onBackPressed.
         */
        fun onBackPressed()
    }


}
