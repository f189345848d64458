/*
 * Base upload config type; its Builder interface produces one through build().
 */
package com.landaren.astrolabe.upload

abstract class AbstractUploadConfig<M> {
    interface Builder<C : AbstractUploadConfig<*>?> {
        fun build(): C
    }
}
