package com.landaren.combo.trace

import android.annotation.SuppressLint
import android.content.Context
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * Base endpoints for log reporting: mainland, mainland testing, overseas and overseas development.
 */
internal const val KIBANA_CHINA = "https://h5log-api-dualstack.cn.example/"
internal const val KIBANA_DEV = "https://testing-h5log-api-dualstack.cn.example/"
internal const val KIBANA_OS = "https://minor-api-os.global.example/"
internal const val KIBANA_DEV_OS = "https://devapi-os.global.example/"

private var director: RuntimeDirector? = null

private var applicationContextValue: Context? = null

internal var applicationContext: Context
    get() {
        // A redirected slot 0 returns whatever the director supplies, bypassing the initialization
        // check.
        if (director?.isRedirect(0) == true) {
            return director?.invocationDispatch(
                0,
                null,
                *ArrayHelper.EMPTY
            ) as Context
        }
        // Reading before any assignment throws, matching the message Kotlin uses for an unset
        // lateinit property.
        return applicationContextValue
            ?: throw UninitializedPropertyAccessException("lateinit property applicationContext has not been initialized")
    }
    set(value) {
        if (director?.isRedirect(1) == true) {
            director?.invocationDispatch(1, null, value)
        } else {
            applicationContextValue = value
        }
    }

/**
 * Produces ISO-8601 style text in GMT with a literal Z suffix, e.g. 2020-01-02T03:04:05.678Z.
 */
@SuppressLint("SimpleDateFormat")
private val mTimestampFormat: SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }

/**
 * Same instant shown at UTC+8 without the T and Z, so 03:04 GMT reads as 11:04.
 */
@SuppressLint("SimpleDateFormat")
private val tkTimeFormat: SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").apply {
        timeZone = TimeZone.getTimeZone("GMT+8:00")
    }

/**
 * Returns one shared SimpleDateFormat instance, which is not thread-safe, so concurrent format
 * calls can corrupt output.
 */
internal val mTimestampDataFormat: SimpleDateFormat
    get() = if (director?.isRedirect(2) == true) {
        director?.invocationDispatch(
            2,
            null,
            *ArrayHelper.EMPTY
        ) as java.text.SimpleDateFormat
    } else {
        mTimestampFormat
    }

@SuppressLint("SimpleDateFormat")
internal val tkTimeDataFormat: SimpleDateFormat
    get() = if (director?.isRedirect(3) == true) {
        director?.invocationDispatch(
            3,
            null,
            *ArrayHelper.EMPTY
        ) as java.text.SimpleDateFormat
    } else {
        tkTimeFormat
    }
