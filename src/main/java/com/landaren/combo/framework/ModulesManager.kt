/*
 * Builds two name-keyed registries of singleton objects, modules and dispatchers, the first time
 * the object is accessed. A fixed factory class supplies maps of names to class names. Each class
 * is loaded by reflection and its static INSTANCE field is read, so only classes exposing such a
 * field fit, as Kotlin objects do. Lookups then read the concurrent maps.
 */
package com.landaren.combo.framework

import androidx.annotation.Keep
import com.landaRen.support.utils.LogUtils
import com.landaren.combo.base.IComboDispatcher
import com.landaren.combo.base.IComboModuleFactory
import com.landaren.combo.interf.IComboModuleInterfaceRoot
import java.util.concurrent.ConcurrentHashMap

/**
 * 反射到指定SDK的类, 相当于传统反射
 */
@Keep
object ModulesManager {

    private val mModules = ConcurrentHashMap<String, IComboModuleInterfaceRoot>()

    private val mDispatchers = ConcurrentHashMap<String, IComboDispatcher>()

    init {
        val classLoader = javaClass.classLoader
                ?: throw RuntimeException("cannot found classloader when load support Modules.")
        // newInstance needs an accessible no-argument constructor, and a missing factory class or
        // a failed cast makes the object's initialization fail.
        val moduleFactory: IComboModuleFactory = classLoader.loadClass("com.landaren.combo.ComboModuleFactoryImpl").newInstance() as IComboModuleFactory

        // 分析module
        moduleFactory.loadComboModules().forEach {
            val module = reflectObjectInstanceByClassName<IComboModuleInterfaceRoot>(classLoader, it.value)
            // A class that cannot be loaded yields null, and its name is left out silently, so
            // loadModule returns null for it.
            module?.let { module -> mModules[it.key] = module }
        }

        // 分析dispatchers
        moduleFactory.loadDispatchers().forEach {
            val module = reflectObjectInstanceByClassName<IComboDispatcher>(classLoader, it.value)
            module?.let { module -> mDispatchers[it.key] = module }
        }
    }

    fun loadModule(moduleName: String) = mModules[moduleName]

    fun comboModules() = mModules.values

    /**
     * Returns the live map itself, not a copy.
     */
    fun dispatchers() = mDispatchers

    @Suppress("UNCHECKED_CAST")
    private fun <T> reflectObjectInstanceByClassName(classLoader: ClassLoader, className: String): T? {
        val targetClass = try {
            classLoader.loadClass(className)
        } catch (e: Exception) {
            return null
        }
        LogUtils.v("combo reflect class: $className")
        return targetClass.getField("INSTANCE").get(null) as T?
    }

}
