/*
 * Keeps one UI's elements in a ConcurrentHashMap keyed by element id, accepting only elements
 * whose id begins with the manager's interfaceId. Elements enter through registerElement and are
 * read back singly by id or as a list snapshot. Each member can be redirected through m__m at its
 * own index, 0 to 3.
 */
package com.landaren.combo.plugin.ui

import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import java.util.concurrent.ConcurrentHashMap

/**
 * 默认的 ElementManager
 */
open class DefaultElementsManager(interfaceId: String) : IElementsManager {

    companion object {
        // 热修复补丁的转发入口，为空时执行本地逻辑
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    val interfaceId: String = interfaceId
        get() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(3)) {
                return runtime.invocationDispatch(3, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    /**
     * The concurrent map lets registration and lookups run on different threads without external
     * locking. Registering the same id twice replaces the earlier element.
     */
    private val elements = ConcurrentHashMap<String, ComboElement>()

    override fun elements(): List<ComboElement> {
        val runtime = m__m
        if (runtime != null && runtime.isRedirect(2)) {
            @Suppress("UNCHECKED_CAST")
            return (runtime.invocationDispatch(2, this, *ArrayHelper.EMPTY) as List<ComboElement>)
        }
        // Copies the values into a new list, so later registrations do not change a list already
        // returned. Order follows the map's iteration, not the order of registration.
        return (elements.values.toList())
    }

    override fun getElement(elementId: String): ComboElement {
        val runtime = m__m
        if (runtime != null && runtime.isRedirect(1)) {
            return (runtime.invocationDispatch(
                1,
                this,
                elementId
            ) as ComboElement)
        }
        // A missing id throws instead of returning null, so an element must be registered before
        // it is looked up.
        return elements[elementId]
            ?: throw RuntimeException("cannot get element :$elementId in interface:$interfaceId")
    }

    override fun registerElement(element: ComboElement) {
        val runtime = m__m
        if (runtime != null && runtime.isRedirect(0)) {
            runtime.invocationDispatch(0, this, element)
            return
        }
        // This is a prefix test only. With interfaceId "login", ids "login_btn" and "loginX" both
        // pass, while "signup_btn" throws before anything is stored.
        if (!element.id.startsWith(interfaceId)) {
            throw RuntimeException("the added element[${element.id}] does not belong to UI[$interfaceId]")
        }
        elements[element.id] = element
    }
}
