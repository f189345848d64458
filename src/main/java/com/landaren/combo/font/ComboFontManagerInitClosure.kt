/*
 * Runnable that removes the old font directory through ComboFontManager.deleteOldPath when run.
 */
package com.landaren.combo.font

import android.content.Context
import java.io.File

/**
 * 删除旧字体文件夹的Runnable
 */
class ComboFontManagerInitClosure(private val context: Context, private val oldFontDir: File) : Runnable {
    override fun run() {
       ComboFontManager.deleteOldPath(context, oldFontDir)
    }
}
