/*
 * Presenter base like BaseInterfacePresenter but without a subscription container. Its lifecycle
 * callbacks are empty, and it asks for UIStack tracing.
 */
package com.landaren.combo.plugin.ui

@Open
abstract class BaseInterfacePresenterWithOutSub(private val currentInterfaceId: String) : IUILifecycle {

    fun getCurrentInterfaceId(): String = currentInterfaceId

    override fun onCreate() {
    }

    /**
     * 界面销毁阶段回调
     */
    override fun onDestroy() {
    }

    override fun needTraceUIStack(): Boolean = true
}
