package com.landaren.platform.oaidkit.util

import android.content.Context

object FileUtil {
    /**
     * Reads a certificate shipped in the app's assets as text; a missing asset throws, which the
     * callers catch.
     */
    fun readCert(context: Context, assetName: String): String =
        context.assets.open(assetName).bufferedReader().use { it.readText() }
}
