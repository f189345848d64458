/*
 * Names a call as a module and method plus string params and an index. path joins the two names
 * with an underscore, and fromPath splits a joined name back apart.
 */
package com.landaren.combo.base

class InvokePath(
    val moduleName: String,
    val methodName: String,
    val params: String,
    val index: Int
) {

    fun path(): String {
        return "${moduleName}_${methodName}"
    }

    companion object {
        fun fromPath(invokePath: String, params: String?, index: Int = -1): InvokePath {
            if (invokePath == "") {
                throw RuntimeException("invokeFuncName must not be empty.")
            }
            // The split happens at the first underscore only: "pay_create_order" gives module
            // "pay" and method "create_order", so a module name cannot contain an underscore.
            if (!"_".toRegex().containsMatchIn(invokePath)) {
                throw RuntimeException("cannot parse invokeFuncName: $invokePath to method call.")
            }
            return InvokePath(
                moduleName = invokePath.substring(0, invokePath.indexOf("_")),
                methodName = invokePath.substring(invokePath.indexOf("_") + 1, invokePath.length),
                params = params ?: "",
                index = index
            )
        }
    }

}
