/*
 * Acts as a singleton for launch-time invoke calls: it keeps an auto-test switch that decides
 * which invoked function names get mock responses, tracks runtime permission requests by request
 * code until their results arrive, and sends URLs either to a specific installed app through a
 * custom-scheme link or to any activity that can view them. setGlobalAutoTest fills the state that
 * needMockFunction and mockFunctionDueAutoTest read, so it must run first. Permission requests
 * store their callback under a generated request code, and onRequestPermissionsResult later finds
 * the callback by that code. The notification helpers and the UI-test header switch are thin
 * wrappers over framework utilities.
 */
package com.torvinor.framework.module.launch

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.SparseArray
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.framework.utils.NotificationUtils
import com.torvinor.openapi.ComboApplication
import com.google.gson.Gson
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PermissionUtils
import com.landaren.combo.PermissionWithTips
import com.landaren.combo.base.IInvokeCallback
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.utils.JSONHelper
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

/**
 * The constructor is private, so the only instance is the one LaunchHolder creates and the
 * companion exposes.
 */
class LaunchHandler private constructor(){

    /**
     * True when any auto-test mocking is active; globalAutoTestFilter then says whether mocking is
     * limited by ignoreModule and mockFunctionAndResponse (true) or applies to every call (false).
     */
    private var globalAutoTest = false
    private var globalAutoTestFilter = false
    private var ignoreModule = ArrayList<String>()
    private var mockFunctionAndResponse = mutableMapOf<String, String>() // key 是函数名称，value 是模拟返回值

    /**
     * Callbacks waiting for a permission result, keyed by the request code passed to
     * PermissionUtils.checkPermission.
     */
    private val permissionMap = SparseArray<IInvokeCallback>()
    private var permissionIndex = 0


    /**
     * Insertion order matters: openUrl checks these path fragments in this order, and the position
     * of the matching key (0, 1 or 2) picks the branch in getUrlValue.
     */
    private val mysUrls = linkedMapOf(
            "article/" to "forumapp://article/",
            "topicDetail/" to "forumapp://topic/",
            "accountCenter/" to "forumapp://user/"
    )

    private val MHY_APP_PACKAGE = "com.example.forumapp"
    private val HYL_APP_PACAKGE = "com.example.communityapp"

    fun setGlobalAutoTest(isOpen: String?) {
        // 设置一个全局变量
        // 该变量是开启过滤？还是打开模拟器
        ignoreModule.clear()
        mockFunctionAndResponse.clear()
        // Three inputs are accepted: null or empty turns everything off, the literal "true" or
        // "false" sets a plain on/off switch with no filtering, and any other text is parsed as
        // AutoTestMock JSON.
        if (isOpen.isNullOrEmpty()) {
            // 空意味着关闭
            globalAutoTest = false
            globalAutoTestFilter = false
        } else {
            if (isOpen == "true" || isOpen == "false") {
                globalAutoTest = isOpen.toBoolean()
                globalAutoTestFilter = false
            } else {
                // 开启过滤
                val autoTestMock = JSONHelper.fromJSON(isOpen, AutoTestMock::class.java)
                // The list parsed from JSON replaces the one cleared above; a null parse result
                // leaves an empty list.
                this.ignoreModule = autoTestMock?.ignoreModule ?: ArrayList()
                // 函数名和函数返回值需成对出现
                autoTestMock?.mockFunctions?.let {
                    it.filterNotNull().forEach { mockFunction ->
                        if (!mockFunction.method.isNullOrEmpty() && mockFunction.response?.isNotEmpty() == true) {
                            mockFunctionAndResponse[mockFunction.method.toString()] = mockFunction.response.toString()
                        }
                    }
                }
                // A filter config that ignores no module and mocks no function turns auto-test off
                // instead of switching it on with nothing to filter.
                if (ignoreModule.isEmpty() && mockFunctionAndResponse.isEmpty()) {
                    globalAutoTest = false
                    globalAutoTestFilter = false
                    return
                }
                globalAutoTest = true
                globalAutoTestFilter = true
            }
        }
    }

    fun getGlobalAutoTest(): Boolean {
        // 返回被设置的全局变量，是否开启Auto test
        return globalAutoTest
    }

    fun needMockFunction(invokeFuncName: String?): Boolean {
        // 当globalAutoTest开关打开时
        // 需要判断当前侦是否被设置为屏蔽模块
        // 或者被设置为mock数据直接返回
        // 举例：全局设置globalAutoTest开关打开，同时设置了mockFunction为userInfo，value为一个具体的userInfoRsp
        // 当globalAutoTestFilter为false时，不论invokeFuncName是什么都均需要mock
        // 当globalAutoTestFilter为true时，当invokeFuncName为userInfo时，则直接返回整个value，不执行正常的函数流程，直接走返回逻辑
        // 当globalAutoTestFilter为true时，当invokeFuncName为userAchievement时(其key值不在functionAndRes中)，则走模块判断
        if (!globalAutoTest) {
            return false
        }
        if (!globalAutoTestFilter) {
            return true
        }
        // 如果mockFunction中存在这个函数名，则说明需要mock数据直接返回
        if (mockFunctionAndResponse.containsKey(invokeFuncName)) {
            return true
        }
        // "login_init" is matched against the "init" mock key, the same mapping
        // mockFunctionDueAutoTest uses; without that mock it is mocked unless "all" is ignored.
        if (invokeFuncName == "login_init") {
            return if (mockFunctionAndResponse.containsKey("init")) {
                true
            } else {
                !ignoreModule.contains("all")
            }
        }
        // The module is the text before the first underscore, so "user_info_get" gives "user", and
        // "_x" gives an empty module, which is not mocked.
        val firstUnderlineIndex = invokeFuncName?.indexOf("_") ?: -1
        // 找的这个invoke没有带下划线，不返回
        if (firstUnderlineIndex == -1) {
            return false
        }
        val module = invokeFuncName?.substring(0, firstUnderlineIndex)
        return if (ignoreModule.contains(module)) {
            // 想屏蔽的模块
            false
        } else {
            // 不想屏蔽，模拟接口
            !module.isNullOrEmpty()
        }
    }

    fun mockFunctionDueAutoTest(invokeFuncName: String?, index: Int, isInvokeReturn: Boolean): String {
        // 1. 如果invokeFuncName存在对应的mock数据，则返回该数据（非invoke返回时套一层index）
        // 2. 否则返回默认的mock数据
        var method = invokeFuncName
        // Same renaming as in needMockFunction, so a "login_init" call returns the response stored
        // under "init".
        if (method == "login_init") {
            method = "init"
        }
        if (mockFunctionAndResponse.containsKey(method)) {
            // An invoke return gives the stored response as is; any other return wraps it as
            // {"index": index, "data": response} so the caller can match it to its request.
            if (isInvokeReturn) {
                return mockFunctionAndResponse[method] ?: ""
            } else {
                val mockInfo = mockFunctionAndResponse[method]
                return JSONObject().apply {
                    putOpt("index", index)
                    putOpt("data", mockInfo)
                }.toString()
            }
        } else {
            return defaultMock(index, isInvokeReturn)
        }
    }

    @Throws(JSONException::class)
    private fun defaultMock(index: Int, isInvokeReturn: Boolean): String {
        // 默认的假数据
        return if (isInvokeReturn) {
            ""
        } else {
            val map = hashMapOf(
                    "ret" to 0,
                    "msg" to ""
            )
            JSONObject().apply {
                putOpt("index", index)
                putOpt("data", GsonUtils.toString(map))
            }.toString()
        }
    }

    fun showNotification(params: String?) {
        try {
            // A params string that is not valid JSON is only logged; missing keys fall back to the
            // optInt and optString defaults.
            val json = JSONObject(params)
            NotificationUtils.show(ComboApplication.getContext(), json.optInt("id"), json.optString("title"), json.optString("content")
                    , true, "", "", "", null)
        } catch (e: JSONException) {
            ComboLog.e("show notification error", e)
        }
    }

    fun delNotification(params: String?) {
        try {
            // This conversion only checks the text: a non-numeric string throws here and is
            // logged, so no notification is removed.
            params?.toInt()
            NotificationUtils.delNotification(ComboApplication.getContext(), FrameworkTools.stringToIntSafely(params, 0))
        } catch (e: NumberFormatException) {
            ComboLog.e("params is not num", e)
        }
    }

    fun openNotificationSetting() {
        // On Android 13 and later, for apps that target it, a missing POST_NOTIFICATIONS grant is
        // requested with explanatory tips instead of opening settings, and the method returns
        // without going on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val appContext = ComboApplication.getContext()
            if (appContext.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.TIRAMISU &&
                    !PermissionWithTips.checkSelfPermission(ComboApplication.getCurrentActivity(), Manifest.permission.POST_NOTIFICATIONS)){
                val gotoSettingUIParam = PermissionWithTips.GotoSettingUIParam(MultiLangManager.getString("go_to_setting_notification_tips"))
                val tipsUIParam = PermissionWithTips.TipsUIParam(MultiLangManager.getString("reason_for_open_notification"))
                val requestNotificationPermissionParam = PermissionWithTips.RequestPermissionParam(1200,
                        Manifest.permission.POST_NOTIFICATIONS,
                        LaunchHandlerOpenNotificationSettingRequestNotificationPermissionParamClosure(),
                        tipsUIParam, gotoSettingUIParam)
                PermissionWithTips.requestPermission(ComboApplication.getCurrentActivity(), requestNotificationPermissionParam)
                return
            }
        }
        val intent = Intent()
        val appContext = ComboApplication.getContext()
        val packageName = appContext.applicationContext.packageName
        val uid = appContext.applicationInfo.uid
        // Both branches open the app notification settings screen; only the extra keys that
        // identify the package and uid differ below and from Android 8.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, uid)
        } else {
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", uid)
        }
        SDKConfig.getInstance().activity.startActivity(intent)
    }

    fun openUrl(url: String?) {
        // Branch order matters: the community domain is checked first, then the path fragments in
        // mysUrls, then the forum domain, and anything else goes to the default viewer.
        when {
            url?.contains("community.example") == true -> {
                openAppOrChrome(url, "communityapp://openURL?url=${URLEncoder.encode(url)}", HYL_APP_PACAKGE)
            }
            // Keeps the first entry whose key appears in the URL, so a URL holding two of the
            // fragments uses the one listed earlier.
            mysUrls.entries.firstNotNullOfOrNull {
                if (url?.contains(it.key) == true) {
                    return@firstNotNullOfOrNull it
                } else {
                    return@firstNotNullOfOrNull null
                }
            } != null -> {
                val urlType = mysUrls.entries.find {
                    return@find url?.contains(it.key) == true
                } as MutableMap.MutableEntry<String, String>
                openAppOrChrome(url, "${urlType.value}${getUrlValue(url, mysUrls.keys.indexOf(urlType.key))}", MHY_APP_PACKAGE)
            }
            url?.contains("forum.example") == true -> {
                openAppOrChrome(url, "forumapp://openURL?url=${URLEncoder.encode(url)}", MHY_APP_PACKAGE)
            }
            else -> {
                openChrome(url)
            }
        }
    }

    fun isPermissionOpen(params: String?): Boolean {
        if (TextUtils.isEmpty(params)) {
            ComboLog.w("request permission but the params is null")
            return true
        }

        // Empty params are treated as granted; otherwise the single permission is first passed
        // through the media-permission compat helper before it is checked.
        return PermissionUtils.checkPermission(SDKConfig.getInstance().activity, PermissionUtils.compatForSingleMediaPermission(SDKConfig.getInstance().activity, params))
    }

    private fun openAppOrChrome(url: String?, uri: String, packageName: String) {
        ComboLog.d("open app or chrome $url , $uri")
        val uri = Uri.parse(uri)
        // Setting the package limits the intent to that app; if the app is missing, startActivity
        // throws and the catch falls back to openChrome.
        val intent = Intent("android.intent.action.VIEW", uri)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
            intent.`package` = packageName
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        try {
            SDKConfig.getInstance().activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.w("start activity failed", e)
            // 打开app失败，使用系统浏览器打开
            openChrome(url)
        }
    }

    fun getPermissionIndex() = permissionIndex

    fun setPermissionIndex(permissionIndex: Int) {
        this.permissionIndex = permissionIndex
    }

    fun requestPermission(params: String?, callback: IInvokeCallback) {
        // Request codes wrap back to the base code once base plus index would reach the top code,
        // keeping every code in [BASE_REQUEST_CODE, TOP_REQUEST_CODE).
        if (permissionIndex + Permission.BASE_REQUEST_CODE >= Permission.TOP_REQUEST_CODE) {
            permissionIndex = 0
        }
        // The post-increment means the check uses code BASE + index, and the map key below, BASE +
        // index - 1, is that same code: with index 3 the request uses BASE + 3, index becomes 4,
        // and the callback is stored under BASE + 3.
        if (PermissionUtils.checkPermission(SDKConfig.getInstance().activity,
                        permissionIndex++ + Permission.BASE_REQUEST_CODE, PermissionUtils.compatForSingleMediaPermission(SDKConfig.getInstance().activity, params))) {
            // An already granted permission answers at once and stores no callback; otherwise the
            // callback waits for onRequestPermissionsResult.
            callbackPermission(callback, Permission.STATE_AGREE)
        } else {
            permissionMap.put(Permission.BASE_REQUEST_CODE + permissionIndex - 1, callback)
        }
    }

    fun isMultiPermissionOpen(params: String?): Boolean {
        if (TextUtils.isEmpty(params)) {
            ComboLog.w("request permission but the params is null")
            return true
        }

        try {
            // params must be a JSON array of permission names; a parse failure or any denied
            // permission makes the result false.
            val permissionList = Gson().fromJson(params, Array<String>::class.java)

            PermissionUtils.compatForMultiMediaPermission(SDKConfig.getInstance().activity, permissionList).forEach {
                if (!PermissionUtils.checkPermission(SDKConfig.getInstance().activity, it)) {
                    return false
                }
            }

        } catch (e: Throwable) {
            ComboLog.e("isMultiPermissionOpen error", e)
            return false
        }

        return true
    }

    fun requestMultiPermission(params: String?, callback: IInvokeCallback) {
        if (permissionIndex + Permission.BASE_REQUEST_CODE >= Permission.TOP_REQUEST_CODE) {
            permissionIndex = 0
        }

        val permissionList = try {
            Gson().fromJson(params, Array<String>::class.java)
        } catch (e: Throwable) {
            ComboLog.e("requestMultiPermission error", e)
            null
        }
        val compatPermissionList = PermissionUtils.compatForMultiMediaPermission(SDKConfig.getInstance().activity, permissionList)

        // If the compat list is null, the || stops before checkPermission, so the callback gets
        // agree and permissionIndex is not advanced.
        if (compatPermissionList == null || PermissionUtils.checkPermission(SDKConfig.getInstance().activity
                        , permissionIndex++ + Permission.BASE_REQUEST_CODE, *compatPermissionList)) {
            callbackPermission(callback, Permission.STATE_AGREE)
        } else {
            permissionMap.put(Permission.BASE_REQUEST_CODE + permissionIndex - 1, callback)
        }
    }

    fun addHeaderForUiTest(addHeader: Boolean) {
        // Turns the UI auto-test mode on or off in the network client and registers an interceptor
        // built from the same flag with the shared OkHttp clients.
        ComboNetClient.switchUiAutoTest(addHeader)
        OkhttpHelper.addOkHttpClientsInterceptor(LaunchHandlerAddHeaderForUiTestInterceptorClosure(addHeader))
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        // 只判断第一个元素即可
        if (!permissions.isNullOrEmpty() && grantResults != null && grantResults.isNotEmpty()) {

            val callback = permissionMap.get(requestCode)
            if (callback != null && requestCode >= Permission.BASE_REQUEST_CODE && requestCode < Permission.TOP_REQUEST_CODE) {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callbackPermission(callback, Permission.STATE_AGREE)
                } else {
                    // When the system will no longer show the rationale for the permission, the
                    // refusal is reported as REFUSE_NOT_SHOW so the caller can tell it apart from
                    // a plain refusal.
                    if (!PermissionUtils.checkShow(SDKConfig.getInstance().activity, permissions[0])) {
                        callbackPermission(callback, Permission.STATE_REFUSE_NOT_SHOW)
                    } else {
                        callbackPermission(callback, Permission.STATE_REFUSE)
                    }
                }
            }
        }
    }

    private fun openChrome(url: String?) {
        val uri = Uri.parse(url)
        // No package is set, so the system picks any activity that can view the URI; failures are
        // only logged.
        val intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            SDKConfig.getInstance().activity.startActivity(intent)
        } catch (e: Exception) {
            ComboLog.e("open chrome error", e)
        }
    }

    private fun getUrlValue(url: String?, type: Int): String? {
        if (TextUtils.isEmpty(url)) {
            return null
        }

        return try {
            // Takes the last path segment and drops its query, so "a/b/456?x=1" gives "456".
            val lastSegmentParts = url!!.split("/")[url.split("/").size - 1].split("?")
            when (type) {
                0 -> {
                    // toInt is only a check: a non-numeric article or topic id throws, and the
                    // catch returns null.
                    lastSegmentParts[0].toInt() // article
                    if (url.contains("article/")) {
                        lastSegmentParts[0]
                    } else {
                        null
                    }
                }
                1 -> { // topic
                    lastSegmentParts[0].toInt()
                    if (url.contains("topicDetail/")) {
                        lastSegmentParts[0]
                    } else {
                        null
                    }
                }
                // User links carry the id in the "id" query parameter instead of the path, so no
                // numeric check is done.
                2 -> { // user
                    if (url.contains("accountCenter/")) {
                        getQuery(url, "id")
                    } else {
                        null
                    }
                }
                else -> {
                    lastSegmentParts[0].toInt()
                    null
                }
            }
        } catch (e: java.lang.NumberFormatException) {
            null
        }
    }

    private fun getQuery(url: String, name: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter(name)
    }

    private fun callbackPermission(callback: IInvokeCallback, state: Int) {
        callback.callbackPlainText(state.toString())
    }

    /**
     * The holder object is created on first access, which builds the single LaunchHandler then.
     */
    private object LaunchHolder {
        private val holder = LaunchHandler()
        fun getHolder() = holder
    }

    companion object {
        var instance = LaunchHolder.getHolder()
    }

}
