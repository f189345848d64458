/*
 * Returning identity "16" sends shares to WeChat's friend share screen.
 */
package com.landaren.sora.share.weixin.bypass

class WeiXinBypassFriendPlatform : WeiXinBypassBasePlatform() {
    override fun identity(): String {
        return "16"
    }
}
