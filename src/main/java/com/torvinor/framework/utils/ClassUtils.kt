/*
 * Finds objects and calls their methods by reflection, converting the reflection failures it
 * catches into logged warnings plus a null or false result instead of exceptions. classLoading
 * resolves a class by name and gets its instance from a no-argument getInstance, either on the
 * Kotlin Companion object or as a static method of the class. invokeReturn and invoke both look up
 * a public one-argument method taking java.util.Map and call it on a given object. The first
 * returns the result, and the second only reports whether the call completed. Nothing is cached,
 * so every call repeats the lookup.
 */
package com.torvinor.framework.utils

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.Log
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

@SuppressLint("TorviNorLogNotClose")
@Suppress("DeprecatedCallableAddReplaceWith")
class ClassUtils {
    companion object {
        /**
         * 使用此方法前请一定确保类存在，类调用会吃掉异常，如果return obj == null，那么调用就会出问题。
         */
        @Deprecated(message = "将会被移除，不建议使用")
        inline fun <reified T> classLoading(className: String, isKotlin: Boolean): T? {
            ComboLog.d("class loading className : $className,isKotlin : $isKotlin")
            // A null or empty name stops before any reflection and yields null.
            if (TextUtils.isEmpty(className)) {
                ComboLog.w("class name is null")
                return null
            }
            //根据class name 获取 Class对象
            val c = try {
                // forName also runs the class's static initializers; any Exception here, such as
                // ClassNotFoundException for an unknown name, returns null.
                Class.forName(className)
            } catch (e: Exception) {
                //运行时异常，catch掉，避免闪退
                ComboLog.w("class name can not for name to T .${Log.getStackTraceString(e)}")
                return null
            }
            var obj: T? = null
            var methodInstance: Method? = null
            // Receiver for the final invoke: the Companion object on the Kotlin path, null on the
            // Java path.
            var companionInstance: Any? = null
            // true looks for getInstance on the runtime class of the static Companion field, false
            // on the class itself; getDeclaredMethod skips inherited methods either way.
            if (isKotlin) {
                try {
                    //从Class对象中获取名字为Companion的Field属性  在Companion变量没有被混淆的情况下
                    val field = c.getDeclaredField("Companion")
                    //设置是否忽略对属性的java访问检测，可以提高反射效率
                    //kotlin中如果没有为object对象添加@JvmStatic,那么我们获取内部的实例时需要通过变量Companion，
                    //即使是静态方法，那么通过这种方式获取到得method在invoke的时候也需要传入null。
                    //因此我们在打包环境中，就需要考虑混淆后的名字。
                    field.isAccessible = true
                    //获取Companion的实例
                    companionInstance = field.get(null)
                    //获取Companion类的getInstance
                    methodInstance = companionInstance!!.javaClass.getDeclaredMethod("getInstance")
                } catch (e: NoSuchFieldException) {
                    ComboLog.w("$className NoSuchFieldException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find field 'Companion'.${Log.getStackTraceString(e)}")
                    return null
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'.${Log.getStackTraceString(e)}")
                    return null
                }

            } else {
                try {
                    // Invoked later with a null receiver, which reflection allows only when
                    // getInstance is static.
                    methodInstance = c.getDeclaredMethod("getInstance")
                } catch (e: NoSuchMethodException) {
                    ComboLog.w("$className NoSuchMethodException ,Failed to invoke, ignored")
                    ComboLog.v("it can not find method 'getInstance'.${Log.getStackTraceString(e)}")
                    return null
                }
            }
            // getInstance is not made accessible, so a non-public one ends in
            // IllegalAccessException; that, or an exception thrown inside getInstance, leaves obj
            // null.
            try {
                //调用 方法getInstance
                obj = methodInstance?.invoke(companionInstance) as T?
            } catch (e: IllegalAccessException) {
                ComboLog.w("$className IllegalAccessException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$className IllegalArgumentException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            } catch (e: InvocationTargetException) {
                ComboLog.w("$className InvocationTargetException,Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
            }
            // null covers every failure above as well as getInstance itself returning null, so
            // callers cannot tell these cases apart.
            return obj
        }

        /**
         * 反射执行一些带有返回值的方法
         */
        @Deprecated("不建议使用了，该方法马上就会被移除")
        fun invokeReturn(obj: Any?, funcName: String, params: Map<String, Any?>?): Any? {
            // getMethod needs a public method, inherited ones included, whose parameter type is
            // exactly java.util.Map; params is passed through unchanged, null included.
            ComboLog.d("invoke: $funcName,params : $params")
            if (null == obj) {
                ComboLog.w("obj is null, failed")
                return null
            }
            // A void target also yields null, the same value the failure branches return.
            return try {
                val method = obj.javaClass.getMethod(funcName, Map::class.java)
                if (null != method) {
                    ComboLog.d("invoke success")
                    method.invoke(obj, params)
                } else {
                    ComboLog.w("method is null")
                    null
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
                null
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
                null
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
                null
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
                null
            }
        }

        /**
         * 反射执行一些 void 方法，不关注返回值
         */
        @Deprecated("不建议使用了，该方法马上就会被移除。只在渠道兼容使用几个版本过渡")
        fun invoke(obj: Any?, funcName: String, params: Map<String, Any?>?): Boolean {
            // Same lookup as invokeReturn; the result is discarded, and true only means the call
            // finished without one of the caught exceptions.
            ComboLog.d("invoke: $funcName")
            if (null == obj) {
                ComboLog.w("obj is null, failed")
                return false
            }
            return try {
                val method = obj.javaClass.getMethod(funcName, Map::class.java)
                if (null != method) {
                    ComboLog.d("invoke success")
                    method.invoke(obj, params)
                    true
                } else {
                    ComboLog.w("method is null")
                    false
                }
            } catch (e: NoSuchMethodException) {
                ComboLog.w("$funcName NoSuchMethodException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
                false
            } catch (e: IllegalAccessException) {
                ComboLog.w("$funcName IllegalAccessException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
                false
            } catch (e: IllegalArgumentException) {
                ComboLog.w("$funcName IllegalArgumentException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
                false
            } catch (e: InvocationTargetException) {
                ComboLog.w("$funcName InvocationTargetException, Failed to invoke, ignored")
                ComboLog.v(Log.getStackTraceString(e))
                false
            }
        }
    }
}
