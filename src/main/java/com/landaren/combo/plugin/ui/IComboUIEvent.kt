/*
 * Adds element access, show, close, update, message delivery and an event id on top of the
 * activity-like callbacks.
 */
package com.landaren.combo.plugin.ui

/**
 * UI事件接口，所有combo创建的UI必须发送的关键事件
 */
interface IComboUIEvent : IActivityLikeListener {

    fun elements(): List<ComboElement>

    fun showUI()

    fun closeUI()

    fun updateUI(elements: List<ComboElement>)

    fun notifyMessage(msgId: Int, msgParams: String)

    fun eventId(): String
}
