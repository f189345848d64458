/*
 * Builds and shows a consent screen for the user agreement, the privacy notice and an optional
 * marketing agreement, all under the interface id "Combo.OverseaProtocol" in ReplaceableUIManager.
 * showAgreement resets the shared marketing flag and creates a presenter. It registers default
 * implementations for a toast and for the protocol screen, which launches OverseaProtocolActivity,
 * and then registers each screen element by id on that interface's elements manager before asking
 * for the screen to be shown. The title, the notice and whether the marketing elements appear
 * depend on isFirstShow, isUserAgreementUpdated and the entity's reason and userStatus. The accept
 * button reads isMarketingAgreementBoxChecked only when it is pressed, so that flag is state
 * shared with the code that handles the checkbox.
 */
package com.torvinor.module.ua

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.torvinor.module.ua.data.MarketingAgreementEntity
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.openapi.ComboApplication
import com.landaren.combo.plugin.ui.AbstractComboUIEvent
import com.landaren.combo.plugin.ui.BaseActivityComboUIEvent
import com.landaren.combo.plugin.ui.ComboElementFactory
import com.landaren.combo.plugin.ui.IElementsManager
import com.landaren.combo.plugin.ui.IUILifecycle
import com.landaren.combo.plugin.ui.ReplaceableUIManager
import com.landaren.combo.support.ToastUtils

object OverseaProtocolManager {

    /**
     * Read by the accept button's click handler at click time, not captured when the button is
     * registered. Nothing in this object sets it to true; it is only reset to false at the start
     * of each showing.
     */
    internal var isMarketingAgreementBoxChecked: Boolean = false

    /**
     * Example: isFirstShow false, isUserAgreementUpdated true and reason "AGREEMENT_UPDATE" give
     * the marketing update title and the marketing notice, because the notice flag is false ||
     * (true && false) = false. If reason is "NEW_AGREEMENT" instead, the title is the agreement
     * update title and the notice flag becomes true.
     */
    fun showAgreement(
        uid: String?,
        token: String?,
        isFirstShow: Boolean,
        isUserAgreementUpdated: Boolean,
        entity: MarketingAgreementEntity?,
    ) {
        // Without this reset, a checkbox choice from an earlier showing would reach
        // presenter.accept on this one.
        isMarketingAgreementBoxChecked = false
        val presenter = OverseaProtocolPresenter("Combo.OverseaProtocol", uid)
        // The default implementations are registered before the interface event with the same id
        // string is looked up and before showUserInterface is called.
        registerDefaultToast()
        registerDefaultOverseaProtocol(presenter)
        val uiEvent = ReplaceableUIManager.getInterfaceEvent("Combo.OverseaProtocol")
        uiEvent.registerActivityLikeListener(
            OverseaProtocolManagerShowAgreementClosure(presenter, entity)
        )
        val elementsManager = uiEvent.elementsManager()
        registerTitle(
            elementsManager,
            isFirstShow,
            isUserAgreementUpdated,
            entity?.reason == "AGREEMENT_UPDATE",
        )
        // A repeat showing caused only by a user agreement update is passed on as a first showing,
        // so registerNotice skips the marketing notice. For example, isFirstShow false, update
        // true and reason "NEW_AGREEMENT" give true, and then the update content is chosen.
        registerNotice(
            elementsManager,
            isFirstShow || (isUserAgreementUpdated && entity?.reason != "AGREEMENT_UPDATE"),
            isUserAgreementUpdated,
        )
        registerAllSelector(elementsManager)
        registerUserAgreementSelector(elementsManager, presenter)
        registerUserPrivacySelector(elementsManager, presenter)
        registerMarketingAgreementSelector(elementsManager, presenter, entity)
        registerAcceptButton(
            uid,
            token,
            elementsManager,
            presenter,
            entity
        )
        registerRefuseButton(elementsManager, presenter, entity)
        // Called only after every element is registered, so the screen has all of them by id when
        // it builds itself.
        ReplaceableUIManager.showUserInterface("Combo.OverseaProtocol")
    }

    private fun registerDefaultToast() {
        // The toast shows whatever text its "Common.Toast.Notice" element holds when show runs.
        // That element is registered just below with the agree tips string.
        ReplaceableUIManager.registerDefaultInterfaceImpl(object : AbstractComboUIEvent<IUILifecycle>("Common.Toast") {
            override fun getLifecyclePresenter(): IUILifecycle {
                return IUILifecycle.NONE
            }

            override fun show() {
                ToastUtils.show(findElementById("Common.Toast.Notice")?.text)
            }

            override fun close() {
                // nothing to close for a toast
            }
        })
        val elementsManager =
            ReplaceableUIManager.getInterfaceEvent("Common.Toast").elementsManager()
        registerSimpleElement(
            elementsManager, "Common.Toast.Notice", UPTools.getString("user_agreement_agree_tips")
        )
    }

    private fun registerDefaultOverseaProtocol(presenter: BasePresenter) {
        ReplaceableUIManager.registerDefaultInterfaceImpl(object :
            BaseActivityComboUIEvent<IUILifecycle>("Combo.OverseaProtocol") {
            override fun show() {
                // The current activity serves as the launch context. CLEAR_TOP brings an existing
                // OverseaProtocolActivity forward and removes the activities above it instead of
                // stacking a second copy.
                val context: Context = ComboApplication.getCurrentActivity()
                val intent = Intent(context, OverseaProtocolActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(context, intent)
            }

            override fun getLifecyclePresenter(): IUILifecycle {
                // The presenter created for this showing serves as the lifecycle object of the
                // screen.
                return presenter
            }

            override fun closeActivity(activity: Activity) {
                activity.finish()
            }
        })
    }

    @Suppress("detekt.LongMethod")
    private fun registerTitle(
        elementsManager: IElementsManager,
        isFirstShow: Boolean,
        isUserAgreementUpdate: Boolean,
        isMarketingAgreementUpdate: Boolean,
    ) {
        // The branches are checked in order, so the marketing update title needs both a repeat
        // showing and an "AGREEMENT_UPDATE" reason. A first showing with that reason falls through
        // to the update title or the plain title.
        val titleText = when {
            !isFirstShow && isMarketingAgreementUpdate -> {
                UPTools.getString("user_agreement_marketing_update_title")
            }

            isUserAgreementUpdate -> {
                UPTools.getString("user_agreement_update_title")
            }

            else -> {
                UPTools.getString("user_agreement_title")
            }
        }
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.OverseaProtocol.Title", OverseaProtocolManagerRegisterTitleElementClosure, titleText, true, null
            )
        )
    }

    @Suppress("detekt.LongMethod")
    private fun registerNotice(
        elementsManager: IElementsManager,
        isFirstShow: Boolean,
        isUserAgreementUpdate: Boolean,
    ) {
        val noticeText = when {
            // The notice text does not look at the marketing reason: the caller passes a repeat
            // showing caused only by a user agreement update as a first showing.
            !isFirstShow -> UPTools.getString("user_agreement_marketing_content")
            isUserAgreementUpdate -> UPTools.getString("user_agreement_update_content")
            else -> UPTools.getString("user_agreement_content")
        }
        elementsManager.registerElement(
            ComboElementFactory.baseElement(
                "Combo.OverseaProtocol.Notice", OverseaProtocolManagerRegisterNoticeElementClosure, noticeText, true, null
            )
        )
    }

    @Suppress("detekt.LongMethod")
    private fun registerAllSelector(elementsManager: IElementsManager) {
        // The checkbox takes the default empty text and stays visible; its state is handled by the
        // shared simple element closure.
        registerSimpleElement(elementsManager, "Combo.OverseaProtocol.AgreeAllCheckBox")
        registerSimpleElement(
            elementsManager, "Combo.OverseaProtocol.AgreeAllTip", UPTools.getString("user_agreement_all_agree")
        )
    }

    private fun registerUserAgreementSelector(
        elementsManager: IElementsManager,
        presenter: OverseaProtocolPresenter,
    ) {
        registerSimpleElement(elementsManager, "Combo.OverseaProtocol.AgreeUserAgreementCheckBox")
        registerSimpleElement(elementsManager, "Combo.OverseaProtocol.AgreeUserAgreementTip", UPTools.getString("agree"))
        registerUserAgreementHyperLink(elementsManager, presenter)
        // Marks the user agreement as required, while the marketing tip further down uses the
        // optional string.
        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.UserAgreementOptionalTip",
            UPTools.getString("user_agreement_required")
        )
    }

    private fun registerUserPrivacySelector(
        elementsManager: IElementsManager,
        presenter: OverseaProtocolPresenter,
    ) {
        registerSimpleElement(elementsManager, "Combo.OverseaProtocol.AgreeUserPrivacyCheckBox")
        registerSimpleElement(elementsManager, "Combo.OverseaProtocol.AgreeUserPrivacyTip", UPTools.getString("agree"))
        registerUserPrivacyHyperLink(elementsManager, presenter)
        registerSimpleElement(
            elementsManager, "Combo.OverseaProtocol.UserPrivacyOptionalTip", UPTools.getString("user_agreement_required")
        )
    }

    private fun registerMarketingAgreementSelector(
        elementsManager: IElementsManager,
        presenter: OverseaProtocolPresenter,
        entity: MarketingAgreementEntity?,
    ) {
        // One value controls the visibility of the checkbox, the tip, the hyperlink and the
        // optional label, so the four always appear or hide together.
        val shouldShowMarketing = shouldShowMarketingAgreement(entity)
        registerMarketingCheckbox(elementsManager, shouldShowMarketing)
        registerSimpleElement(
            elementsManager, "Combo.OverseaProtocol.AgreeMarketingTip", UPTools.getString("agree"), shouldShowMarketing
        )
        // A null entity gives an empty title and URL. shouldShowMarketing is then false, so the
        // link is registered but hidden.
        val title = entity?.title ?: ""
        val url = entity?.contentUrl ?: ""
        registerMarketingAgreementHyperLink(elementsManager, presenter, title, url, shouldShowMarketing)
        registerSimpleElement(
            elementsManager,
            "Combo.OverseaProtocol.MarketingOptionalTip",
            UPTools.getString("user_agreement_optional"),
            shouldShowMarketing
        )
    }

    /**
     * Unlike the other checkboxes, this one uses its own click closure and has a visibility
     * argument.
     */
    private fun registerMarketingCheckbox(elementsManager: IElementsManager, isVisible: Boolean) {
        val uiElement = ComboElementFactory.baseElement(
            "Combo.OverseaProtocol.AgreeMarketingCheckBox",
            OverseaProtocolManagerRegisterMarketingCheckboxElementClosure,
            "",
            isVisible,
            null
        )
        elementsManager.registerElement(uiElement)
    }

    private fun registerAcceptButton(
        uid: String?,
        token: String?,
        elementsManager: IElementsManager,
        presenter: BasePresenter,
        entity: MarketingAgreementEntity?,
    ) {
        // This is the same rule the selector uses, so accept reports marketing as shown exactly
        // when its elements were visible.
        val shouldShowMarketing = shouldShowMarketingAgreement(entity)
        // The lambda captures uid, token, the entity and shouldShowMarketing at registration, but
        // it reads the checkbox flag only when clicked. After accept, it closes the protocol
        // interface.
        val uiElement = ComboElementFactory.baseElement(
            "Combo.OverseaProtocol.AcceptButton", { _, _ ->
                presenter.accept(
                    uid, token, shouldShowMarketing, isMarketingAgreementBoxChecked, entity
                )
                ReplaceableUIManager.closeUserInterface("Combo.OverseaProtocol")
            }, UPTools.getString("accept"), true, null
        )
        elementsManager.registerElement(uiElement)
    }

    // Marketing consent is asked for a new or updated agreement, or when it was denied before.
    private fun shouldShowMarketingAgreement(entity: MarketingAgreementEntity?): Boolean {
        // TextUtils.equals returns false for a null reason or status, so an entity with null
        // fields hides the marketing elements instead of throwing. Example: reason "NEW_AGREEMENT"
        // gives true even when userStatus is null.
        return if (entity != null) {
            TextUtils.equals(entity.reason, "NEW_AGREEMENT") ||
                TextUtils.equals(entity.reason, "AGREEMENT_UPDATE") ||
                TextUtils.equals(entity.userStatus, "DENIED")
        } else {
            false
        }
    }

    private fun registerRefuseButton(
        elementsManager: IElementsManager,
        presenter: BasePresenter,
        entity: MarketingAgreementEntity?,
    ) {
        // Unlike accept, refuse does its work inside a separate closure that receives the
        // presenter and the entity; this method does not close the interface itself.
        val uiElement = ComboElementFactory.baseElement(
            "Combo.OverseaProtocol.RefuseButton",
            OverseaProtocolManagerRegisterRefuseButtonElementClosure(presenter, entity),
            UPTools.getString("cancel"),
            true,
            null
        )
        elementsManager.registerElement(uiElement)
    }

    private fun registerUserAgreementHyperLink(
        elementsManager: IElementsManager,
        presenter: OverseaProtocolPresenter,
    ) {
        // The link text comes from the ua notice string, and the click is handled by a closure
        // bound to the presenter.
        val uiElement = ComboElementFactory.baseElement(
            "Combo.OverseaProtocol.UserAgreementHyperLink",
            OverseaProtocolManagerRegisterUserAgreementHyperLinkElementClosure(presenter),
            UPTools.getString("user_agreement_notice_ua"),
            true,
            null
        )
        elementsManager.registerElement(uiElement)
    }

    private fun registerUserPrivacyHyperLink(
        elementsManager: IElementsManager,
        presenter: OverseaProtocolPresenter,
    ) {
        // This follows the same pattern as the user agreement link, with the privacy notice string
        // and a closure bound to the presenter.
        val uiElement = ComboElementFactory.baseElement(
            "Combo.OverseaProtocol.UserPrivacyHyperLink",
            OverseaProtocolManagerRegisterUserPrivacyHyperLinkElementClosure(presenter),
            UPTools.getString("user_agreement_notice_privacy"),
            true,
            null
        )
        elementsManager.registerElement(uiElement)
    }

    private fun registerMarketingAgreementHyperLink(
        elementsManager: IElementsManager,
        presenter: OverseaProtocolPresenter,
        marketingAgreementTitle: String,
        marketingAgreementUrl: String,
        isVisible: Boolean,
    ) {
        // The click passes the captured URL to the presenter. That URL may be empty, but only when
        // the element is also invisible.
        val uiElement = ComboElementFactory.baseElement(
            "Combo.OverseaProtocol.MarketingHyperLink", { _, _ ->
                presenter.showMarketingAgreement(marketingAgreementUrl)
            }, marketingAgreementTitle, isVisible, null
        )
        elementsManager.registerElement(uiElement)
    }

    /**
     * Defaults give a visible element with empty text. Every element built here shares one
     * closure, so ids alone tell them apart.
     */
    private fun registerSimpleElement(
        elementsManager: IElementsManager, id: String, text: String = "", visible: Boolean = true
    ) {
        val uiElement = ComboElementFactory.baseElement(
            id, OverseaProtocolManagerRegisterSimpleElementElementClosure, text, visible, null
        )
        elementsManager.registerElement(uiElement)
    }
}
