/*
 * Lists the two regions stored through HoYoLinkConfig.setCurrentArea.
 */
package com.landaren.sdk.hoyolink.const_

enum class Area {
    MAINLAND,

    OVERSEA
}
