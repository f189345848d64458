/*
 * Holds one process-wide, mutable list of share status listeners that any caller can read or
 * replace.
 */
package com.landaren.myssdk.share.utils

object ShareListenerWrapper {

    var mysShareStatusListenerList: MutableList<MysShareStatusListener> = mutableListOf()
}
