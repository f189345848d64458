/*
 * Holds a caller's game, version, language, domain prefix, device and account strings; four
 * properties are internal, so code outside the module can only replace them through the set
 * methods, not read them.
 */
package com.landaren.combo.info

/**
 * Generated equals, hashCode and copy cover all seven constructor properties, internal ones
 * included.
 */
data class CallerInfo(
    internal var game: String,
    internal var gameBiz: String,
    var gameVersion: String,
    internal var domainPrefix: String,
    var language: String,
    internal var deviceId: String,
    var accountId: String,
) {

    /** Public setters for the fields whose properties are internal to the module. */
    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    fun setGame(game: String) {
        this.game = game
    }

    fun setGameBiz(gameBiz: String) {
        this.gameBiz = gameBiz
    }

    fun setDomainPrefix(domainPrefix: String) {
        this.domainPrefix = domainPrefix
    }
}
