/*
 * Declares registering an element, looking one up by id and listing all elements;
 * DefaultElementsManager implements it.
 */
package com.landaren.combo.plugin.ui

/**
 * UI中元素的创建、管理统一由ElementManager管理，并由它统一分发事件
 */
interface IElementsManager {

    fun registerElement(element: ComboElement)

    fun getElement(elementId: String): ComboElement

    fun elements(): List<ComboElement>
}
