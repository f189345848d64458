/*
 * Deletes one file by path when run, skipping files that do not exist and printing any exception
 * instead of throwing it.
 */
package com.landaren.combo.font

import java.io.File

 class DeleteFileRunnable(private val path: String) : Runnable {
    override fun run() {
        try {
            val file = File(path)
            if (file.exists()) {
                file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
