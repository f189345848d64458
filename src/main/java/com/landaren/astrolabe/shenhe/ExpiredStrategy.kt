/*
 * Lists the two expiry strategies, each carrying an integer code.
 */
package com.landaren.astrolabe.shenhe

enum class ExpiredStrategy(val value:Int) {
    NONE(0),
    EXPIRED(1)
}
