/*
 * Declares a host-to-addresses lookup; the implementation interprets isMob.
 */
package com.landaren.combo.interf

import java.net.InetAddress

interface IDns {

    /**
     * 查询host对应的地址列表
     */
    fun lookup(host: String, isMob: Boolean): List<InetAddress>
}
