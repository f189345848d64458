/*
 * Implements UARepository by forwarding each call unchanged to the UALocalDataSource given at
 * construction. It keeps one external agreement cache entry and one internal entry per user id.
 * Each method first checks m__m, and when its index, 0 to 3 in declaration order, is redirected,
 * it uses the dispatched result and skips the data source entirely.
 */
package com.torvinor.module.ua.data.source

import com.torvinor.module.ua.data.UserAgreementCacheEntity
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

class DefaultUARepository(val tasksLocalDataSource: UALocalDataSource) : UARepository {
    companion object {
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    override fun getExternalUserAgreementInfo(): UserAgreementCacheEntity? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return runtimeDirector.invocationDispatch(
                0,
                this,
                *ArrayHelper.EMPTY
            ) as UserAgreementCacheEntity?
        }
        // Returns whatever the data source gives, including null, with no fallback or caching
        // here.
        return tasksLocalDataSource.getExternalUserAgreementInfo()
    }

    override fun getInternalUserAgreementInfo(userId: String): UserAgreementCacheEntity? {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return runtimeDirector.invocationDispatch(
                1,
                this,
                userId
            ) as UserAgreementCacheEntity?
        }
        // The non-null userId is passed on to a data source parameter that also accepts null.
        return tasksLocalDataSource.getInternalUserAgreementInfo(userId)
    }

    override fun saveExternalUserAgreementInfo(entity: UserAgreementCacheEntity) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, entity)
            return
        }
        tasksLocalDataSource.saveExternalUserAgreementInfo(entity)
    }

    override fun saveInternalUserAgreementInfo(userId: String, entity: UserAgreementCacheEntity) {
        val runtimeDirector = m__m
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            // userId and entity go to the dispatcher in parameter order, after the index and
            // receiver.
            runtimeDirector.invocationDispatch(3, this, userId, entity)
            return
        }
        tasksLocalDataSource.saveInternalUserAgreementInfo(userId, entity)
    }
}
