/*
 * Declares the headset Bluetooth permission check and request, the current output port type, and
 * an event name for port changes.
 */
package com.landaren.combo.interf

import com.landaren.combo.base.IInvokeCallback

interface IHeadsetBluetoothModuleInternal : IComboModuleInterfaceRoot {

    fun headSetBluetoothPermissionOpen():Boolean

    fun getOutputPortType() : String

    /**
     * 请求耳机蓝牙权限
     */
    fun requestHeadSetPermission(callback: IInvokeCallback)

    object NotifyEvent {
        const val OUTPUT_PORT_TYPE_CHANGE = "output_port_type_change"

    }
}
