/*
 * Exposes one named UI (the interfaceId) to a bridge as JSON messages and runs element actions
 * that come back by numeric index. ProxyElementsManager holds the registered elements as
 * ProxyComboElement wrappers, each with an action index from one shared counter; sub actions of an
 * element take indices from the same counter. show, close, updateUI and notifyMessage serialize
 * the manager's state and pass it to UIEventNotify, and invokeWithActionIndex resolves an incoming
 * index to an invocation and answers through an IInvokeCallback. Every class has its own companion
 * m__m RuntimeDirector; when it is set and isRedirect(slot) is true, the member hands its
 * arguments to invocationDispatch with that slot number and returns that result instead.
 */
package com.landaren.combo.plugin.ui

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONObject

/**
 * The manager is created here and handed to the superclass, and proxyElementsManager reads it back
 * through elementsManager(), so it is only cast, never built twice.
 */
class BridgeProxyUIEvent(
        interfaceId: String
) : AbstractComboUIEvent<IUILifecycle>(interfaceId, ProxyElementsManager(interfaceId)) {

    /**
     * Action indices and sub-action indices come from one counter, so one lookup after the other
     * cannot match two invocations for the same number.
     */
    fun invokeWithActionIndex(actionIndex: Int, params: String?, callback: IInvokeCallback) {
        val director = m__m
        if (director != null && director.isRedirect(0)) {
            director.invocationDispatch(0, this, actionIndex, params, callback)
            return
        }
        // Element action indices are tried first; only when no element has this index are the
        // sub-action tables searched.
        val invocation = proxyElementsManager.findInvocationByActionIndex(actionIndex) ?:
        proxyElementsManager.findSubInvocationByActionIndex(actionIndex)
        // An unknown index is only logged, so the callback is never called for it.
        if (invocation == null) {
            LogUtils.e("ui_event didn't find invocation with index:$actionIndex")
            return
        }
        // A null or empty params string becomes "{}"; any other text must be a JSON object, or the
        // JSONObject constructor throws out of this method.
        invocation(JSONObject(if (params.isNullOrEmpty()) "{}" else params), object : INormalCallback {
            override fun onSuccess(result: String) {
                var json = JsonObject()
                // If the result is not a JSON object, the parse failure is printed and json stays
                // an empty object, so the caller still gets a success, just with no data.
                try {
                    json = Gson().fromJson(result, JsonObject::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                callback.callbackSuccess("", json)
            }

            override fun onFailed(code: Int, e: Exception) {
                // A null exception message becomes an empty string, so the callback always gets a
                // non-null text.
                callback.callback(code, e.message ?: "")
            }
        })
    }

    override fun show() {
        val director = m__m
        if (director != null && director.isRedirect(1)) {
            director.invocationDispatch(1, this, *ArrayHelper.EMPTY)
            return
        }
        // Show and hide both send the full set of registered elements, not a diff.
        UIEventNotify.notifyShowEvent(proxyElementsManager.toTransferMessage())
    }

    override fun close() {
        val director = m__m
        if (director != null && director.isRedirect(2)) {
            director.invocationDispatch(2, this, *ArrayHelper.EMPTY)
            return
        }
        UIEventNotify.notifyHideEvent(proxyElementsManager.toTransferMessage())
    }

    override fun updateUI(elements: List<ComboElement>) {
        val director = m__m
        if (director != null && director.isRedirect(3)) {
            director.invocationDispatch(3, this, elements)
            return
        }
        // Only the passed elements reach the message, after their values are copied onto the
        // stored proxies.
        UIEventNotify.notifyUpdateEvent(proxyElementsManager.toTransferMessage(elements))
    }

    override fun notifyMessage(msgId: Int, msgParams: String) {
        val director = m__m
        if (director != null && director.isRedirect(4)) {
            director.invocationDispatch(4, this, msgId, msgParams)
            return
        }
        UIEventNotify.notifyMessageEvent(proxyElementsManager.toNotifyMessage(msgId, msgParams))
    }

    /**
     * A getter, not a stored field: each access asks the superclass for the manager again, cast to
     * the proxy type.
     */
    private val proxyElementsManager: ProxyElementsManager
        get() {
            val director = m__m
            if (director != null && director.isRedirect(5)) {
                return director.invocationDispatch(5, this, *ArrayHelper.EMPTY) as ProxyElementsManager
            }
            return elementsManager() as ProxyElementsManager
        }

    override fun getLifecyclePresenter(): IUILifecycle {
        val director = m__m
        if (director != null && director.isRedirect(6)) {
            return director.invocationDispatch(6, this, *ArrayHelper.EMPTY) as IUILifecycle
        }
        // A fresh presenter object is built on each call; its onCreate and onDestroy just forward
        // to the default presenter when there is one.
        return object : IUILifecycle {
            override fun onCreate() {
                getDefaultPresenter()?.onCreate()
            }

            override fun onDestroy() {
                getDefaultPresenter()?.onDestroy()
            }

            override fun needTraceUIStack(): Boolean {
                // Returns false only for these four interface ids, so toasts, loading views and
                // the login success tip are not traced on the UI stack; every other id returns
                // true.
                return !setOf(
                        "Common.Toast",
                        "Common.Loading",
                        "Common.LoadingToast",
                        "Login.SuccessTip"
                ).contains(interfaceId)
            }
        }
    }

    /**
     * Owns the id-to-proxy map and the index counter, and turns them into the JSON strings the
     * outer class sends.
     */
    private class ProxyElementsManager(private val interfaceId: String) : IElementsManager {

        override fun registerElement(element: ComboElement) {
            val director = m__m
            if (director != null && director.isRedirect(1)) {
                director.invocationDispatch(1, this, element)
                return
            }
            // The id must start with this UI's interfaceId; with interfaceId "Login",
            // "Login.Button" is accepted and "Home.Button" throws.
            if (!element.id.startsWith(interfaceId)) {
                throw RuntimeException("the added element[${element.id}] does not belong to UI[$interfaceId]")
            }
            // Sub actions are numbered first, so they must be on the element and in its text
            // before the proxy copies them; an element with two sub invocations registered first
            // gets sub indices 1 and 2 and action index 3.
            registerSubInvocation(element)
            // Registering the same id again replaces the stored proxy, which gets a new action
            // index, and the old index no longer resolves.
            elements[element.id] = ProxyComboElement(idGenerator.getAndIncrement(), element)
        }

        override fun getElement(elementId: String): ComboElement {
            val director = m__m
            if (director != null && director.isRedirect(2)) {
                return director.invocationDispatch(2, this, elementId) as ComboElement
            }
            // A missing id throws rather than returning null.
            return elements[elementId] ?: throw RuntimeException("cannot found.")
        }

        override fun elements(): List<ComboElement> {
            val director = m__m
            if (director != null && director.isRedirect(3)) {
                return director.invocationDispatch(3, this, *ArrayHelper.EMPTY) as List<ComboElement>
            }
            return emptyList()
        }

        fun findInvocationByActionIndex(index: Int): ((JSONObject, INormalCallback) -> Unit)? {
            val director = m__m
            if (director != null && director.isRedirect(4)) {
                return director.invocationDispatch(4, this, index) as ((JSONObject, INormalCallback) -> Unit)?
            }
            // Scans all stored proxies for a matching action index; null when none matches.
            return elements.values.find { it.actionId == index }?.invocation
        }

        fun findSubInvocationByActionIndex(index: Int): ((JSONObject, INormalCallback) -> Unit)? {
            val director = m__m
            if (director != null && director.isRedirect(5)) {
                return director.invocationDispatch(5, this, index) as ((JSONObject, INormalCallback) -> Unit)?
            }
            // subActions maps an index to a sub-action name and subInvocations maps that name to
            // the invocation, so two lookups are needed; the first element holding the index wins.
            elements.values.forEach {
                it.subActions[index]?.run {
                    return it.subInvocations[this]
                }
            }
            return null
        }

        fun toTransferMessage(): String {
            val director = m__m
            if (director != null && director.isRedirect(6)) {
                return director.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String
            }

            // The map is a ConcurrentHashMap, so elements are written in its iteration order, not
            // in registration order.
            return BridgeEventModel().let { model ->
                model.uiName = interfaceId
                elements.forEach {
                    model.elements.add(it.value)
                }
                GsonUtils.toString(model)
            }
        }

        fun toTransferMessage(elementsNeedUpdate: List<ComboElement>): String {
            val director = m__m
            if (director != null && director.isRedirect(7)) {
                return director.invocationDispatch(7, this, elementsNeedUpdate) as String
            }

            return BridgeEventModel().let { model ->
                model.uiName = interfaceId

                // Each passed element updates the stored proxy with the same id, field by field;
                // the proxy keeps its action index and sub-action table.
                elementsNeedUpdate.forEach {
                    elements[it.id]?.invocation = it.invocation
                    elements[it.id]?.text = it.text
                    elements[it.id]?.visible = it.visible
                    elements[it.id]?.hintText = it.hintText
                    elements[it.id]?.isChecked = it.isChecked
                    elements[it.id]?.type = it.type

                    // Ids that were never registered are skipped, so they appear neither in the
                    // stored map nor in the message.
                    elements[it.id]?.apply {
                        model.elements.add(this)
                    }
                }
                GsonUtils.toString(model)
            }
        }

        fun toNotifyMessage(msgId: Int, msgParams: String): String {
            val director = m__m
            if (director != null && director.isRedirect(8)) {
                return director.invocationDispatch(8, this, msgId, msgParams) as String
            }

            // Carries the message id and its raw parameter text together with the UI name.
            return BridgeNotifyMessageModel().let { model ->
                model.uiName = interfaceId
                model.msgId = msgId
                model.msgParams = msgParams
                GsonUtils.toString(model)
            }
        }

        // Gives every sub invocation its own action index and writes that index into the element's JSON text
        private fun registerSubInvocation(element: ComboElement) {
            val director = m__m
            if (director != null && director.isRedirect(0)) {
                director.invocationDispatch(0, this, element)
                return
            }
            try {
                if (element.subInvocations.isNotEmpty()) {
                    // element.text must hold a JSON object; otherwise the error is logged below
                    // and the element keeps its text and gets no sub indices.
                    val json = Gson().fromJson(element.text, JsonObject::class.java)
                    element.subInvocations.forEach { (subActionName, _) ->
                        val index = idGenerator.getAndIncrement()
                        element.subActions[index] = subActionName
                        json.addProperty(subActionName, index)
                    }
                    // Only runs when every sub action was numbered; if a step throws, any indices
                    // already placed in subActions stay there.
                    element.text = json.toString()
                }
            } catch (e: Throwable) {
                LogUtils.e("registerSubInvocation", e)
            }
        }

        /**
         * Starts at 1, so no element or sub action ever gets index 0.
         */
        private val idGenerator = AtomicInteger(1)
        private val elements = ConcurrentHashMap<String, ProxyComboElement>()

        /**
         * Serialized shape of a show, hide or update message: the UI name under "event_name" and
         * the element list under "element_data".
         */
        private class BridgeEventModel {

            @SerializedName("event_name")
            var uiName: String = ""
                get() {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                    }
                    return field
                }
                set(value) {
                    val director = m__m
                    if (director != null && director.isRedirect(1)) {
                        director.invocationDispatch(1, this, value)
                        return
                    }
                    field = value
                }

            @SerializedName("element_data")
            val elements = arrayListOf<ComboElement>()
                get() {
                    val director = m__m
                    if (director != null && director.isRedirect(2)) {
                        return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as ArrayList<ComboElement>
                    }
                    return field
                }

            companion object {
                @JvmField
                var m__m: RuntimeDirector? = null
            }

        }

        /**
         * Serialized shape of a notify message, with the keys given by the SerializedName
         * annotations.
         */
        private class BridgeNotifyMessageModel {

            @SerializedName("event_name")
            var uiName: String = ""
                get() {
                    val director = m__m
                    if (director != null && director.isRedirect(0)) {
                        return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String
                    }
                    return field
                }
                set(value) {
                    val director = m__m
                    if (director != null && director.isRedirect(1)) {
                        director.invocationDispatch(1, this, value)
                        return
                    }
                    field = value
                }

            @SerializedName("msg_id")
            var msgId: Int = 0
                get() {
                    val director = m__m
                    if (director != null && director.isRedirect(2)) {
                        return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Int
                    }
                    return field
                }
                set(value) {
                    val director = m__m
                    if (director != null && director.isRedirect(3)) {
                        director.invocationDispatch(3, this, value)
                        return
                    }
                    field = value
                }

            @SerializedName("msg_params")
            var msgParams: String = ""
                get() {
                    val director = m__m
                    if (director != null && director.isRedirect(4)) {
                        return director.invocationDispatch(4, this, *ArrayHelper.EMPTY) as String
                    }
                    return field
                }
                set(value) {
                    val director = m__m
                    if (director != null && director.isRedirect(5)) {
                        director.invocationDispatch(5, this, value)
                        return
                    }
                    field = value
                }

            companion object {
                @JvmField
                var m__m: RuntimeDirector? = null
            }

        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

    }

    /**
     * Wraps a registered element with its own action index and its own storage for hint text and
     * the checked state, so these are written under the keys below.
     */
    private class ProxyComboElement(
            actionId: Int,
            realComboElement: ComboElement
    ) : ComboElement(realComboElement.id) {

        @SerializedName("action_index")
        val actionId: Int = actionId
            get() {
                val director = m__m
                if (director != null && director.isRedirect(4)) {
                    return director.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Int
                }
                return field
            }

        @SerializedName("hint_text")
        override var hintText: String? = null
            get() {
                val director = m__m
                if (director != null && director.isRedirect(0)) {
                    return director.invocationDispatch(0, this, *ArrayHelper.EMPTY) as String?
                }
                return field
            }
            internal set(value) {
                val director = m__m
                if (director != null && director.isRedirect(1)) {
                    director.invocationDispatch(1, this, value)
                    return
                }
                field = value
            }

        @SerializedName("is_checked")
        override var isChecked: Boolean = false
            get() {
                val director = m__m
                if (director != null && director.isRedirect(2)) {
                    return director.invocationDispatch(2, this, *ArrayHelper.EMPTY) as Boolean
                }
                return field
            }
            set(value) {
                val director = m__m
                if (director != null && director.isRedirect(3)) {
                    director.invocationDispatch(3, this, value)
                    return
                }
                field = value
            }

        /**
         * Runs at construction, after registerSubInvocation has rewritten the text and filled
         * subActions, so the proxy takes the numbered form.
         */
        init {
            invocation = realComboElement.invocation
            text = realComboElement.text
            visible = realComboElement.visible
            hintText = realComboElement.hintText
            isChecked = realComboElement.isChecked
            type = realComboElement.type
            subInvocations = realComboElement.subInvocations
            subActions = realComboElement.subActions
        }

        companion object {
            @JvmField
            var m__m: RuntimeDirector? = null
        }

    }

    /**
     * Director for the outer class's members, separate from the nested classes' own directors,
     * each with its own slot numbers.
     */
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }
}
