/*
 * Keeps each module's callback under its module name, so callback can route a result to it after
 * register has filled the map.
 */
package com.torvinor.framework.base

import com.torvinor.framework.utils.ComboLog

class ModuleCallbackManager {

    var otherModuleCallbacks: HashMap<String, ModuleCallback?> = HashMap()

    fun register(modules: Map<String,BaseModule>?){
        modules?.forEach {
            ComboLog.d(it.key)
            otherModuleCallbacks[it.key] = it.value.moduleCallback
        }
    }

    fun callback(moduleName: String?, result: String?) {
        // A null name, an unknown name or a null stored callback does nothing.
        otherModuleCallbacks[moduleName]?.onResult(result)
    }
}
