/*
 * Helpers for the notice module: keeping the announcement URL in preferences, localized strings
 * and toasts, role and server lookups, and editing URL queries. appendCommonQuery passes fixed
 * platform parameters to replaceOrAddQuery, which overrides existing query values and appends new
 * ones. getTodaySet and updateTodaySet share one preference entry keyed by the current yyyyMMdd
 * date, so callers read the set, change it, then write it back.
 */
package com.torvinor.module.notice.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.framework.ComboInternal
import com.landaren.combo.info.SDKInfo
import com.landaren.combo.language.MultiLangManager
import com.landaren.combo.support.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date

internal object NoticeUtils {
    private const val ANNOUNCE_URL = "announce_url"

    fun saveAnnounceUrl(context: Context?, url: String?) = PreferenceTools.saveString(context, ANNOUNCE_URL, url)

    fun getAnnounceUrl(context: Context?) = PreferenceTools.getString(context, ANNOUNCE_URL)

    fun showToast(key: String) = ToastUtils.show(getString(key))

    fun getString(key: String) = MultiLangManager.getString(key)

    fun getLevel() = ComboInternal.accountChannelInternal().getRoleLevel()

    fun getUid() = ComboInternal.accountChannelInternal().getRoleId()

    fun getRegion() = ComboInternal.accountChannelInternal().getServerId()

    /**
     * Returns an empty string for an empty or null uri, and null when the key is absent from the
     * query.
     */
    fun getUriQuery(uri: String?, key: String?): String? {
        if (TextUtils.isEmpty(uri)) {
            return ""
        }
        return Uri.parse(uri).getQueryParameter(key)
    }

    /**
     * Rebuilds the query: existing names keep their order and take a non-empty override from
     * params, and new non-empty params go last. Matched keys are removed from params, so the
     * caller's map is changed. Example: a?x=1&y=2 with {x=9, y=, z=3} gives a?x=9&y=2&z=3.
     */
    fun replaceOrAddQuery(uri: String?, params: MutableMap<String, out String?>?): String {
        if (TextUtils.isEmpty(uri)) {
            return ""
        }
        val srcUri = Uri.parse(uri)
        val builder = srcUri.buildUpon().clearQuery()
        srcUri.queryParameterNames.forEach {
            val value: String?
            if (params?.containsKey(it) == true) {
                value = if (!TextUtils.isEmpty(params[it])) params[it] else srcUri.getQueryParameter(it)
                params.remove(it)
            } else {
                value = srcUri.getQueryParameter(it)
            }
            builder.appendQueryParameter(it, value)
        }
        params?.apply {
            for(item in entries) {
                if(!TextUtils.isEmpty(item.value)) {
                    builder.appendQueryParameter(item.key, item.value)
                }
            }
        }
        return builder.build().toString()
    }

    /**
     * An empty value such as a blank region leaves any existing region value in place and is not
     * added when absent.
     */
    fun appendCommonQuery(uri: String?) =
        ComboApplication.getContext().let {
            replaceOrAddQuery(uri, mutableMapOf(
                "region" to getRegion(),
                "bundle_id" to it.applicationInfo.packageName,
                "platform" to "android",
                "channel_id" to SDKInfo.getChannelId().toString()
            ))
        }

    /**
     * Drops only one trailing question mark, so a?b stays as it is and a? becomes a.
     */
    fun removeLastChar(url: String?): String? {
        if (url != null && url.endsWith("?")) {
            return url.substring(0, url.length - 1)
        }
        return url
    }

    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    // stored as a map of date -> ids, so only today's entry is used
    fun getTodaySet(context: Context): MutableSet<String> {
        val current = dateFormat.format(Date())
        val map = GsonUtils.toMaps<Any?>(PreferenceTools.getString(context, "combo_sdk_pic_notice_no_interruptions", "no_interruptions"))
        if (map.isNullOrEmpty()) {
            return mutableSetOf()
        }
        return (map[current] as List<String>?)?.toMutableSet() ?: mutableSetOf()
    }

    /**
     * Writes a map holding only today's key, so sets saved on earlier days are discarded.
     */
    fun updateTodaySet(context: Context, data: MutableSet<String>) {
        val current = dateFormat.format(Date())
        PreferenceTools.saveString(context,
                "combo_sdk_pic_notice_no_interruptions",
                "no_interruptions",
                GsonUtils.toString(mapOf(current to data)))
    }

    /**
     * Builds a per-role key from uid, region and id, for example 100_s1_7.
     */
    fun getPicShowValue(id:Int) =
       "${getUid()}_${getRegion()}_${id}"
}
