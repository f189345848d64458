package com.landaren.combo.account

import com.landaren.combo.config.ConfigCenter
import com.landaren.combo.interf.IAccountModule

/**
 * All calls delegate to the channel implementation chosen once when this object is first used.
 */
object AccountModule : IAccountModule by channelImpl

private val channelImpl: BaseChannelAccountModule = instantiateChannelModule()

// Loads the channel implementation named by the "jar_name" runtime config, defaulting to MDKCNModule
private fun instantiateChannelModule(): BaseChannelAccountModule {
    val channelName = ConfigCenter.runtimeConfig().extensionValue("jar_name")
    if (channelName != null) {
        // The configured class must expose a getInstance method returning a
        // BaseChannelAccountModule, otherwise loading fails with an exception.
        val accountModuleClass = Class.forName(channelName)
        val instance = accountModuleClass.getMethod("getInstance")
        val channelInstance = instance.invoke(accountModuleClass)
        return channelInstance as BaseChannelAccountModule
    }
    return MDKCNModule
}
