/*
 * Plain holder for one manufacturer's blacklist entry: name, timeout and optional disabled
 * versions.
 */
package com.landaren.platform.account.sdk.config

data class ManufacturerConfig(
    val manufacturer: String,
    val timeout: Int,
    val disabledVersions: List<String>?
)
