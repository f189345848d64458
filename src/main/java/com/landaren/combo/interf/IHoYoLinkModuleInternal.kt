/*
 * Combines the root module contract with game lifecycle callbacks and adds no members.
 */
package com.landaren.combo.interf

interface IHoYoLinkModuleInternal : IComboModuleInterfaceRoot, IGameLifecycle
