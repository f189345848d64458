/*
 * Keeps a last-in-first-out stack of UI events in a LinkedList whose tail is the top, and calls
 * one registered close listener when the stack is left empty with no activity present. push, pop
 * and peek all work on the tail. remove and interruptUI share the emptiness check, but interruptUI
 * also treats a lone "Common.Alert" as empty.
 */
package com.landaren.combo.plugin.ui

import android.content.Intent
import com.landaRen.support.utils.ActivityManager
import com.landaRen.support.utils.LogUtils
import java.util.LinkedList

internal object UIStack {
    val uiStacks: LinkedList<IComboUIEvent> = LinkedList()
    /**
     * Starts as a no-op, so remove and interruptUI are safe to call before registration;
     * registering again replaces the previous listener.
     */
    private var closeListener: () -> Unit = {}

    val EMPTY_EVENT: IComboUIEvent = object : IComboUIEvent {
        override fun elements(): List<ComboElement> {
            return emptyList()
        }

        override fun closeUI() {}

        override fun eventId(): String {
            return ""
        }

        override fun notifyMessage(msgId: Int, msgParams: String) {}

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

        override fun onBackPressed() {}
        override fun onDestroyed() {}
        override fun showUI() {}
        override fun updateUI(elements: List<ComboElement>) {}
    }


    /**
     * 将 UI 事件置入栈中
     */
    fun push(event: IComboUIEvent) {
        uiStacks.offerLast(event)
    }

    /**
     * 从栈顶取出 UI 事件
     */
    fun pop(): IComboUIEvent {
        // removeLast throws NoSuchElementException on an empty stack, whereas peek returns null.
        return uiStacks.removeLast()
    }

    /**
     * 从栈中移除元素
     */
    fun remove(event: IComboUIEvent) {
        val eventId = event.eventId()
        uiStacks.remove(event)
        // The removed event's own id must not be "Common.Alert", so closing an alert never fires
        // the listener.
        if (eventId != "Common.Alert" && uiStacks.size == 0
            && !ActivityManager.getInstance().hasActivity()
        ) {
            closeListener()
            LogUtils.w("login_cancel_in: ${event.eventId()}")
        }
    }

    /**
     * 处理中断
     */
    fun interruptUI() {
        // For example, a stack holding only "Common.Alert" fires the listener, but a stack holding
        // two events does not.
        if (((uiStacks.size == 1 && lastEventId() == "Common.Alert") || uiStacks.size == 0)
            && !ActivityManager.getInstance().hasActivity()
        ) {
            closeListener()
            LogUtils.w("login_cancel_in: interrupt")
        }
    }

    /**
     * 注册取消登录相关事件的监听
     */
    fun registerCloseListener(closeListener: () -> Unit = {}) {
        this.closeListener = closeListener
    }

    /**
     * 查看栈顶的 UI 事件（不移除）
     */
    fun peek(): IComboUIEvent? {
        return uiStacks.peekLast()
    }

    /**
     * 栈中是否包含
     */
    operator fun contains(eventId: String) = uiStacks.any { it.eventId() == eventId }

    /**
     * 栈顶 UI 事件的 Id，栈空时返回空字符串
     */
    fun lastEventId(): String {
        return peek()?.eventId() ?: ""
    }

    /**
     * 栈大小
     */
    fun size() = uiStacks.size
}
