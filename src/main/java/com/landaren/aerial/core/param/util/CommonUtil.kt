/*
 * Shared helpers for the other utilities: a permission check that gates their platform queries,
 * and reading the whole text of a file or reader.
 */
package com.landaren.aerial.core.param.util

import android.content.Context
import android.content.pm.PackageManager
import com.landaren.aerial.core.utils.LogUtil
import java.io.FileReader
import java.io.Reader

object CommonUtil {

    /**
     * True only when every listed permission is granted to this package. An empty list gives true
     * and a null context gives false. The first denied permission is logged and ends the scan.
     */
    fun allPermissionsGranted(context: Context?, permissions: List<String>): Boolean {
        // check context
        val ctx = context ?: return false

        // check package manager
        val pm = ctx.packageManager ?: return false
        val ctxPackageName = ctx.packageName ?: return false

        // check permissions
        permissions.forEach {
            val isGranted = pm.checkPermission(it, ctxPackageName) == PackageManager.PERMISSION_GRANTED
            if (!isGranted) {
                LogUtil.d("checkPermissions failed, no $it permission")
                return false
            }
        }
        return true
    }

    // Load the entire file as a string.
    @Throws(Exception::class)
    fun loadFileAsString(fileName: String): String {
        val reader = FileReader(fileName)
        return reader.use { loadReaderAsString(it) }
    }

    @Throws(Exception::class)
    fun loadReaderAsString(reader: Reader): String {
        val buffer = StringBuilder()
        val chars = CharArray(4096)
        var read: Int = reader.read(chars)
        // Loops until read returns -1, appending only the count actually read from each 4096-char
        // chunk; the caller still owns and closes the reader.
        while (read >= 0) {
            buffer.append(chars, 0, read)
            read = reader.read(chars)
        }
        return buffer.toString()
    }
}
