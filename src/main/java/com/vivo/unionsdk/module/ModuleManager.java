/*
 * Process-wide registry of Module instances held in a lazily created singleton; initAll runs each
 * registered module's init in registration order.
 */
package com.vivo.unionsdk.module;

import android.content.Context;

import com.vivo.unionsdk.dynamic.stability.CrashReporter;
import com.vivo.unionsdk.utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class ModuleManager {
    private List<Module> modules = new ArrayList<>();

    public void initAll(Context context) {
        for (Module module : modules) {
            try {
                module.init(context);
            } catch (Throwable e) {
                LOG.e("ModuleManager", "module init error", e);
                //即使初始化崩溃也不影响整体功能
                CrashReporter.getInstance().report(e, false);
            }
        }
    }

    private static class InstanceHolder {
        private static final ModuleManager INSTANCE = new ModuleManager();
    }

    /**
     * InstanceHolder is loaded on the first call, so the single instance is created lazily under
     * the JVM's class-init locking.
     */
    public static ModuleManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ModuleManager() {

    }

    public void register(Module module) {
        modules.add(module);
    }

    public List<Module> getModules() {
        // Returns the live list, so changes made through it affect initAll.
        return modules;
    }
}
