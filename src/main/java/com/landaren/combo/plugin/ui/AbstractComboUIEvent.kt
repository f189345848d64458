/*
 * Base for a plugin UI event that hands its lifecycle to a presenter of type T, which subclasses
 * supply, and its element queries to an elements manager built from the interface id. showUI calls
 * the presenter's onCreate, pushes this event onto UIStack when the presenter asks for tracing,
 * then calls the subclass's show. closeUI runs the same steps in reverse order: it removes the
 * event from the stack, calls onDestroy, then calls close. Back presses, activity results and
 * destroy callbacks go to an optional activity-like listener. updateUI and notifyMessage go to
 * registered lambdas, and each registration replaces the previous one.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent

/**
 * 抽象插件显示事件
 */
@Open
abstract class AbstractComboUIEvent<T : IUILifecycle>(val interfaceId: String,
                                                      private val elementsManager: IElementsManager = DefaultElementsManager(interfaceId)) : IComboUIEvent {

    /**
     * This value is only stored and read through the internal accessors; showUI and closeUI use
     * getLifecyclePresenter instead.
     */
    private var defaultPresenter: IUILifecycle? = null
    private var activityLikeListener: IActivityLikeListener? = null

    internal fun getDefaultPresenter(): IUILifecycle? = defaultPresenter

    internal fun setDefaultPresenter(defaultPresenter: IUILifecycle?) {
        this.defaultPresenter = defaultPresenter
    }

    internal fun getActivityLikeListener(): IActivityLikeListener? = activityLikeListener

    internal fun setActivityLikeListener(activityLikeListener: IActivityLikeListener?) {
        this.activityLikeListener = activityLikeListener
    }

    /**
     * 注册默认的UI生命周期
     */
    fun registerDefaultUILifecycle(presenter: IUILifecycle) {
        defaultPresenter = presenter
    }

    fun registerActivityLikeListener(listener: IActivityLikeListener) {
        activityLikeListener = listener
    }

    /**
     * Both listeners start as no-op lambdas, so updateUI and notifyMessage do nothing until a
     * listener is registered.
     */
    private var updateElementListener: (List<ComboElement>) -> Unit = {}

    private var notifyMessageListener: (msgId: Int, msgParams: String) -> Unit = { _: Int, _: String -> }

    fun registerUpdateListener(listener: (List<ComboElement>) -> Unit) {
        updateElementListener = listener
    }

    fun registerNotifyMessageListener(listener: (msgId: Int, msgParams: String) -> Unit) {
        notifyMessageListener = listener
    }

    fun elementsManager(): IElementsManager {
        return elementsManager
    }

    /**
     * The result comes straight from the elements manager's getElement, so this class adds no
     * handling for an unknown id.
     */
    fun findElementById(elementId: String): ComboElement {
        return elementsManager.getElement(elementId)
    }

    override fun elements(): List<ComboElement> {
        return elementsManager.elements()
    }

    /**
     * 展示插件ui，需要时压入UI栈
     */
    override fun showUI() {
        // onCreate runs before the push and before show, so the presenter is set up before the
        // event is tracked or displayed.
        getLifecyclePresenter().onCreate()
        if (getLifecyclePresenter().needTraceUIStack()) {
            com.landaRen.support.utils.LogUtils.i("UIStack log push $interfaceId")
            UIStack.push(this)
        }
        show()
    }

    /**
     * 当接到进行销毁的回调时候会执行该动作
     */
    override fun closeUI() {
        // This is the exact reverse of showUI, so the event leaves the stack before its presenter
        // is destroyed and the UI is closed.
        if (getLifecyclePresenter().needTraceUIStack()) {
            com.landaRen.support.utils.LogUtils.i("UIStack log remove $interfaceId")
            UIStack.remove(this)
        }

        getLifecyclePresenter().onDestroy()
        close()
    }

    /**
     * When no listener is registered, the back press is ignored.
     */
    override fun onBackPressed() {
        activityLikeListener?.onBackPressed()
    }

    /**
     * 界面销毁时回调
     */
    override fun onDestroyed() {
        activityLikeListener?.onDestroyed()
    }

    /**
     * 打开ui
     */
    abstract fun show()

    /**
     * 关闭ui
     */
    abstract fun close()

    /**
     * 获取UI生命周期支配的Presenter
     */
    abstract fun getLifecyclePresenter(): T

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityLikeListener?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The event id is the interface id given at construction.
     */
    override fun eventId(): String = interfaceId

    override fun updateUI(elements: List<ComboElement>) {
        updateElementListener.invoke(elements)
    }

    override fun notifyMessage(msgId: Int, msgParams: String) {
        notifyMessageListener(msgId, msgParams)
    }
}
