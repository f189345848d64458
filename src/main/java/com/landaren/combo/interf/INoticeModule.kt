/*
 * Declares the notice module: showing and closing notices, passing notice URLs, synchronous
 * pop-notice and pop-image queries, and listeners for show and close events. Lifecycle hooks come
 * from IGameLifecycle.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

import java.util.HashMap

interface INoticeModule : IComboModuleInterfaceRoot, IGameLifecycle {

    /**
     * SDK热更新启动后，通知宿主SDK启动完成，供宿主显示公告
     *
     * 宿主可以选择SDK帮助默认显示公告，也可以选择自定义公告显示时机。
     * 自行显示公告时机后，宿主需调用这个方法，通知SDK，否则服务端（运营侧）会认为SDK没有弹出公告，可能会导致推送补发信息时出现推送没有加到消息列表中的情况
     */
    fun showNotice(showWithoutAnimator: Boolean, callback: IInvokeCallback)

    /**
     * Reports events to the given handler as URL strings, unlike showNotice, which reports through
     * an IInvokeCallback.
     */
    fun showAnnouncementWithSpecificParams(
        showWithoutAnimator: Boolean,
        params: HashMap<String, String>,
        eventHandler: IAnnouncementHandler,
    )

    /**
     * Register and unregister take the same listener type. Keep a reference to the registered
     * object so it can be passed to unregister later.
     */
    fun registerOnAnnouncementEvent(event: IOnAnnouncementEvent)

    fun unregisterOnAnnouncementEvent(event: IOnAnnouncementEvent)

    /**
     * 用于关闭由SDK内部启动的公告页
     *
     * SDK内部启动是指没有从宿主接收到任何自定义公告链接的情况下，由SDK自动调用方法启动的公告页
     * @param params 定义公告页关闭发生的原因，用于埋点
     */
    fun closeNotice(params: String?)

    /**
     * 传递可用的公告url，供SDK内部使用
     * @param params 可用的公告url
     */
    fun setNoticeUrl(params: String?)

    /**
     * 同步操作，获取新版公告信息
     */
    fun showPopNotice(): String

    /**
     * 同步操作,获取开屏图片
     */
    fun showPopImage(params: String?): String

    /**
     * Takes the same input as showPopImage but returns nothing, for callers that do not need the
     * result.
     */
    fun showPopImageWithoutReturn(params: String?)

    object InvokeName {
        const val SHOW_NOTICE = "show_notice"
        const val CLOSE_NOTICE = "close_notice"
        const val ENTER_GAME = "enter_game"
        const val START_SERVICE = "start_service"
        const val SET_NOTICE_URL = "set_notice_url"
        const val SHOW_POP_NOTICE = "show_pop_notice"
        const val SHOW_POP_IMAGE = "show_pop_image"
    }

    /**
     * Listener with two events, one when a notice is shown and one when it is closed.
     */
    interface IOnAnnouncementEvent {
        fun onShow()
        fun onClose()
    }

    /**
     * Receives each event as a single URL string.
     */
    interface IAnnouncementHandler {
        fun onEvent(url: String)
    }
}
