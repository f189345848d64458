/*
 * Bridges an Unreal game and an Android SDK framework: calls from the game go into the framework,
 * and the framework's results come back to the game as messages. invoke records the caller's index
 * against each function name and posts the call to the main thread. The shared callback later
 * looks the name up again to wrap the result with that index. login_init results and
 * login_notify_login results are cached when they arrive before the matching game call, and then
 * replayed. The lifecycle methods pass host activity events straight to the framework.
 */
package com.landaren.combo

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.torvinor.framework.ComboCallback
import com.torvinor.framework.TorviNor
import com.torvinor.framework.base.FrameworkHandler
import com.landaren.combo.bridge.ITransferBridge
import org.json.JSONException
import org.json.JSONObject

class ComboForUnreal : ITransferBridge {

    private lateinit var mCurrentActivity: Activity

    /**
     * Routes every framework result by funcName, checking in this order: login_init, pending
     * indexed calls, cached login, "web" and "download" prefixes, then generic successful
     * "notify_" events. A name with a pending index is answered through that index even if it also
     * starts with "web" or "download".
     */
    private val mCallback: ComboCallback = object : ComboCallback {
        override fun onResult(funcName: String, result: String) {
            Log.d("ComboForUnreal", "mCallback-->onResult: funcName :$funcName  result:$result")
            if (funcName == "login_init") {
                if (mIsInit) {
                    Log.d("ComboForUnreal", "send init callback to Unreal")
                    UnrealSendMessage("MiHoYoSDK", "OnInitResponse", result)
                } else {
                    // The game has not asked for init yet, so the result is held until
                    // invoke("login_init") replays it.
                    mInitCache = result
                }
            } else if (!TextUtils.isEmpty(funcName) && synchronized(mCallbacks) { mCallbacks.containsValue(funcName) }) {
                synchronized(mCallbacks) {
                val iterator = mCallbacks.entries.iterator()
                while (iterator.hasNext()) {
                    val entry = iterator.next()
                    // Only the first matching entry is answered; there is at most one, because
                    // invoke drops older indexes for the same name.
                    if (funcName == entry.value) {  //method has found
                        val callbackJson = JSONObject()
                        try {
                            callbackJson.putOpt("index", entry.key)
                            callbackJson.putOpt("data", result)
                        } catch (e: JSONException) {
                            Log.e("ComboForUnreal", "find funcName:$funcName,but the put index json error", e)
                        }
                        // Removing the entry before sending makes the index one-shot, so a second
                        // result under the same name goes to the later branches instead.
                        iterator.remove()
                        sendInvokeCallback(callbackJson.toString())
                        break
                    }
                }
                }
            } else if (!TextUtils.isEmpty(funcName) && funcName == "login_notify_login") {
                Log.d("ComboForUnreal", "login cache!")
                // Held until the game calls login_login, which then receives it without reaching
                // the framework.
                mLoginCache = result
            } else if (!TextUtils.isEmpty(funcName) && funcName.startsWith("web")) {
                sendWebCallback(result)
            } else if (!TextUtils.isEmpty(funcName) && funcName.startsWith("download")) {
                sendDownloadCallback(funcName, result)
            } else {
                var obj: JSONObject? = null
                try {
                    obj = JSONObject(result)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (obj != null && !TextUtils.isEmpty(funcName) && funcName.contains("notify_") &&
                        obj.opt("ret") != null && ("0.0" == obj.opt("ret").toString() || "0" == obj.opt("ret").toString())) {
                    val map: MutableMap<String, String> = HashMap()
                    // For "login_notify_logout" the split gives ["login_", "logout"], so event is
                    // "logout".
                    val funcArr = funcName.split("notify_")
                    map["event"] = funcArr[1]
                    // data is sent as its string form, so a nested object reaches Unreal as a JSON
                    // string, unlike getDataObj.
                    map["param"] = if (obj.opt("data") == null) "" else obj.opt("data").toString()
                    Log.d("ComboForUnreal", "send OnNotificationCallback callback to Unreal")
                    val mapJsonObject = toJsonObj(map)
                    UnrealSendMessage("MiHoYoSDK", "OnNotificationCallback", mapJsonObject.toString())
                }
            }
        }
    }

    /**
     * All values are strings, so numeric-looking entries such as ret "-10" stay quoted in the
     * output.
     */
    private fun toJsonObj(map: Map<String, String>): JSONObject {
        val json = JSONObject()
        val set = map.keys
        for (key in set) {
            try {
                json.put(key, map[key])
            } catch (e: JSONException) {
                Log.d("toJsonObj", e.message ?: "")
            }
        }
        return json
    }

    /**
     * init unreal sdk
     * @param activity: unreal activity
     */
    override fun init(activity: Activity) {
        Log.d("ComboForUnreal", "init")
        mCurrentActivity = activity
        // mCallback is registered with the framework handler before the framework's init is
        // called.
        FrameworkHandler.getInstance().init(activity, mCallback)
        TorviNor.setActivity(activity)
        TorviNor.init()
    }

    /**
     * send unreal callback
     * @param gameObject: invoke callback game object name
     * @param funcName: invoke callback game function name
     * @param message: invoke callback ret,data
     */
    override fun sendMessage(gameObject: String, funcName: String, message: String) {
        if (funcName == "OnNotificationCallback") {
            // Notification messages are also reported to the tracer before they are forwarded
            // unchanged.
            SDKInternalTracer.reportNotify(message)
        }
        UnrealSendMessage(gameObject, funcName, message)
    }

    /**
     * get cur activity
     */
    override fun currentActivity(): Activity {
        // Throws UninitializedPropertyAccessException if init has not run, since the field is
        // lateinit.
        return mCurrentActivity
    }

    /**
     * invoke return
     * @param funcName
     * @param params
     */
    fun invokeReturn(funcName: String, params: String): String? {
        Log.d("ComboForUnreal", "invokeReturn: funcName:$funcName params:$params")
        if (TextUtils.isEmpty(funcName)) {
            val errMap: MutableMap<String, String> = HashMap()
            errMap["ret"] = "-10"
            errMap["msg"] = "no such method $funcName"
            val mapJsonObject = toJsonObj(errMap)
            return mapJsonObject.toString()
        } else {
            return TorviNor.invokeReturn(funcName, params)
        }
    }

    /**
     * invoke
     * @param funcName
     * @param params
     * @param index
     */
    fun invoke(funcName: String, params: String, index: Int) {
        Log.d("ComboForUnreal", "invoke: funcName:$funcName params:$params index:$index")
        if (TextUtils.isEmpty(funcName)) {
            Log.d("ComboForUnreal", "no such method $funcName")
            return
        }
        // login_init method call is delayed
        if (funcName == "login_init") {
            // Covers both orders: if the framework answered first, the cached result is sent now;
            // otherwise mIsInit lets the callback forward the result directly when it arrives.
            if (!TextUtils.isEmpty(mInitCache)) {
                // combo has call back
                Log.d("ComboForUnreal", "send init callback to Unreal")
                UnrealSendMessage("MiHoYoSDK", "OnInitResponse", mInitCache)
            } else {
                // combo not call back
                mIsInit = true
            }
            // Unreal's login_init is handed to the SDK under its own name, so the login module's init runs.
            mMainHandler.post { TorviNor.invoke(funcName, params, index) }
            return
        } else if (funcName == "login_login" && !TextUtils.isEmpty(mLoginCache)) {
            try {
                val loginObj = JSONObject(mLoginCache)
                // The cached result gains the caller's index so the game can match it like any
                // other invoke response.
                loginObj.put("index", index)
                sendInvokeCallback(loginObj.toString())
                mLoginCache = null
                return
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // An index of -1 registers nothing, so the result is not routed through
        // OnGetInvokeResponse.
        if (index != -1) {
            synchronized(mCallbacks) {
            // delete mCallbacks same method
            val iterator = mCallbacks.entries.iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                if (funcName == entry.value) {
                    iterator.remove()
                }
            }
            // Registration happens before the post below, so the index is in place before the
            // framework can run the call.
            mCallbacks[index] = funcName
            }
        }

        // All method calls are delayed uniformly
        mMainHandler.post { TorviNor.invoke(funcName, params, index) }
    }

    private fun sendInvokeCallback(json: String) {
        Log.d("ComboForUnreal", "send OnGetInvokeResponse callback to Unreal")
        UnrealSendMessage("MiHoYoSDK", "OnGetInvokeResponse", json)
    }

    /**
     * Unlike the generic notify branch, data is nested as-is, so an object stays an object in
     * "param".
     */
    private fun getDataObj(funcName: String, jsonSource: JSONObject): String {
        val json = JSONObject()
        try {
            val funcArr = funcName.split("notify_")
            json.putOpt("event", funcArr[1])
            json.putOpt("param", if (jsonSource.opt("data") == null) "" else jsonSource.opt("data"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json.toString()
    }

    /**
     * The raw result string is wrapped unparsed under "values" with module "web", whatever its
     * ret.
     */
    private fun sendWebCallback(data: String) {
        Log.d("ComboForUnreal", "send OnOtherNotifyCallback callback to Unreal")
        val json = JSONObject()
        try {
            json.putOpt("module", "web")
            json.putOpt("values", data)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        UnrealSendMessage("MiHoYoSDK", "OnOtherNotifyCallback", json.toString())


    }

    /**
     * Results whose ret is not 0 or 0.0 are dropped silently; unparseable results are only logged.
     */
    private fun sendDownloadCallback(funcName: String, result: String) {
        try {
            val json = JSONObject(result)
            if (json.opt("ret") != null && ("0.0" == json.opt("ret").toString() || "0" == json.opt("ret").toString())) {
                val param = getDataObj(funcName, json)
                Log.d("ComboForUnreal", "send OnDownloadNotificationCallback callback to Unreal :$param")
                UnrealSendMessage("MiHoYoSDK", "OnDownloadNotificationCallback", param)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The host activity must call each of these forwarders from its matching callback; each one
     * calls the framework first and then logs.
     */
    fun onStart() {
        TorviNor.onStart()
        Log.d("ComboForUnreal", "onStart callback")
    }

    fun onResume() {
        TorviNor.onResume()
        Log.d("ComboForUnreal", "onResume callback")
    }

    fun onRestart() {
        TorviNor.onRestart()
        Log.d("ComboForUnreal", "onRestart callback")
    }

    fun onPause() {
        TorviNor.onPause()
        Log.d("ComboForUnreal", "onPause callback")
    }

    fun onStop() {
        TorviNor.onStop()
        Log.d("ComboForUnreal", "onStop callback")
    }

    fun onDestroy() {
        TorviNor.onDestroy()
        Log.d("ComboForUnreal", "onDestroy callback")
    }

    fun onNewIntent(intent: Intent?) {
        TorviNor.onNewIntent(intent)
        Log.d("ComboForUnreal", "onNewIntent callback")
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        TorviNor.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d("ComboForUnreal", "onRequestPermissionsResult callback")
    }

    fun onAttachedToWindow() {
        TorviNor.onAttachedToWindow()
        Log.d("ComboForUnreal", "onAttachedToWindow callback")
    }

    fun onDetachedFromWindow() {
        TorviNor.onDetachedFromWindow()
        Log.d("ComboForUnreal", "onDetachedFromWindow callback")
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        TorviNor.onActivityResult(requestCode, resultCode, data)
        Log.d("ComboForUnreal", "onActivityResult callback")
    }

    fun onSaveInstanceState(outState: Bundle) {
        TorviNor.onSaveInstanceState(outState)
        Log.d("ComboForUnreal", "onSaveInstanceState callback")
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        TorviNor.onConfigurationChanged(newConfig)
        Log.d("ComboForUnreal", "Configuration callback")
    }

    fun onBackPressed() {
        TorviNor.onBackPressed()
        Log.d("ComboForUnreal", "onBackPressed callback")
    }

    /**
     * Bound to the main looper so that posted framework calls run on the UI thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Maps caller index to function name; every access is inside synchronized(mCallbacks), because
     * invoke and the framework callback may run on different threads.
     */
    private val mCallbacks = HashMap<Int, String>()
    /**
     * Non-null only when the framework's init result arrived before the game's login_init.
     */
    private var mInitCache: String? = null
    private var mLoginCache: String? = null
    /**
     * True once the game has called login_init without a cached result, so the callback sends the
     * init result straight on.
     */
    private var mIsInit = false

    // Native bridge that delivers a message to the Unreal side
    private external  fun UnrealSendMessage(
            strObjName: String, strFuncName: String, strParam: String?)
}
