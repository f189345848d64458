/*
 * Presenter base that owns one CompositeSubscription for its interface id. Subclasses add
 * subscriptions to it through the getter, and onDestroy clears them. It asks for UIStack tracing.
 */
package com.landaren.combo.plugin.ui

import rx.subscriptions.CompositeSubscription

@Open
abstract class BaseInterfacePresenter(private val currentInterfaceId: String) : IUILifecycle {
    private val compositeSubscription = CompositeSubscription()

    fun getCurrentInterfaceId(): String = currentInterfaceId

    fun getCompositeSubscription(): CompositeSubscription {
        return compositeSubscription
    }

    override fun onCreate() {
    }

    /**
     * 界面销毁阶段回调
     */
    override fun onDestroy() {
        // clear unsubscribes every added subscription but keeps the composite usable for later
        // additions.
        compositeSubscription.clear()
    }

    override fun needTraceUIStack(): Boolean = true
}
