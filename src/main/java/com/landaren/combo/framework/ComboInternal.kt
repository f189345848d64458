/*
 * Turns string-named calls into calls on module dispatchers, sends their results back through a
 * transfer bridge, and hands out typed module handles looked up by name. An asynchronous call
 * first passes the launch module's mock check. It then goes to the first entry of an invoke
 * interceptor list, whose last entry does the real dispatch. Synchronous calls skip the
 * interceptors and return the dispatcher's string directly. Both interceptor lists are shared
 * mutable state of this object, and every registration inserts before the last entry, so the
 * built-in dispatching and formatting steps stay at the end.
 */
package com.landaren.combo.framework

import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.ICallbackInterceptor
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IInvokeInterceptor
import com.landaren.combo.base.Invocation
import com.landaren.combo.base.InvokePath
import com.landaren.combo.base.InvokeResult
import com.landaren.combo.bridge.TransferBridgeFactory
import com.landaren.combo.interf.IAdReportInternal
import com.landaren.combo.interf.IAttributionModuleInternal
import com.landaren.combo.interf.IChannelModule
import com.landaren.combo.interf.IComboOAIDModuleInternal
import com.landaren.combo.interf.IDnsModuleInternal
import com.landaren.combo.interf.IHeadsetBluetoothModuleInternal
import com.landaren.combo.interf.IHotfixModuleInternal
import com.landaren.combo.interf.IInfoModuleInternal
import com.landaren.combo.interf.IInitDispatchModule
import com.landaren.combo.interf.ILaunchModuleInternal
import com.landaren.combo.interf.INoticeInternal
import com.landaren.combo.interf.IPassportPlatformModule
import com.landaren.combo.interf.IPayPlatformModuleInternal
import com.landaren.combo.interf.IPerformanceReportModuleInternal
import com.landaren.combo.interf.IPushModuleInternal
import com.landaren.combo.interf.IShareModule
import com.landaren.combo.interf.IUAModuleInternal
import com.landaren.combo.interf.IWaterMarkModuleInternal
import com.landaren.combo.interf.IWebViewModuleInternal

import org.json.JSONObject

/**
 * combo 内部对外的API,这些API不会由被Combo引入
 */
@Suppress("unused", "UNUSED_PARAMETER")
object ComboInternal {

    /**
     * Ordered chain for asynchronous calls. Index 0 is what invoke calls, and the entry added in
     * init stays last because every registration inserts at size - 1.
     */
    private val invokeInterceptors = ArrayList<IInvokeInterceptor>()

    /**
     * The formatting entry added in init stays last here, by the same size - 1 insertion rule as
     * for invokeInterceptors.
     */
    internal val callbackInterceptors = ArrayList<ICallbackInterceptor>()


    init {
        // Terminal interceptor: it resolves the module by name and forwards the method, params and
        // index. When no dispatcher is registered it only logs, so no response for that index is
        // sent from here.
        invokeInterceptors.add(object : IInvokeInterceptor {
            override fun intercept(invocation: Invocation) {

                val invokePath = invocation.invokePath
                val dispatcher = ModulesManager.dispatchers()[invokePath.moduleName] as IComboDispatcher?
                if (dispatcher == null) {
                    LogUtils.e("combo_invoke cannot found module:${invokePath.moduleName}")
                }
                dispatcher?.invoke(invokePath.methodName, invokePath.params, index = invokePath.index)
            }

        }
        )
        callbackInterceptors.add(object : ICallbackInterceptor {
            override fun intercept(invokeResult: InvokeResult) {
                val resultJo = JSONObject()
                resultJo.putOpt("index", invokeResult.invokeIndex)
                // Integer.MIN_VALUE marks a result whose data is already the payload. It is passed
                // through as is, or as an empty string when null.
                if (invokeResult.returnCode == Integer.MIN_VALUE) {
                    resultJo.putOpt("data", invokeResult.data ?: "")
                } else {
                    // Otherwise ret, msg and data are wrapped and serialized by Gson, so the
                    // message's "data" field is itself a JSON text. For example, code 0, message
                    // "ok" and data "x" give a data string holding ret 0, msg "ok" and data "x". A
                    // null data becomes an empty object.
                    val returnData = HashMap<String, Any>()
                    returnData["ret"] = invokeResult.returnCode

                    returnData["msg"] = invokeResult.returnMessage
                    returnData["data"] = invokeResult.data ?: Any()
                    resultJo.putOpt("data", GsonUtils.toString(returnData))
                }


                // The sent message carries the caller's index next to the data, so the receiving
                // side can match the response to its request.
                TransferBridgeFactory.loadITransferBridge().sendMessage(
                    "MiHoYoSDK",
                    "OnGetInvokeResponse", resultJo.toString()
                )
            }
        })
    }

    /**
     * 异步调用API
     *
     * @param invokeFuncName [String] : 调用的API名字，请查看API列表
     * @param params [String] : 调用参数 Json对象字符串
     * @param index [Int] : 调用计数index，当回调执行结束后，回调结果会带着这个Index返回
     *
     * Example：
     *
     * ```kotlin
     * invoke("login_interface_invoke", jsonObj.toString(), comboIndex)
     * ```
     */
    fun invoke(invokeFuncName: String?, params: String?, index: Int) {
        //  使用强制autoTest作为Combo内部隐藏API
        if (invokeFuncName == null) {
            LogUtils.e("combo_invoke invoke name == null")
            return
        }

        // The auto-test switch is never checked for mocking, so it always reaches its real module.
        if (invokeFuncName != "launch_enable_all_auto_test") {
            //  模拟功能
            val needMockLaunchModule = launchInternal()
            // When the launch module reports the name as mocked, its mock result goes straight to
            // the bridge and skips both interceptor lists. A missing launch module means no
            // mocking.
            if (needMockLaunchModule?.needMockFunction(invokeFuncName) == true) {
                val resultData = launchInternal()?.mockFunctionDueAutoTest(invokeFuncName, index, false) ?: ""
                TransferBridgeFactory.loadITransferBridge().sendMessage(
                    "MiHoYoSDK",
                    "OnGetInvokeResponse", resultData
                )
                return
            }
        }

        // Null params become an empty string before the path is split into module name, method
        // name and params.
        val invokePath = InvokePath.fromPath(invokeFuncName, params ?: "", index)
        LogUtils.d("combo_invoke invoke: $invokeFuncName[$params] $index")

        //  直接调用第一个拦截器
        val comboInvocation = Invocation(invokePath, invokeInterceptors, 0)
        // Only the first interceptor is called here; the Invocation is given the whole list and
        // position 0.
        invokeInterceptors[0].intercept(comboInvocation)
    }

    /**
     * 同步调用，用于需要同步返回值的API
     *
     * ⚠️：请尽量少使用，除非有特殊需要
     *
     * @param invokeFuncName [String] : 调用的API名字，请查看API 列表
     * @return 指定API会同步调用，return的是一段json字符串，固定结构为
     * [{"ret":"0","msg":"","data":""}] 请根据ret code来判定成功与否
     */
    fun invokeReturn(invokeFuncName: String?, params: String?): String? {
        if (invokeFuncName == null) {
            LogUtils.e("combo_invoke invoke name == null")
            // Error replies use the same ret/msg shape as synchronous results, with ret -10 as a
            // string.
            return "{\"ret\":\"-10\",\"msg\":\"no such method: ${invokeFuncName} found in combo.\"}"
        }

        if (invokeFuncName != "launch_enable_all_auto_test") {
            //  模拟功能
            val needMockLaunchModule = launchInternal()
            // A mocked name returns the launch module's mock string, or an empty string if that is
            // null.
            if (needMockLaunchModule?.needMockFunction(invokeFuncName) == true) {
                return launchInternal()?.mockFunctionDueAutoTest(invokeFuncName, isInvokeReturn = true)
                    ?: ""
            }
        }

        val invokePath = InvokePath.fromPath(invokeFuncName, params)
        // Unlike invoke, this path goes straight to the dispatcher, with no interceptors or
        // callback formatting.
        val dispatcher = ModulesManager.dispatchers()[invokePath.moduleName] as IComboDispatcher?
        if (dispatcher == null) {
            LogUtils.e("combo_invoke cannot found module:${invokePath.moduleName}")
            return "{\"ret\":\"-10\",\"msg\":\"no such method: ${invokeFuncName} found in combo." +
                    "cannot found module ${invokePath.moduleName}\"}"
        }
        return dispatcher.invokeReturn(invokePath.methodName, invokePath.params)
    }

    /**
     * 各Channel模块可支持的接口下的基础功能，包括账户体系模块、支付模块 等
     */
    fun accountChannelInternal(): IChannelModule {
        // The cast to a non-null type throws if the login module is not loaded or has another
        // type.
        return ModulesManager.loadModule("login") as IChannelModule
    }

    /**
     * 启动Launch ISDK组件功能
     */
    fun launchInternal(): ILaunchModuleInternal? =
        ModulesManager.loadModule("launch") as ILaunchModuleInternal?

    /**
     * ua相关功能接口
     */
    fun uaInternal(): IUAModuleInternal? =
        ModulesManager.loadModule("user_agreement") as IUAModuleInternal?

    /**
     * OAID 模块相关功能接口
     */
    fun oaidInternal(): IComboOAIDModuleInternal? =
        ModulesManager.loadModule("oaid") as IComboOAIDModuleInternal?


    /**
     *
     *  Push Module
     *
     */
    fun pushInternal(): IPushModuleInternal? =
        ModulesManager.loadModule("push") as IPushModuleInternal?

    fun noticeInternal(): INoticeInternal? =
        ModulesManager.loadModule("notice") as INoticeInternal?

    /**
     * WebView相关功能接口
     */
    fun webViewInternal(): IWebViewModuleInternal? =
        ModulesManager.loadModule("web") as IWebViewModuleInternal?

    /**
     * Share相关功能接口
     */
    fun shareInternal(): IShareModule? =
        ModulesManager.loadModule("share") as IShareModule?

    /**
     * 各Channel的info接口，mihoyoSDK的接口，主要是一些自定义化的util工具，包括但不限于设备信息、程序信息、环境信息等
     */
    fun info(): IInfoModuleInternal =
        ModulesManager.loadModule("info") as IInfoModuleInternal

    /**
     * Like info(), this requires the module named "all" to be loaded; a null result throws in the
     * cast.
     */
    fun initDispatchModule(): IInitDispatchModule =
        ModulesManager.loadModule("all") as IInitDispatchModule


    /**
     * The safe cast returns null both when the module is absent and when it has another type. The
     * plain nullable casts elsewhere throw on a wrong type instead.
     */
    fun performanceModule(): IPerformanceReportModuleInternal? =
        ModulesManager.loadModule("performanceReport") as? IPerformanceReportModuleInternal

    fun payPlatformInternal(): IPayPlatformModuleInternal? =
        ModulesManager.loadModule("pay") as IPayPlatformModuleInternal?


    fun passportPlatformInternal(): IPassportPlatformModule? {
        // Any Throwable while loading or casting the passport module is swallowed and reported as
        // null.
        return try {
            ModulesManager.loadModule("passport") as IPassportPlatformModule?
        } catch (e: Throwable) {
            null
        }
    }

    fun waterMarkModuleInternal(): IWaterMarkModuleInternal? {
        return ModulesManager.loadModule("watermark") as IWaterMarkModuleInternal?
    }

    fun headsetBlueToothModuleInternal(): IHeadsetBluetoothModuleInternal? {
        return ModulesManager.loadModule("headset") as IHeadsetBluetoothModuleInternal?
    }

    fun attributionInternal(): IAttributionModuleInternal? {
        return ModulesManager.loadModule("attribution") as IAttributionModuleInternal?
    }


    fun hotfixInternal(): IHotfixModuleInternal? {
        return ModulesManager.loadModule("hotfix") as IHotfixModuleInternal?
    }

    fun adReportInternal(): IAdReportInternal? {
        return ModulesManager.loadModule("ad") as? IAdReportInternal
    }

    fun dnsInternal(): IDnsModuleInternal? {
        return ModulesManager.loadModule("net") as? IDnsModuleInternal
    }


    /**
     * 注册混合调用拦截器，
     * 可在调用前，调用后加上自定义逻辑/修改调用结果
     *
     * @see[ICallbackInterceptor] [IInvokeInterceptor]
     */
    fun registerInvokeInterceptor(interceptor: IInvokeInterceptor) {
        // Inserting at size - 1 places the new interceptor just before the dispatching one. With
        // only the built-in entry present it goes to index 0 and runs first, and later
        // registrations keep their order among themselves.
        invokeInterceptors.add(invokeInterceptors.size - 1, interceptor)
    }

    fun registerInvokeInterceptor(interceptor: ((Invocation) -> Unit)) {
        // Adapts a lambda to IInvokeInterceptor and inserts it at the same position as the
        // interface overload.
        invokeInterceptors.add(invokeInterceptors.size - 1, object : IInvokeInterceptor {
            override fun intercept(invocation: Invocation) {

                interceptor(invocation)
            }

        }
        )
    }

    /**
     * 注册混合调用拦截器，
     * 可在调用前，调用后加上自定义逻辑/修改调用结果
     *
     * @see[ICallbackInterceptor] [IInvokeInterceptor]
     */
    fun registerCallbackInterceptor(interceptor: ICallbackInterceptor) {
        // The same placement rule applies as for invoke interceptors: the new entry sits before
        // the built-in formatter, which stays last.
        callbackInterceptors.add(callbackInterceptors.size - 1, interceptor)
    }


    fun registerCallbackInterceptor(interceptor: ((InvokeResult) -> Unit)) {
        // Wraps the lambda so it takes the same position as the interface overload.
        callbackInterceptors.add(callbackInterceptors.size - 1, object : ICallbackInterceptor {
            override fun intercept(invokeResult: InvokeResult) {
                interceptor(invokeResult)
            }
        })
    }

}
