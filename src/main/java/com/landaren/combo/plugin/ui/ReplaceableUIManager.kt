/*
 * Keeps a process-wide map from interface id to the UI event that handles that interface, and
 * shows or closes an interface by looking up its id. Default implementations and plugin
 * replacements both register here. A replacement inherits the previous event's elements, default
 * presenter and activity-like listener, so earlier setup survives. A bridge proxy event that is
 * already stored is kept when a default registers later, and it takes over the default's presenter
 * and listener. The toast helpers fill element values on the "Common.Toast" or
 * "Common.LoadingToast" event before showing it, so that id must already be registered or
 * getInterfaceEvent throws.
 */
package com.landaren.combo.plugin.ui

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.ConcurrentHashMap

/**
 * 全局Android原生UI可替换性帮助类，兼具组件的注册功能，可被Unity或者插件开发人员调用
 *
 * 它的主要作用就是：互相沟通Unity Bridge与Android原生UI。
 * 它的存在可以使得开发者简单地创建一些Unity代理式Android原生UI界面
 */
object ReplaceableUIManager {

    // 记录是否注册了插件UI替代方案
    var hasRegisterPluginUi: Boolean = false
    /**
     * Keyed by interface id, with at most one event per id: a later registration for the same id
     * replaces the entry.
     */
    private val uiCallbacks = ConcurrentHashMap<String, AbstractComboUIEvent<out IUILifecycle>>()


    // 显示用户界面
    fun showUserInterface(interfaceId: String) {
        // An unknown id is ignored silently, unlike getInterfaceEvent, which throws.
        uiCallbacks[interfaceId]?.showUI()
    }

    // 关闭用户界面
    fun closeUserInterface(interfaceId: String) {
        uiCallbacks[interfaceId]?.closeUI()
    }

    fun showToast(message: String) {
        if (message.isEmpty()) {
            return
        }
        // Delegates with the same "negative" attribute that the default parameter would supply.
        showToast(message, "negative")
    }

    /**
     * Writes the message and attribute as two elements of the toast event before showing it, so
     * the toast reads the current values when it appears.
     */
    fun showToast(message: String, attribute: String = "negative") {
        if (message.isEmpty()) {
            return
        }
        // Throws RuntimeException if "Common.Toast" has never been registered.
        getInterfaceEvent("Common.Toast")
            .elementsManager()
            .registerElement(
                ComboElementFactory.baseElement(
                    "Common.Toast.Notice",
                    invocation = { _, _ -> },
                    text = message,
                    visible = true,
                    ""
                )
            )
        getInterfaceEvent("Common.Toast")
            .elementsManager()
            .registerElement(
                ComboElementFactory.baseElement(
                    "Common.Toast.Attribute",
                    invocation = { _, _ -> },
                    text = attribute,
                    visible = true,
                    ""
                )
            )
        uiCallbacks["Common.Toast"]?.showUI()
    }

    /**
     * Unlike showToast, an empty message is not filtered out, so the loading toast still shows.
     */
    fun showToastWithLoading(message: String) {
        getInterfaceEvent("Common.LoadingToast")
            .elementsManager()
            .registerElement(
                ComboElementFactory.baseElement(
                    "Common.LoadingToast.Notice",
                    invocation = { _, _ -> },
                    text = message,
                    visible = true,
                    ""
                )
            )
        uiCallbacks["Common.LoadingToast"]?.showUI()
    }

    fun closeToastWithLoading() {
        uiCallbacks["Common.LoadingToast"]?.closeUI()
    }

    /**
     * Sets hasRegisterPluginUi to true on every call, whether or not an earlier event existed for
     * this id.
     */
    fun registerInterfaceImpl(userInterface: AbstractComboUIEvent<in IUILifecycle>) {
        hasRegisterPluginUi = true
        val interfaceId = userInterface.interfaceId
        val lastEvent = uiCallbacks[interfaceId]
        // Copies the previous event's elements, so values registered before the replacement (for
        // example, toast text) remain available to the new event.
        lastEvent?.elementsManager()?.elements()?.forEach {
            userInterface.elementsManager().registerElement(it)
        }

        // With no previous event, both setters receive null.
        userInterface.setDefaultPresenter(lastEvent?.getDefaultPresenter())
        userInterface.setActivityLikeListener(lastEvent?.getActivityLikeListener())

        // The map is updated only after inheritance, so it never holds the new event before that
        // event has its state.
        uiCallbacks[interfaceId] = userInterface
    }

    // 注册默认的界面事件实现
    // 如果已经注册的是Bridge代理式事件，就继续使用它并传入默认的presenter与监听
    fun registerDefaultInterfaceImpl(
        defaultEvent: AbstractComboUIEvent<out IUILifecycle>
    ):IElementsManager {
        // Returns the elements manager that callers should populate. If no event is stored, the
        // default is stored. If a BridgeProxyUIEvent is stored, it is kept and its manager is
        // returned. Any other stored event is overwritten by the default.
        val interfaceId = defaultEvent.interfaceId
        val hasRegisteredEvent = uiCallbacks[interfaceId]

        if (hasRegisteredEvent == null) {
            uiCallbacks[interfaceId] = defaultEvent
            return defaultEvent.elementsManager()
        }
        if (hasRegisteredEvent is BridgeProxyUIEvent) {
            hasRegisteredEvent.setDefaultPresenter(
                defaultEvent.getDefaultPresenter())
            hasRegisteredEvent.setActivityLikeListener(
                defaultEvent.getActivityLikeListener())
        } else {
            uiCallbacks[interfaceId] = defaultEvent
            return defaultEvent.elementsManager()
        }
        return hasRegisteredEvent.elementsManager()
    }

    /**
     * Throws instead of returning null, so callers that chain elementsManager() fail on an
     * unregistered id.
     */
    fun getInterfaceEvent(interfaceId: String): AbstractComboUIEvent<out IUILifecycle> {
        return uiCallbacks[interfaceId]
            ?: throw RuntimeException("cannot found registered ui event named: $interfaceId")
    }

}
