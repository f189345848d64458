/*
 * Returning identity "17" sends shares to WeChat's timeline share screen.
 */
package com.landaren.sora.share.weixin.bypass

class WeiXinBypassTimelinePlatform : WeiXinBypassBasePlatform() {
    override fun identity(): String {
        return "17"
    }
}
