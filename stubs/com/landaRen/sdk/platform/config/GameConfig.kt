// Stands in for the login SDK (com.landaRen.sdk.platform, not to be had): the game's settings that
// init hands to the SDK.
package com.landaRen.sdk.platform.config

class GameConfig {
    var gameKey: String? = null
    var appKey: String? = null
    var taptapClientId: String? = null
    var bbsAuthKey: String? = null
    var gameResourceName: String? = null
    var comboId: String? = null
    var deviceId: String? = null
}
