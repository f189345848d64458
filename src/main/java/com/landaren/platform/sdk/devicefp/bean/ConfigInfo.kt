/*
 * Holds a mutable list of property strings, initially empty.
 */
package com.landaren.platform.sdk.devicefp.bean

class ConfigInfo {
    val propertiesList = ArrayList<String>()
}
