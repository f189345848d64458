/*
 * Holds a fully qualified class name as a compile-time constant.
 */
package com.landaren.combo.base.common

object InterfaceConst {
    const val COMBO_MODULE_FACTORY_IMPL = "com.landaren.combo.ComboModuleFactoryImpl"
}
