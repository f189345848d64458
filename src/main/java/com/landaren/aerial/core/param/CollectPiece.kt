/*
 * Each piece yields one parameter: collect calls doCollect, logs the raw value, then writes it
 * under name, storing "Unknown" for null or empty.
 */
package com.landaren.aerial.core.param

import android.content.Context
import com.landaren.aerial.core.utils.LogUtil

interface CollectPiece {
    val name: String

    fun collect(context: Context,map:MutableMap<String,String>) {
        val result = doCollect(context)
        LogUtil.v("collect $name -> ${result}")
        map[name] = result.strOrUnknown()
    }

    fun doCollect(context: Context):String?
}
