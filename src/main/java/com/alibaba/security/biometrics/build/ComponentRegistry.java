/*
 * Keeps one instance per page component class in a static map and drives them through the page
 * lifecycle in a fixed order. startAll resets the registry, registers the five known component
 * classes, sorts them by their ComponentInfo order, creates each one by reflection and starts
 * them. checkEnvironment, dispatchKeyEvent, pauseAll and destroyAll then walk the same sorted
 * list, each stopping early when a component returns its stop value. get lets components reach
 * each other's shared instance. All state is static, so startAll must run before the other calls,
 * and a second startAll replaces every instance.
 */
package com.alibaba.security.biometrics.build;

import android.app.Activity;
import android.view.KeyEvent;

import com.alibaba.security.biometrics.ALBiometricsEventListener;
import com.alibaba.security.biometrics.component.AudioSettingComponent;
import com.alibaba.security.biometrics.service.model.params.ALBiometricsParams;
import com.alibaba.security.biometrics.theme.ALBiometricsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理页面组件的创建与调用顺序
 *
 */
public class ComponentRegistry {

    private static final String TAG = ComponentRegistry.class.getSimpleName();

    /**
     * Maps each component class to its shared instance and keeps them in registration order; a
     * value stays null if reflection could not create the class.
     */
    private static LinkedHashMap<Class<? extends PageComponent>, PageComponent> instances =
            new LinkedHashMap<Class<? extends PageComponent>, PageComponent>();

    /**
     * Holds the component classes sorted by ComponentInfo order; every lifecycle loop iterates
     * this list and looks each class up in instances.
     */
    private static List<Class<? extends PageComponent>> order = new ArrayList<Class<? extends PageComponent>>();

    public ComponentRegistry() {

    }

    /**
     * 获取页面组件
     *
     * @param key 页面组件key
     * @param <T> 组件类型
     * @return PageComponent
     */
    public static <T extends PageComponent> T get(Class<T> key) {
        // A class mapped to null and a class not registered are handled the same way: both get a
        // fresh reflective instance that is then cached. A failed creation therefore caches null
        // and is retried on the next call.
        T t = null;
        if (instances.containsKey(key)) {
            t = (T) instances.get(key);
        }
        if (t == null) {
            t = createInstance(key);
            instances.put(key, t);
        }
        return t;
    }

    /**
     * start all components
     *
     * @param activity 页面Activity
     * @param paras    业务参数
     * @param config   界面配置
     * @param listener 错误监听器
     */
    public static void startAll(Activity activity, ALBiometricsParams paras, ALBiometricsConfig config,
                                ALBiometricsEventListener listener) {
        // Clearing both collections first makes startAll rebuild everything, discarding any
        // instances cached by an earlier run or by get.
        instances.clear();
        order.clear();
        instances.put(AudioSettingComponent.class, null);
        instances.put(EnvironmentComponent.class, null);
        instances.put(SoundEffects.class, null);
        instances.put(LivenessComponent.class, null);
        instances.put(CameraPermissionComponent.class, null);
        // 按start顺序调用的组件列表
        for (Map.Entry<Class<? extends PageComponent>, PageComponent> item : instances.entrySet()) {
            order.add(item.getKey());
        }
        // Each registered class must carry @ComponentInfo, since getAnnotation returns null
        // otherwise and order() would throw. Collections.sort is stable, so classes with equal
        // order values keep their registration order.
        Collections.sort(order, new Comparator<Class<? extends PageComponent>>() {
            @Override
            public int compare(Class<? extends PageComponent> lhs, Class<? extends PageComponent> rhs) {
                ComponentInfo lhsInfo = lhs.getAnnotation(ComponentInfo.class);
                ComponentInfo rhsInfo = rhs.getAnnotation(ComponentInfo.class);
                return lhsInfo.order() - rhsInfo.order();
            }
        });

        // Putting a value for a key that is already present is not a structural change to an
        // insertion-ordered LinkedHashMap, so this update does not disturb the running iteration.
        for (Map.Entry<Class<? extends PageComponent>, PageComponent> itemInstance : instances.entrySet()) {
            PageComponent component = itemInstance.getValue();
            if (component == null) {
                component = createInstance(itemInstance.getKey());
            }
            instances.put(itemInstance.getKey(), component);
        }

        if (order == null || order.isEmpty()) {
            return;
        }

        for (Class<? extends PageComponent> key : order) {
            PageComponent component = instances.get(key);
            if (component != null) {
                // A component that returns true from start prevents every later component in the
                // order from being started.
                boolean stop = component.start(activity, paras, config, listener);
                if (stop) {
                    break;
                }
            }
        }
    }

    /**
     * check environment
     */
    public static void checkEnvironment() {
        if (order == null || order.isEmpty()) {
            return;
        }
        for (Class<? extends PageComponent> key : order) {
            PageComponent component = instances.get(key);
            if (component != null) {
                // True means a problem was found, as with EnvironmentComponent, so later
                // components are not checked.
                boolean stop = component.checkEnvironment();
                if (stop) {
                    break;
                }
            }
        }
    }

    /**
     * call onKeyDown in BasePageComponent
     * @param keyCode  键值
     * @param event 事件
     * @return boolean boolean
     */
    public static boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        // Stays true, and is returned, only when no components are ordered.
        boolean result = true;
        if (order == null || order.isEmpty()) {
            return result;
        }
        for (Class<? extends PageComponent> key : order) {
            PageComponent component = instances.get(key);
            if (component != null) {
                result = component.onKeyDown(keyCode, event);
                // A component returning false keeps the key from reaching later components.
                if (!result) {
                    break;
                }
            }
        }
        // Past the empty check, the caller always receives false, whatever the components
        // returned.
        return false;
    }

    /**
     * pause all components
     */
    public static void pauseAll() {
        if (order == null || order.isEmpty()) {
            return;
        }
        for (Class<? extends PageComponent> key : order) {
            PageComponent component = instances.get(key);
            if (component != null) {
                boolean stop = component.pause();
                if (stop) {
                    break;
                }
            }
        }
    }

    /**
     * resume all components, then clear instances
     */
    public static void destroyAll() {
        if (order == null || order.isEmpty()) {
            return;
        }
        for (Class<? extends PageComponent> key : order) {
            PageComponent component = instances.get(key);
            if (component != null) {
                // Calls each component's resume, stopping at the first one that returns true.
                boolean stop = component.resume();
                if (stop) {
                    break;
                }
            }
        }
        // Only instances is cleared and order keeps its classes. Later lifecycle calls therefore
        // find no instance for any class and do nothing until startAll or get fills the map again.
        instances.clear();
    }

    private static <T extends PageComponent> T createInstance(Class<? extends PageComponent> clz) {
        try {
            // Needs an accessible no-argument constructor. The two checked reflection failures
            // yield null instead of an exception, and the lifecycle loops skip that null.
            return (T) clz.newInstance();
        } catch (IllegalAccessException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        }
    }

    /**
     * Repeats the reset, registration and sort steps of startAll without creating or starting any
     * component.
     */
    private static void sortComponents() {
        instances.clear();
        order.clear();
        instances.put(AudioSettingComponent.class, null);
        instances.put(EnvironmentComponent.class, null);
        instances.put(SoundEffects.class, null);
        instances.put(LivenessComponent.class, null);
        instances.put(CameraPermissionComponent.class, null);
        // 按start顺序调用的组件列表
        for (Map.Entry<Class<? extends PageComponent>, PageComponent> item : instances.entrySet()) {
            order.add(item.getKey());
        }
        Collections.sort(order, new Comparator<Class<? extends PageComponent>>() {
            @Override
            public int compare(Class<? extends PageComponent> lhs, Class<? extends PageComponent> rhs) {
                ComponentInfo lhsInfo = lhs.getAnnotation(ComponentInfo.class);
                ComponentInfo rhsInfo = rhs.getAnnotation(ComponentInfo.class);
                return lhsInfo.order() - rhsInfo.order();
            }
        });
    }

    /**
     * Repeats the reset, sort and reflective creation steps of startAll, but starts no component.
     */
    private static void initComponents() {
        instances.clear();
        order.clear();
        instances.put(AudioSettingComponent.class, null);
        instances.put(EnvironmentComponent.class, null);
        instances.put(SoundEffects.class, null);
        instances.put(LivenessComponent.class, null);
        instances.put(CameraPermissionComponent.class, null);

        // 按start顺序调用的组件列表
        for (Map.Entry<Class<? extends PageComponent>, PageComponent> item : instances.entrySet()) {
            order.add(item.getKey());
        }
        Collections.sort(order, new Comparator<Class<? extends PageComponent>>() {
            @Override
            public int compare(Class<? extends PageComponent> lhs, Class<? extends PageComponent> rhs) {
                ComponentInfo lhsInfo = lhs.getAnnotation(ComponentInfo.class);
                ComponentInfo rhsInfo = rhs.getAnnotation(ComponentInfo.class);
                return lhsInfo.order() - rhsInfo.order();
            }
        });

        for (Map.Entry<Class<? extends PageComponent>, PageComponent> itemInstance : instances.entrySet()) {
            PageComponent component = itemInstance.getValue();
            if (component == null) {
                component = createInstance(itemInstance.getKey());
            }
            instances.put(itemInstance.getKey(), component);
        }
    }

    private static void clearInstances() {
        instances.clear();
    }
}
