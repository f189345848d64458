/*
 * A DexClassLoader that sends class names under the com.vivo.unionsdk.open prefix to a fallback
 * loader when one is set. It also uses that loader for any class its own lookup fails to load, so
 * the open types come from the fallback side and not from the dex.
 */
package com.vivo.unionsdk.core.init;

import android.text.TextUtils;

import com.vivo.unionsdk.utils.LOG;

import dalvik.system.DexClassLoader;

public class SharedClassLoader extends DexClassLoader {

    private ClassLoader fallbackLoader;

    public SharedClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        // The prefix check runs before normal parent delegation, and the resolve flag is not
        // passed on.
        if (fallbackLoader != null && !TextUtils.isEmpty(className) && className.startsWith("com.vivo.unionsdk.open")) {
            return fallbackLoader.loadClass(className);
        }
        try {
            return super.loadClass(className, resolve);
        } catch (Throwable t) {
            LOG.d("SharedClassLoader", "loadClass, not found use origin class loader, class = " + className);
            return fallbackLoader.loadClass(className);
        }
    }

    public void setFallbackLoader(ClassLoader loader) {
        this.fallbackLoader = loader;
    }
}
