/*
 * Decides whether a named experiment is on by using an in-memory map first, then a flag stored in
 * shared preferences. fetchABTestFromServer reads the experiment's credentials from a bundled JSON
 * string resource, lets a matching extraEnv entry override them, signs and posts the request, and
 * saves each returned config in preferences under "experimentName_uid". isEnable and
 * loadABTestStorage read the key "experimentName_deviceId" using SDKInfo.deviceId(). A fetched
 * config is therefore found there only when the uid passed to the fetch equals that device id.
 */
package com.torvinor.framework.experimental

import com.torvinor.framework.experimental.entities.ABTestEntity
import com.torvinor.framework.utils.ComboLog
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.MD5Utils
import com.landaren.combo.common.ComboNetClient
import com.landaren.combo.common.ComboResponseCallback
import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.info.SDKInfo
import com.landaren.platform.utilities.PreferenceUtils
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

object ABTestManager {
    const val SP_NAME = "combo_oversea_abtest_sp"
    /**
     * Maps experiment name to its cached flag; neither fetchABTestFromServer nor isEnable replaces
     * an entry once one is present.
     */
    val data = ConcurrentHashMap<String, Any>()

    fun fetchABTestFromServer(
        experimentName: String,
        uid: String
    ) {
        var abTestConfig = ""
        var experimentId = ""
        var sceneId = ""
        var appId = ""
        var appKey = ""
        try {
            val context = ComboApplication.getContext() ?: return
            // getIdentifier returns 0 when the resource is absent, and getString(0) then throws;
            // the outer catch logs it and no request is sent.
            val configId =
                context.resources.getIdentifier("abtest_oversea_config_json", "string", context.packageName)
            abTestConfig = context.resources.getString(configId)
            if (abTestConfig.isEmpty()) return
            // A missing experiment gives a null object, so the four values below become empty
            // strings.
            val experimentJo = JSONObject(abTestConfig).optJSONObject(experimentName)

            appId = experimentJo?.optString("app_id") ?: ""

            appKey = experimentJo?.optString("app_key") ?: ""
            experimentId = experimentJo?.optString("experiment_id") ?: ""
            sceneId = experimentJo?.optString("scene_id") ?: ""

            val extras = experimentJo?.optJSONArray("extraEnv") ?: JSONArray()
            // The first extraEnv entry whose enable_envs holds the current config env's string
            // replaces all four values, even with empty strings for keys that entry lacks; with no
            // match the top-level values stay.
            if (extras.length() > 0) {
                var isMatch = false
                for (index in 0 until extras.length()) {
                    val environment = extras.optJSONObject(index)
                    val envArr = environment.optJSONArray("enable_envs") ?: JSONArray()

                    if (envArr.length() > 0) {
                        for (envIndex in 0 until envArr.length()) {
                            val env = envArr.optString(envIndex)
                            if (env == ConfigCenter.currentConfig().env.toString()) {
                                isMatch = true
                                // This break leaves only the inner loop; the isMatch check below
                                // stops the outer one.
                                break
                            }
                        }
                    }

                    if (isMatch) {
                        appId = environment?.optString("app_id") ?: ""
                        appKey = environment?.optString("app_key") ?: ""
                        experimentId = environment?.optString("experiment_id") ?: ""
                        sceneId = environment?.optString("scene_id") ?: ""
                        break
                    }
                }
            }

            // 请求接口中的认证字符串，算法为：
            // MD5(“experiment_id=xxx&scene_id=xxx&uid=xxx&key=xxx”),
            // 其中 key 为实验配置中的 app_key
            val sign =
                MD5Utils.toMD5("experiment_id=$experimentId&scene_id=$sceneId&uid=$uid&key=$appKey")
            // Neither app_key nor experiment_id is posted; app_key reaches the server only through
            // the signature.
            val params = HashMap<String, Any>()
            params["app_id"] = appId
            params["app_sign"] = sign
            params["uid"] = uid
            params["scene_id"] = sceneId

            ComboLog.d("startABTestRequest params = $params")
            // The call is queued asynchronously, so this method returns before any result is
            // cached or saved.
            ComboNetClient.default().requestWithUrlId("abtestUrl")
                .withRequestConfig { config ->
                    config.post(params)
                }
                .enqueue(object : ComboResponseCallback<List<ABTestEntity>>() {
                    override fun onSuccess(response: List<ABTestEntity>?) {
                        try {
                            ComboLog.d("startABTestRequest onSuccess " + response)
                            // Only entities whose configs JSON has the experiment name as a key
                            // are used; a non-boolean value makes getBoolean throw, skipping the
                            // remaining entities.
                            response?.filterNotNull()?.forEach {
                                val jo = JSONObject(it.configs.toString())
                                if (jo.has(experimentName)) {
                                    // The value is cached under experimentName only when none is
                                    // cached yet, so an in-memory value cached by isEnable
                                    // is not replaced here.
                                    if (!data.containsKey(experimentName)) {
                                        data[experimentName] = jo.getBoolean(experimentName)
                                    }
                                    // The whole configs string is stored, and loadABTestStorage
                                    // later reads the experiment's flag from it.
                                    saveABTestToStorage(experimentName, uid, it.configs.toString())
                                }
                            }
                        } catch (t: Throwable) {
                            ComboLog.e("fetchABTestFromServer, parse data error")
                        }
                    }

                    override fun onFailure(errCode: Int, t: Throwable) {
                        ComboLog.d("startABTestRequest onFailure errCode = $errCode", t)
                    }
                })
        } catch (t: Throwable) {
            ComboLog.e("fetchABTestFromServer, assemble data error")
        }
    }

    /**
     * Returns false when there is no context, nothing stored, unparsable JSON, or no boolean under
     * the name. For example, a stored {"passportWebV2":true} yields true.
     */
    fun loadABTestStorage(experimentName: String, deviceId: String): Boolean {
        try {
            ComboApplication.getContext()?.let {
                val configStr = PreferenceUtils.getString(
                    it,
                    SP_NAME,
                    "${experimentName}_$deviceId"
                )
                if (configStr.isNullOrEmpty()) return false
                val result = JSONObject(configStr).optBoolean(experimentName)
                ComboLog.d("loadABTestStorage. $experimentName: $result")
                return result
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ComboLog.d("loadABTestStorage error", e)
        }
        return false
    }

    /**
     * Writing again under the same "experimentName_deviceId" key replaces the earlier string.
     */
    fun saveABTestToStorage(experimentName: String, deviceId: String, configStr: String) {
        ComboApplication.getContext()?.let {
            PreferenceUtils.saveString(
                it,
                SP_NAME,
                "${experimentName}_$deviceId",
                configStr
            )
            ComboLog.d("saveABTestResultToLocalCache. configStr: $configStr")
        }
    }

    /**
     * The first call for a name caches the stored flag, so later saves do not change the answer.
     * fallback is returned only when an exception is thrown; missing data gives false.
     */
    fun isEnable(experimentName: String, fallback: Boolean = false): Boolean {
        try {
            if (!data.containsKey(experimentName)) {
                data[experimentName] = loadABTestStorage(experimentName, SDKInfo.deviceId())
            }
            // Only a cached Boolean true counts as enabled.
            return data[experimentName] == true
        } catch (t: Throwable) {
            // 出错时返回 fallback
        }

        return fallback
    }
}
