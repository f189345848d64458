/*
 * Callback with separate success and failure outcomes for a permission request.
 */
package com.landaren.platform.account.sdk.utils

interface RequestPermissionResultCallback {
    fun onSuccess()

    fun onFailure()
}
