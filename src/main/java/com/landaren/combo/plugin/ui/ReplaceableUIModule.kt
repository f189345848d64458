/*
 * Connects the replaceable-UI feature to the combo framework. When the object is first accessed,
 * it installs a callback interceptor. On init, it forwards back-press and activity-result events
 * to the top event on UIStack. Its Dispatcher routes invocations by function name:
 * "plugin_register" stores a BridgeProxyUIEvent under the given name, and "plugin_do_action" looks
 * that event up and runs one of its actions by index. Results tagged with the action invoke name
 * are reshaped into a JSON message sent over the transfer bridge, and all other results pass to
 * process unchanged. A name must be registered before its actions are invoked.
 */
package com.landaren.combo.plugin.ui

import android.app.Application
import android.text.TextUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.framework.ActivityStatus
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.framework.DefaultInvokeCallback
import com.landaren.combo.framework.LifecycleManager
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import org.json.JSONObject
import java.util.HashMap
import java.util.Observable
import java.util.Observer

/**
 * Replaceable UI组件方案接入口
 */
object ReplaceableUIModule : IComboModuleInterfaceRoot {
    init {
        // Runs in the object's init block, so the interceptor is installed once, the first time
        // ReplaceableUIModule is touched, and every invocation result passes through it.
        ComboInternal.registerCallbackInterceptor { invokeResult ->
            if (invokeResult.invokeName != InvokeName.DO_ACTION) {
                // Results that are not action results are forwarded with every field unchanged.
                invokeResult.process(
                    invokeIndex = invokeResult.invokeIndex,
                    invokeName = invokeResult.invokeName,
                    returnCode = invokeResult.returnCode,
                    returnMessage = invokeResult.returnMessage,
                    data = invokeResult.data
                )
            } else {
                // Builds {"index": invokeIndex, "data": "..."}, where data is the serialized map
                // of retcode, msg and data, nested as a string rather than an object. A null data
                // value is replaced by a plain Any() instance so the entry is never null.
                val actionJson = JSONObject()
                val resultJson = HashMap<String, Any?>()
                resultJson["retcode"] = invokeResult.returnCode
                resultJson["msg"] = invokeResult.returnMessage
                resultJson["data"] = invokeResult.data ?: Any()

                actionJson.putOpt("index", invokeResult.invokeIndex)
                actionJson.putOpt("data", GsonUtils.toString(resultJson))

                // Delivered through the transfer bridge to a fixed receiver and method name
                // instead of through process.
                TransferBridgeFactory.loadITransferBridge().sendMessage(
                    "MiHoYoSDK",
                    "OnGetInvokeResponse",
                    actionJson.toString()
                )
            }
        }
    }

    override fun init(context: Application) {
        // Matches ActivityStatus constants by identity, and only the topmost UIStack event
        // receives back presses and activity results.
        LifecycleManager.registerActivityObserver(Observer { _: Observable?, data: Any? ->
            if (data === ActivityStatus.ON_BACK_PRESSED) {
                UIStack.peek()?.onBackPressed()
            } else if (data === ActivityStatus.ON_ACTIVITY_RESULT) {
                val event = UIStack.peek()
                // The status object itself carries activityResultData. Nothing is delivered when
                // that data is null or the stack is empty.
                val resultData = (data as? ActivityStatus)?.activityResultData
                if (resultData != null && event != null) {
                    event.onActivityResult(resultData.requestCode, resultData.resultCode, resultData.data)
                }
            }
        })
    }

    /**
     * Environment and language are ignored by this module.
     */
    override fun setEnvironment(env: Int) {

    }

    override fun setLanguage(lang: String) {
    }

    object Dispatcher : IComboDispatcher {
        override fun invoke(functionName: String, params: String?, index: Int) {
            // Null or malformed params become an empty JSONObject, so optString yields "" and
            // optInt yields 0. A missing action_index therefore reaches doActionForInvoke as 0 and
            // is skipped.
            val paramsJson = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }

            when (functionName) {
                InvokeName.REGISTER_PLUGIN_UI -> {
                    registerPluginUIForInvoke(paramsJson.optString(ParamsConst.REGISTER_PLUGIN_UI_NAME))
                    // Matched names return early so they never reach the no-such-method reply.
                    return
                }
                InvokeName.DO_ACTION -> {
                    doActionForInvoke(
                        paramsJson.optString(ParamsConst.REGISTER_PLUGIN_UI_NAME),
                        paramsJson.optInt(ParamsConst.DO_ACTION_INDEX),
                        paramsJson.optString(ParamsConst.DO_ACTION_PARAMS),
                        DefaultInvokeCallback(index, InvokeName.DO_ACTION)
                    )
                    return
                }

            }
            // A negative index means no reply is sent. Otherwise INVOKE_NO_SUCH_METHOD is reported
            // with an empty invoke name, so the interceptor passes it to process rather than to
            // the bridge.
            if (index < 0) {
                return
            }
            DefaultInvokeCallback(index, "").callback(IInvokeCallback.INVOKE_NO_SUCH_METHOD, "no such method: $functionName found in combo.")
        }

        /**
         * Supports no synchronous functions: it always returns the ret -10 JSON naming
         * functionName and the Dispatcher class.
         */
        override fun invokeReturn(functionName: String, params: String?): String {
            val paramsJson = try {
                JSONObject(params ?: "")
            } catch (e: Exception) {
                JSONObject()
            }
            return "{\"ret\":\"-10\",\"msg\":\"no such method: $functionName found in ${javaClass.name}\"}"
        }
    }

    /**
     * DO_ACTION also tags the callback in doActionForInvoke, which is how the interceptor
     * recognizes action results.
     */
    object InvokeName {
        const val REGISTER_PLUGIN_UI = "plugin_register"
        const val DO_ACTION = "plugin_do_action"
    }

    /**
     * JSON keys read from the invocation params.
     */
    object ParamsConst {
        const val REGISTER_PLUGIN_UI_NAME = "event_name"
        const val DO_ACTION_INDEX = "action_index"
        const val DO_ACTION_PARAMS = "action_params"
    }

    /**
     * 根据提供的事件名称注册Bridge代理式界面事件
     * @param uiName String
     */
    fun registerPluginUIForInvoke(uiName: String?) {
        if (uiName == null) {
            LogUtils.e("ui_event didn't receive ui event name from unity")
            return
        }
        // Replaces whatever event is stored under uiName and marks plugin UI as registered. The
        // proxy inherits the old event's elements, presenter and listener.
        ReplaceableUIManager.registerInterfaceImpl(
            BridgeProxyUIEvent(uiName) // 传入Bridge代理式事件
        )
    }

    /**
     * invoke异步调用action返回的是下标
     * 使用action_index
     * @param uiName String?
     * @param index Int
     * @param params String?
     * @param callback IInvokeCallback
     */
    fun doActionForInvoke(uiName: String?, index: Int, params: String?, callback: IInvokeCallback) {
        if (uiName == null) {
            LogUtils.e("ui_event didn't receive ui event name from unity")
            return
        }
        // Action indexes must be positive, and 0 is what optInt returns for a missing key.
        if (index <= 0) {
            LogUtils.e("ui_event action index <= 0, skip invoke")
            return
        }
        // Throws RuntimeException for an unregistered name, and ClassCastException if the stored
        // event is not a BridgeProxyUIEvent, for example when only a default implementation was
        // registered.
        val event = ReplaceableUIManager.getInterfaceEvent(uiName) as BridgeProxyUIEvent
        // Empty or null params become "{}", so the event always receives JSON text. The result
        // arrives later through the callback.
        event.invokeWithActionIndex(index, if (TextUtils.isEmpty(params)) "{}" else params!!, callback)
    }


}
