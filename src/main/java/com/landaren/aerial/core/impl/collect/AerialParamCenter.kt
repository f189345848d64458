/*
 * Keeps the shared report parameters: a concurrent cache that init extends with appid. Each
 * onConfigChanged run runs the chosen pieces on one background thread and merges the results into
 * that cache. getAllParams reads the cache at any time, so values may still be empty until a
 * collection run finishes. init should come before onConfigChanged, since the device-id fallback
 * reads the area and providers that init sets. onCollectDone runs on the worker thread, after the
 * cache is updated.
 */
package com.landaren.aerial.core.impl.collect

import android.content.Context
import com.landaren.aerial.core.api.IExtraParamProvider
import com.landaren.aerial.core.impl.AerialController
import com.landaren.aerial.core.param.CollectPiece
import com.landaren.aerial.core.param.isInvalid
import com.landaren.aerial.core.param.strOrUnknown
import com.landaren.aerial.core.utils.LogUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class AerialParamCenter {

    /**
     * The set only grows, so a field allowed by an earlier config keeps being collected after a
     * later config drops it.
     */
    private val pieces: MutableSet<CollectPiece> = mutableSetOf()
    /**
     * Every registry key starts as "", so those keys appear in the output even before collection.
     */
    private val collectedParamCache = ConcurrentHashMap(AerialCollectorHolder.map.keys.associateWith { "" })
    private val mExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    private val extraParamProviders = mutableListOf<IExtraParamProvider>()
    private var area = "cn"

    fun init(providers: List<IExtraParamProvider>, appId: String, area: String) {
        this.area = area
        extraParamProviders.clear()
        extraParamProviders.addAll(providers)
        collectedParamCache.putAll(mapOf("appid" to appId))
    }

    fun updateCache(key: String, value: String) {
        collectedParamCache[key] = value
    }

    fun getAllParams(customParams: Map<String, String>): Map<String, String> {
        // Builds a new map in which caller values win on clashing keys; for example, cached os=""
        // plus custom os="x" gives "x".
        return collectedParamCache + customParams
    }

    fun onConfigChanged(
        context: Context,
        reportConfig: AerialController.ReportConfig,
        onCollectDone: () -> Unit
    ) {

        if (reportConfig.isAllAllowed) {
            pieces.addAll(AerialCollectorHolder.map.values)
        } else {
            reportConfig.allowedFields.forEach {
                addPiece(it)
            }
        }

        // Copies the set before the worker runs, so later changes on the caller's thread don't
        // reach this task.
        val collectPieces = pieces.toList()
        executeWrapper {
            val pieceMap = mutableMapOf<String, String>()
            collectPieces.forEach {
                it.collect(context, pieceMap)
            }

            // When no usable deviceid was collected, "cn" falls back to the oaid provider and then
            // to androidid, with no whitelist check on oaid.
            if (area == "cn") {
                // 区分一下deviceid的获取策略， 确保获取到的deviceid不是Unknown
                if (reportConfig.isParamAllowed("deviceid") && pieceMap["deviceid"].isUnknown()) {
                    val oaid = extraParamProviders.firstOrNull { it.key == "oaid" }?.value
                    pieceMap["deviceid"] = if (oaid.isInvalid()) pieceMap["androidid"].strOrUnknown() else oaid.strOrUnknown()
                }
            } else {
                // 国际版优先使用gaid，gaid不允许或无效时再使用androidId
                if (reportConfig.isParamAllowed("deviceid") && pieceMap["deviceid"].isUnknown()) {
                    val gaid = extraParamProviders.firstOrNull { it.key == "gaid" }?.value
                    // Outside "cn", gaid is used only when it is valid and allowed itself;
                    // otherwise androidid is used.
                    pieceMap["deviceid"] = if (reportConfig.isParamAllowed("gaid") && !gaid.isInvalid()) {
                        gaid.strOrUnknown()
                    } else {
                        pieceMap["androidid"].strOrUnknown()
                    }
                }
            }

            // Keys this run did not collect keep their earlier cached values.
            collectedParamCache.putAll(pieceMap)
            collectedParamCache["isdefaultevent"] = "0"

            // 扩展字段处理
            collectedParamCache.putAll(extraParamProviders.associate { provider ->
                provider.key to if (provider.isWhiteListEnable) {
                    // A whitelisted provider that is not allowed still sends its key, with "".
                    if (reportConfig.isParamAllowed(provider.key)) {
                        provider.value.strOrUnknown()
                    } else {
                        ""
                    }
                } else {
                    // Providers with no whitelist are always sent; a null value becomes "".
                    provider.value ?: ""
                }
            })

            onCollectDone.invoke()
        }
    }

    /**
     * The outer catch drops submit failures in silence, for example a rejected task; errors inside
     * the block are logged instead.
     */
    private fun executeWrapper(block: () -> Unit) = try {
        mExecutor.submit {
            try {
                block.invoke()
            } catch (e: Exception) {
                LogUtil.e("Exception when collecting data")
                e.printStackTrace()
            }
        }
        Unit
    } catch (_: Exception) {

    }

    /**
     * Names not in the registry are ignored.
     */
    private fun addPiece(pieceName: String) {
        AerialCollectorHolder.map[pieceName]?.let { pieces.add(it) }
    }

    /**
     * Counts null, "" and the literal "Unknown" as not collected.
     */
    private fun String?.isUnknown() = isNullOrEmpty() || this == "Unknown"

    fun AerialController.ReportConfig.isParamAllowed(paramKey: String) =
        isAllAllowed || allowedFields.contains(paramKey)
}
