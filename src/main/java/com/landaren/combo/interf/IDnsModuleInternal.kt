/*
 * Module whose single member exposes an IDns instance for lookups.
 */
package com.landaren.combo.interf

interface IDnsModuleInternal : IComboModuleInterfaceRoot {

    val instance: IDns
}
