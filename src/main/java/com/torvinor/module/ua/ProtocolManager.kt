/*
 * Builds and shows the agreement consent screen registered under the key "Combo.Protocol".
 * showAgreement creates a ProtocolPresenter for the uid and registers an activity-backed default
 * UI for that key. It then attaches back-press and destroy handling, registers the title, notice,
 * four hyperlinks and two buttons on the key's element manager, and finally asks
 * ReplaceableUIManager to show it. Link and button callbacks all call into the one presenter. The
 * same literal key is repeated in every step and in ConfirmManager calls, so any change must be
 * made everywhere at once.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.DefaultActivityLikeListener
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager

/**
 * 协议UI的管理类
 */
object ProtocolManager {

    /**
     * @param uid UID
     * @param token token
     * @param isUserAgreementUpdated 协议是否更新，优先显示协议更新提示
     */
    fun showAgreement(uid: String?, token: String?, isUserAgreementUpdated: Boolean) {
        // A new presenter is made on each call and captured by every listener and element below,
        // so all callbacks of one showing act on this same instance.
        val presenter = ProtocolPresenter("Combo.Protocol", uid)
        // Done before the interface event is fetched and before showUserInterface, so a default
        // implementation exists for the key; its show() is what launches ProtocolActivity.
        registerDefaultProtocol(presenter)
        val interfaceEvent = ReplaceableUIManager.getInterfaceEvent("Combo.Protocol")
        interfaceEvent.registerActivityLikeListener(object : DefaultActivityLikeListener() {

            /**
             * 返回键弹出拒绝确认界面
             */
            override fun onBackPressed() {
                // Back does not close the screen directly; it opens the same refusal confirmation
                // as the refuse button, passing this presenter and key.
                ConfirmManager.showConfirmUI(presenter, "Combo.Protocol")
            }

            override fun onDestroyed() {
                // Ties the presenter's cleanup to the destruction of the UI, so it runs however
                // the screen goes away.
                presenter.onDestroy()
            }
        })
        val elementsManager = interfaceEvent.elementsManager()
        // Every element is registered before the showUserInterface call on the last line, so the
        // screen has its texts and handlers in place when shown.
        registerTitle(elementsManager, isUserAgreementUpdated)
        registerNotice(elementsManager)
        registerUserAgreementHyperlink(elementsManager, presenter)
        registerUserPrivacyHyperlink(elementsManager, presenter)
        registerMinorsHyperlink(elementsManager, presenter)
        registerThirdSDKHyperlink(elementsManager, presenter)
        registerAcceptButton(uid, token, elementsManager, presenter)
        registerRefuseButton(elementsManager, presenter)
        ReplaceableUIManager.showUserInterface("Combo.Protocol")
    }

    /**
     * 注册默认的协议界面实现
     */
    private fun registerDefaultProtocol(presenter: BasePresenter) {
        // The anonymous implementation closes over the presenter from showAgreement, which is the
        // lifecycle it reports.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : BaseActivityComboUIEvent<IUILifecycle>("Combo.Protocol") {

            /**
             * 显示协议UI
             */
            override fun show() {
                // If there is no current activity, nothing is launched and show() returns without
                // error.
                val currentActivity = ComboApplication.getCurrentActivity()
                if (currentActivity != null) {
                    startActivity(currentActivity, Intent(currentActivity, ProtocolActivity::class.java).apply {
                        // CLEAR_TOP removes activities above an existing ProtocolActivity in its
                        // task, and NEW_TASK lets the launch work from the activity's context
                        // regardless of task.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    })
                }
            }

            override fun getLifecyclePresenter(): IUILifecycle = presenter

            /**
             * 关闭协议界面
             */
            override fun closeActivity(activity: Activity) = activity.finish()
        })
    }

    /**
     * 注册页面标题元素
     */
    private fun registerTitle(
        elementsManager: IElementsManager,
        isUserAgreementUpdated: Boolean
    ) {
        // Title and notice get a no-op click handler; only their text matters. A true
        // isUserAgreementUpdated selects the "user_agreement_update_title" string instead of
        // "user_agreement_title".
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.Protocol.Title",
                { _, _ -> },
                UPTools.getString(if (isUserAgreementUpdated) "user_agreement_update_title" else "user_agreement_title"),
                true,
                null
            )
        )
    }

    /**
     * 注册通知元素
     */
    private fun registerNotice(elementsManager: IElementsManager) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.Protocol.Notice",
                { _, _ -> },
                UPTools.getString("user_agreement_notice_content_with_third_privacy"),
                true,
                null
            )
        )
    }

    /**
     * 注册用户协议超链接
     */
    private fun registerUserAgreementHyperlink(
        elementsManager: IElementsManager,
        presenter: ProtocolPresenter
    ) {
        // Each hyperlink element pairs a string resource with the presenter call that opens the
        // matching document; the element id tells the UI which link it is.
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.Protocol.UserAgreementHyperLink",
                { _, _ -> presenter.showUserAgreement() },
                UPTools.getString("user_agreement_notice_ua"),
                true,
                null
            )
        )
    }

    /**
     * 注册隐私政策超链接
     */
    private fun registerUserPrivacyHyperlink(
        elementsManager: IElementsManager,
        presenter: ProtocolPresenter
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.Protocol.UserPrivacyHyperLink",
                { _, _ -> presenter.showUserPrivacy() },
                UPTools.getString("user_agreement_notice_privacy"),
                true,
                null
            )
        )
    }

    /**
     * 注册未成年人协议超链接
     */
    private fun registerMinorsHyperlink(
        elementsManager: IElementsManager,
        presenter: ProtocolPresenter
    ) {
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.Protocol.MinorsHyperLink",
                { _, _ -> presenter.showMinorAgreement() },
                UPTools.getString("user_agreement_notice_minors"),
                true,
                null
            )
        )
    }

    /**
     * 注册第三方平台隐私政策超链接
     */
    private fun registerThirdSDKHyperlink(
        elementsManager: IElementsManager,
        presenter: ProtocolPresenter
    ) {
        // The notice text registered above is the variant naming third-party privacy, which is why
        // this fourth link exists alongside it.
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.Protocol.ThirdPrivacyHyperLink",
                { _, _ -> presenter.showThirdPrivacy() },
                UPTools.getString("user_agreement_notice_third_privacy"),
                true,
                null
            )
        )
    }

    /**
     * 注册接受按钮
     */
    private fun registerAcceptButton(
        uid: String?,
        token: String?,
        elementsManager: IElementsManager,
        presenter: BasePresenter
    ) {
        // Accept is the only path here that passes uid and token on to the presenter.
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.Protocol.AcceptButton",
                { _, _ ->
                    presenter.accept(uid, token)
                    // Closing happens only after accept returns, so the presenter handles the
                    // acceptance first; if accept throws, the interface stays open.
                    ReplaceableUIManager.closeUserInterface("Combo.Protocol")
                },
                UPTools.getString("accept"),
                true,
                null
            )
        )
    }

    /**
     * 注册拒绝按钮
     */
    private fun registerRefuseButton(
        elementsManager: IElementsManager,
        presenter: BasePresenter
    ) {
        // Refuse does not reject at once; it shows a confirmation UI, leaving the final outcome to
        // ConfirmManager and the presenter.
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.Protocol.RefuseButton",
                { _, _ ->
                    ConfirmManager.showConfirmUI(presenter, "Combo.Protocol")
                },
                UPTools.getString("refuse"),
                true,
                null
            )
        )
    }
}
