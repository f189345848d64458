/*
 * Mutable holder for a module's name, path and optional extra-parameter string, printed readably
 * by toString.
 */
package com.torvinor.framework.entity

class ChannelConfigEntity {
    var moduleName: String = ""
    var modulePath: String = ""
    var extParams: String? = ""
    override fun toString(): String {
        return "ChannelConfigEntity(moduleName='$moduleName', modulePath='$modulePath', extParams=$extParams)"
    }
}
