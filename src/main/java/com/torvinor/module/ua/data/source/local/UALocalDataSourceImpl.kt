/*
 * Stores user agreement cache entities as JSON strings in the "user_agreement" preference file.
 * Each key is a prefix built from the current env and language, plus a suffix: a fixed slot for
 * external info, or the user id for internal info. Reads give null when nothing or an empty string
 * is stored. Writes are skipped when serialization gives null or an empty string.
 */
package com.torvinor.module.ua.data.source.local

import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.UAContext
import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.torvinor.module.ua.data.source.UALocalDataSource
import com.torvinor.openapi.ComboApplication
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools

object UALocalDataSourceImpl : UALocalDataSource {

    const val NAME_CACHE_FILE = "user_agreement"

    override fun getExternalUserAgreementInfo(): UserAgreementCacheEntity? {
        // The same fixed suffix is used by the matching save method, so each env and language pair
        // holds one external entry.
        return getProtocol("launch_key_default")
    }

    override fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity) {
        saveProtocol("launch_key_default", entity)
    }

    override fun getInternalUserAgreementInfo(userId: String?): UserAgreementCacheEntity? {
        // A null userId is still joined to the prefix by string concatenation, so it reads the key
        // ending in "null".
        return getProtocol(userId)
    }

    override fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity) {
        saveProtocol(userId, entity)
    }

    /**
     * Entries saved under one env or language are not found after either changes, e.g. env "test",
     * language "en" and user "42" give "protocol_test_en_42".
     */
    private fun prefixKey(): String =
        "protocol_${UAContext.env}_${UAContext.language}_"

    private fun getProtocol(suffixKey: String?): UserAgreementCacheEntity? {
        val cacheString = PreferenceTools.getString(
            ComboApplication.getContext(),
            NAME_CACHE_FILE,
            prefixKey() + suffixKey
        )
        ComboLog.d("Cache of protocol: $cacheString")
        return if (cacheString.isNullOrEmpty()) null
        else GsonUtils.toBean(cacheString, UserAgreementCacheEntity::class.java)
    }

    private fun saveProtocol(suffixKey: String, entity: UserAgreementCacheEntity) {
        ComboLog.d(entity.toString())
        // A null result returns early, so the previously stored value is left as it is.
        val cacheString = GsonUtils.toString(entity) ?: return
        if (cacheString.isNotEmpty()) {
            PreferenceTools.saveString(
                ComboApplication.getContext(),
                NAME_CACHE_FILE,
                prefixKey() + suffixKey,
                cacheString
            )
        }
    }


}
