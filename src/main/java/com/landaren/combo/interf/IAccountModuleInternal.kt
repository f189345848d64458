/*
 * Extends the account module with one internal call that invalidates login state.
 */
package com.landaren.combo.interf

interface IAccountModuleInternal : IAccountModule {
    fun invalidLoginState()
}
