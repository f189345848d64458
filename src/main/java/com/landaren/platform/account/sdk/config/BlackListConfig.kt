/*
 * Holds the disabled manufacturers as ManufacturerConfig entries; the list may be null.
 */
package com.landaren.platform.account.sdk.config

data class BlackListConfig(
    val disabledManufacturer: List<ManufacturerConfig>?
)
