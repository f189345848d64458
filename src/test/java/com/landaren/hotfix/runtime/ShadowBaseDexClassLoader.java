package com.landaren.hotfix.runtime;

import dalvik.system.BaseDexClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of dex loading: the JVM that Robolectric runs on cannot read dex, so a
 * PathClassLoader / DexClassLoader here finds its classes in the class files of the jars on its
 * path (a patch file holds both), with its parent as the parent.
 */
@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
    @RealObject
    private BaseDexClassLoader realLoader;
    private URLClassLoader jarLoader;

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return jarLoader().loadClass(name);
    }

    private synchronized URLClassLoader jarLoader() {
        if (jarLoader == null) {
            List<URL> urls = new ArrayList<>();
            try {
                Object pathList = field(BaseDexClassLoader.class, "pathList").get(realLoader);
                Method getDexPaths = pathList.getClass().getDeclaredMethod("getDexPaths");
                getDexPaths.setAccessible(true);
                for (Object path : (List<?>) getDexPaths.invoke(pathList)) {
                    urls.add(new File((String) path).toURI().toURL());
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the dex path", e);
            }
            jarLoader = new URLClassLoader(urls.toArray(new URL[0]), realLoader.getParent());
        }
        return jarLoader;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
