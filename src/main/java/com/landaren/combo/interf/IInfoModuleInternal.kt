/*
 * Adds a read-only webviewAnimationEnable flag to the info module.
 */
package com.landaren.combo.interf

interface IInfoModuleInternal : IInfoModule {

    val webviewAnimationEnable: Boolean
}
