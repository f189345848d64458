/*
 * Hands out one shared UARepository, a DefaultUARepository built over UALocalDataSourceImpl, and
 * creates it on first request. provideUaRepository locks on the object, so only one thread at a
 * time checks the cached uaRepository and creates it when it is missing. createUaRepository stores
 * the new instance through the setter before returning it. Each member first defers to the
 * RuntimeDirector in m__m under its own index, 0 to 3.
 */
package com.torvinor.module.ua

import com.torvinor.module.ua.data.source.DefaultUARepository
import com.torvinor.module.ua.data.source.UARepository
import com.torvinor.module.ua.data.source.local.UALocalDataSourceImpl
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector

object ServiceLocator {

    @JvmField
    var m__m: RuntimeDirector? = null

    /**
     * Volatile, so a value written under the lock is visible to readers outside it. Assigning null
     * makes the next provideUaRepository build a fresh repository.
     */
    @Volatile
    var uaRepository: UARepository? = null
        get() {
            m__m?.let {
                if (it.isRedirect(0)) {
                    return it.invocationDispatch(0, this, *ArrayHelper.EMPTY) as UARepository?
                }
            }
            return field
        }
        set(value) {
            m__m?.let {
                if (it.isRedirect(1)) {
                    it.invocationDispatch(1, this, value)
                    return
                }
            }
            field = value
        }

    fun provideUaRepository(): UARepository {
        m__m?.let {
            if (it.isRedirect(2)) {
                return it.invocationDispatch(2, this, *ArrayHelper.EMPTY) as UARepository
            }
        }
        synchronized(this) {
            // A cached repository is returned as is; only a null field leads to
            // createUaRepository.
            return uaRepository ?: createUaRepository()
        }
    }

    private fun createUaRepository(): UARepository {
        m__m?.let {
            if (it.isRedirect(3)) {
                return it.invocationDispatch(3, this, *ArrayHelper.EMPTY) as UARepository
            }
        }
        val newRepo = DefaultUARepository(UALocalDataSourceImpl)
        uaRepository = newRepo
        return newRepo
    }
}
