/*
 * Adds hiding, skip and enable flags, token-based showing and a data reporter hook.
 */
package com.landaren.combo.interf

interface IUAModuleInternal : IUAModule {

    fun hide()

    fun setSkipFlag(skip: Boolean)

    fun setEnable(enable: Boolean)

    fun showWithToken(params: String?, callback: IUAModule.IUACallback)

    fun setDataReporter(reporter: (Boolean?, Boolean?, Any?) -> Unit)
}
