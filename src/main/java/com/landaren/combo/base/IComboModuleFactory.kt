/*
 * Supplies two string-to-string maps, one for combo modules and one for dispatchers.
 */
package com.landaren.combo.base

import java.util.HashMap

interface IComboModuleFactory {

    /**
     * 加载ComboModule
     */
    fun loadComboModules(): HashMap<String, String>

    /**
     * 加载ComboDispatcher
     */
    fun loadDispatchers(): HashMap<String, String>
}
