/*
 * String helpers: strOrUnknown swaps null or empty for "Unknown"; isInvalid also rejects text of
 * only zeros and hyphens, e.g. "0000-00".
 */
@file:JvmName("CollectPieceKt")

package com.landaren.aerial.core.param

import java.util.regex.Pattern

fun String?.strOrUnknown():String {
    return if (this.isNullOrEmpty()) "Unknown"
    else this
}

fun String?.isInvalid() :Boolean {
    if (this.isNullOrEmpty()) {
        return true
    }
    return Pattern.matches("^[0\\-]+$", this)
}
