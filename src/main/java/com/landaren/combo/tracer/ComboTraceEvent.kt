/*
 * Base type for trace events, giving each one an action id, a name, a type and a stage code.
 */
package com.landaren.combo.tracer

import com.landaren.combo.base.IComboTraceEvent

abstract class ComboTraceEvent(

    /**
     * 事件Id
     */
    val actionId: Int,

    /**
     * event名称
     */
    val actionName: String,

    /**
     * event类型
     */
    val type: Int,

    /**
     * 事件发生场景
     */
    val stage: Int
) : IComboTraceEvent
