/*
 * Holds one Combo UI element's state in plain backing fields: its id, click invocation, named
 * sub-invocations, sub-action mapping, text, visibility, hint, checked flag and type. Every
 * accessor first copies the shared companion m__m into a local. If it is non-null and isRedirect
 * reports true for that accessor's index, the accessor hands the call to invocationDispatch and
 * returns its cast result instead of touching the field, and a redirected setter returns without
 * storing. The indices run from 0 through 16, and no two accessors share one.
 */
package com.landaren.combo.plugin.ui

import com.landaren.combo.interf.INormalCallback
import com.landaren.hotfix.runtime.helper.ArrayHelper
import com.landaren.hotfix.runtime.patch.RuntimeDirector
import org.json.JSONObject

/**
 * 工具在Element基类，所有其他类型的Element都继承自这个基类
 * 该类由Combo内部构建时使用,给外部提供的一组工厂方法用于构建扩展类型的Element
 */
open class ComboElement constructor(id: String) {

    /**
     * m__m is shared by every ComboElement instance, so one assignment redirects accessors on all
     * elements at once. Each access reads it once into a local, so the check and the dispatch see
     * the same value.
     */
    companion object {
        // 热修复补丁的转发入口，为空时执行本地逻辑
        @JvmField
        var m__m: RuntimeDirector? = null
    }

    /**
     * The id is fixed at construction and has no setter. DefaultElementsManager only accepts an
     * element whose id starts with the manager's interfaceId.
     */
    val id: String = id
        get() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(16)) {
                return runtime.invocationDispatch(16, this, *ArrayHelper.EMPTY) as String
            }
            return field
        }

    /**
     * 构建元素时真正要执行的回调，包括默认的行为跟子行为
     */
    @Transient
    open var invocation: ((params: JSONObject, callback: INormalCallback?) -> Unit) = { _, _ -> }
        get() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(0)) {
                @Suppress("UNCHECKED_CAST")
                return runtime.invocationDispatch(0, this, *ArrayHelper.EMPTY) as ((params: JSONObject, callback: INormalCallback?) -> Unit)
            }
            return field
        }
        /**
         * The setter is internal, so only code in this module, such as
         * ComboElementFactory.baseElement, can replace the invocation. Until then the default
         * lambda ignores both arguments and does nothing.
         */
        internal set(value) {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(1)) {
                runtime.invocationDispatch(1, this, value)
                return
            }
            field = value
        }

    /**
     * 元素的子行为
     * 如输入元素，除了默认的输入行为之外，还需要回调新键盘的关闭回调
     */
    @Transient
    open var subInvocations: MutableMap<String, ((params: JSONObject, callback: INormalCallback?) -> Unit)> =
        mutableMapOf()
        get() {
            // Entries are keyed by a string name. The setter replaces the whole map rather than
            // merging into it.
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(12)) {
                @Suppress("UNCHECKED_CAST")
                return runtime.invocationDispatch(12, this, *ArrayHelper.EMPTY) as MutableMap<String, ((params: JSONObject, callback: INormalCallback?) -> Unit)>
            }
            return field
        }
        set(value) {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(13)) {
                runtime.invocationDispatch(13, this, value)
                return
            }
            field = value
        }

    /**
     * 元素映射的子行为集合，对应最终UI接口中用户实现的callAction，所有从任意UI中分支出去的子行为都命名成非零正数，主行为用零表示
     */
    @Transient
    open var subActions: MutableMap<Int, String> = mutableMapOf()
        get() {
            // When not redirected, the getter returns the stored map itself, so callers can add
            // entries to it in place.
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(14)) {
                @Suppress("UNCHECKED_CAST")
                return runtime.invocationDispatch(14, this, *ArrayHelper.EMPTY) as MutableMap<Int, String>
            }
            return field
        }
        set(value) {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(15)) {
                runtime.invocationDispatch(15, this, value)
                return
            }
            field = value
        }

    /**
     * Defaults to null, but baseElement always assigns it from a non-null String;
     * applyComboElement copies it into a TextView.
     */
    open var text: String? = null
        get() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(2)) {
                return runtime.invocationDispatch(2, this, *ArrayHelper.EMPTY) as String?
            }
            return field
        }
        set(value) {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(3)) {
                runtime.invocationDispatch(3, this, value)
                return
            }
            field = value
        }
    /**
     * Defaults to false, which applyComboElement turns into View.GONE, so an element not marked
     * visible takes no layout space.
     */
    open var visible: Boolean = false
        get() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(4)) {
                return runtime.invocationDispatch(4, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(5)) {
                runtime.invocationDispatch(5, this, value)
                return
            }
            field = value
        }
    open var hintText: String? = null
        get() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(6)) {
                return runtime.invocationDispatch(6, this, *ArrayHelper.EMPTY) as String?
            }
            return field
        }
        /**
         * Like invocation, the hint can only be assigned from inside this module.
         */
        internal set(value) {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(7)) {
                runtime.invocationDispatch(7, this, value)
                return
            }
            field = value
        }
    open var isChecked = false
        get() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(8)) {
                return runtime.invocationDispatch(8, this, *ArrayHelper.EMPTY) as Boolean
            }
            return field
        }
        set(value) {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(9)) {
                runtime.invocationDispatch(9, this, value)
                return
            }
            field = value
        }
    /**
     * baseElement sets neither type nor isChecked, so elements built there keep 0 and false unless
     * a caller assigns them.
     */
    open var type: Int = 0
        get() {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(10)) {
                return runtime.invocationDispatch(10, this, *ArrayHelper.EMPTY) as Int
            }
            return field
        }
        set(value) {
            val runtime = m__m
            if (runtime != null && runtime.isRedirect(11)) {
                runtime.invocationDispatch(11, this, value)
                return
            }
            field = value
        }
}
