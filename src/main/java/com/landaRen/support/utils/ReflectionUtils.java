package com.landaRen.support.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reaches optional parts (the QR scanner, a custom login UI) by class name, so the SDK builds and
 * runs without them. Every failure is logged and gives null.
 */
public final class ReflectionUtils {
    private ReflectionUtils() { }

    public static Class<?> getClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            LogUtils.w("getClass failed: " + className, e);
            return null;
        }
    }

    public static Object newInstance(String className) {
        return newInstance(className, null, null);
    }

    public static Object newInstance(String className, Class<?>[] parameterTypes, Object[] args) {
        try {
            Constructor<?> constructor = Class.forName(className)
                    .getDeclaredConstructor(parameterTypes == null ? new Class<?>[0] : parameterTypes);
            constructor.setAccessible(true);
            return constructor.newInstance(args == null ? new Object[0] : args);
        } catch (Throwable e) {
            LogUtils.w("newInstance failed: " + className, e);
            return null;
        }
    }

    /**
     * A proxy of the interface named interfaceName whose calls all go to handler.
     */
    public static Object newInstanceInterface(ClassLoader classLoader, String interfaceName,
                                              InvocationHandler handler) {
        try {
            ClassLoader loader = classLoader == null ? ReflectionUtils.class.getClassLoader() : classLoader;
            Class<?> clazz = Class.forName(interfaceName, false, loader);
            return Proxy.newProxyInstance(loader, new Class<?>[]{clazz}, handler);
        } catch (Throwable e) {
            LogUtils.w("newInstanceInterface failed: " + interfaceName, e);
            return null;
        }
    }

    /**
     * Calls the method named methodName of target (public or declared in its class chain);
     * null parameterTypes and args mean no arguments.
     */
    public static Object invokeMethod(Object target, String methodName, Class<?>[] parameterTypes,
                                      Object[] args) {
        if (target == null) {
            return null;
        }
        Class<?>[] types = parameterTypes == null ? new Class<?>[0] : parameterTypes;
        try {
            Method method = findMethod(target.getClass(), methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args == null ? new Object[0] : args);
        } catch (Throwable e) {
            LogUtils.w("invokeMethod failed: " + methodName, e);
            return null;
        }
    }

    public static Object getStaticFieldValue(String className, String fieldName) {
        try {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Throwable e) {
            LogUtils.w("getStaticFieldValue failed: " + className + "." + fieldName, e);
            return null;
        }
    }

    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types)
            throws NoSuchMethodException {
        try {
            return clazz.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
                try {
                    return c.getDeclaredMethod(name, types);
                } catch (NoSuchMethodException ignored) {
                    // look in the superclass
                }
            }
            throw e;
        }
    }
}
