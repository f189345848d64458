/*
 * Tells whether a deep link arrived at activity creation or through a new intent.
 */
package com.landaren.sdk.hoyolink.const_

enum class LaunchType {

    ON_CREATE,

    NEW_INTENT
}
