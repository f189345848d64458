/*
 * Declares three callbacks a UI implements to receive back presses, its own destruction and
 * results from a started activity.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * UI允许的外部回调，跟Activity一致
 */
interface IActivityLikeListener {

    fun onBackPressed()

    fun onDestroyed()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

}
