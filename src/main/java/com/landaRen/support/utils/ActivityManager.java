/*
 * Keeps one shared registry of live activities keyed by a string, plus listeners that are told
 * when the registry becomes empty. Callers register an activity with setActivity, and onDestroy
 * removes the entry only if it still maps to that same activity, then notifies each non-null
 * listener once the map is empty. clear finishes and drops every registered activity without
 * notifying listeners. Each method first asks the static director whether its own index is
 * redirected and, if so, hands its arguments to invocationDispatch instead of running the body.
 */
package com.landaRen.support.utils;

import android.app.Activity;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ActivityManager {

    public static RuntimeDirector m__m;

    /**
     * Keys are held weakly, so an entry can disappear once its key string is no longer strongly
     * referenced elsewhere, which makes hasActivity turn false without onDestroy being called;
     * values are held strongly.
     */
    public WeakHashMap<String, Activity> activities = new WeakHashMap<>();

    /**
     * Listeners are only appended; no method here removes them, and registering the same listener
     * twice makes it fire twice.
     */
    public List<OnActivityListener> subscriber = new ArrayList<>();

    private ActivityManager() {

    }

    /**
     * The nested holder class is initialized on the first getInstance call, and class
     * initialization makes that single creation thread-safe without explicit locking.
     */
    private static class Holder {
        public static final ActivityManager HOLDER = new ActivityManager();
    }

    public static ActivityManager getInstance() {
        RuntimeDirector runtimeDirector = ActivityManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (ActivityManager) runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        return ActivityManager.Holder.HOLDER;
    }

    /**
     * Registering under an existing key replaces the earlier activity without finishing it.
     */
    public void setActivity(String classCanonicalName, Activity activity) {
        RuntimeDirector runtimeDirector = ActivityManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            runtimeDirector.invocationDispatch(1, this, new Object[]{classCanonicalName, activity});
        } else {
            activities.put(classCanonicalName, activity);
        }

    }

    public Activity getActivity(String classCanonicalName) {
        RuntimeDirector runtimeDirector = ActivityManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            return (Activity) runtimeDirector.invocationDispatch(2, this, new Object[]{classCanonicalName});
        }
        return activities.get(classCanonicalName);
    }

    public void clear() {
        RuntimeDirector runtimeDirector = ActivityManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        // Removing through the iterator is what lets entries be dropped during the walk without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, Activity>> iterator = activities.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Activity> next = iterator.next();
            if (next.getValue() != null) {
                next.getValue().finish();
            }
            iterator.remove();
        }
        // After a normal run the map is empty, so this logs a size of zero.
        LogUtils.d("clear :" + activities.size());
    }

    public void onDestroy(String clazz, Activity activity) {
        RuntimeDirector runtimeDirector = ActivityManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, new Object[]{clazz, activity});
            return;
        }
        // Identity comparison guards against stale callbacks: if A1 was registered, then A2 under
        // the same key, destroying A1 finds A2 and leaves it registered.
        if (activities.get(clazz) == activity) {
            activities.remove(clazz);
            // Listeners fire only when this particular removal leaves the map empty.
            if (!hasActivity()){
                for (OnActivityListener onActivityListener : subscriber) {
                    if (onActivityListener != null) {
                        onActivityListener.onActivityEmpty();
                    }
                }
            }
        }
    }

    public void setActivityEmptyListener(OnActivityListener onActivityListener){
        RuntimeDirector runtimeDirector = ActivityManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, new Object[]{onActivityListener});
            return;
        }
        if (onActivityListener != null) {
            subscriber.add(onActivityListener);
        }
    }

    public interface OnActivityListener{
        void onActivityEmpty();
    }


    public boolean hasActivity() {
        RuntimeDirector runtimeDirector = ActivityManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            return (boolean) runtimeDirector.invocationDispatch(6, this, ArrayHelper.EMPTY);
        }
        return !activities.isEmpty();
    }
}
