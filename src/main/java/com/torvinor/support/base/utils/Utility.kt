package com.torvinor.support.base.utils

import com.landaRen.support.utils.BitmapUtils
import com.landaRen.support.utils.LogUtils
import com.landaren.hotfix.runtime.patch.RuntimeDirector

/**
 * A number is valid when it parses as a 32-bit signed int, e.g. "42" or "-7"; "3.5" or
 * "2147483648" fail.
 */
object Utility {
    @JvmField
    var m__m: RuntimeDirector? = null

    @JvmStatic
    fun numberValid(number: String?): Boolean {
        if (m__m != null && m__m!!.isRedirect(0)) {
            return m__m!!.invocationDispatch(0, null, number) as Boolean
        }
        // A null number counts as valid, only a non-null unparsable string returns false.
        if (number != null) {
            try {
                Integer.parseInt(number)
            } catch (e: NumberFormatException) {
                LogUtils.d("Not the string of a number", e)
                return false
            }
        }
        return true
    }

    /**
     * Writes a base64 image, with or without its "data:...;base64," prefix, to the file at path.
     */
    @JvmStatic
    fun convertBase64ToFile(base64: String, path: String): Boolean =
        BitmapUtils.decoderBase64File(base64, path)

    /**
     * Whether path is an http or https address.
     */
    @JvmStatic
    fun isNetworkResource(path: String?): Boolean =
        path != null && (path.startsWith("http://", true) || path.startsWith("https://", true))
}
