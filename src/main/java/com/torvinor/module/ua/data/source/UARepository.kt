/*
 * Contract callers use for agreement cache reads and writes; DefaultUARepository fulfils it by
 * delegating to UALocalDataSource.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.UserAgreementCacheEntity

interface UARepository {

    fun getExternalUserAgreementInfo(): UserAgreementCacheEntity?


    fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity?


    fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity)

    fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity)


}
