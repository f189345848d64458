/*
 * Records the latest lifecycle step of each live activity, fed by application-wide callbacks once
 * register is called. Steps are numbered 1 for created through 5 for stopped. A destroyed activity
 * (6) is dropped, and saving instance state is ignored. Subclasses read the protected activities
 * map directly.
 */
package com.vivo.unionsdk.lifecycle.recorder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.utils.LOG;

public class ActivityBaseRecorder {
    /**
     * Keyed by Activity.hashCode(). Each value's mState holds that activity's last recorded step.
     */
    protected SparseArray<ActivityInfo> activities = new SparseArray<>();
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            recordActivity(activity, 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            recordActivity(activity, 2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            recordActivity(activity, 3);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            recordActivity(activity, 4);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            recordActivity(activity, 5);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            recordActivity(activity, 6);
        }
    };

    public void register(Context context) {
        // The cast requires the application context to be an Application.
        Application app = (Application) context.getApplicationContext();
        app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    /**
     * Removal matches the same callbacks object, so it only takes effect on the Application used
     * in register.
     */
    public void unregister(Context context) {
        Application app = (Application) context.getApplicationContext();
        app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    protected void recordActivity(Activity activity, int state) {
        int hash = activity.hashCode();
        LOG.d("ActivityBaseRecorder", "record activity " + hash + ", " + state);

        // Removing on destroy keeps destroyed activities out of the map instead of storing them
        // with state 6.
        if (state == 6) {
            activities.remove(hash);
        } else {
            // An existing entry is updated in place. For example, created puts a new ActivityInfo
            // with state 1, and resumed later sets the same object's mState to 3.
            if (activities.get(hash) != null) {
                activities.get(hash).mState = state;
            } else {
                activities.put(hash, new ActivityInfo(activity, state));
            }
        }
    }

    /**
     * Returns the live map, so callers see later updates and can modify it.
     */
    public SparseArray<ActivityInfo> getActivities() {
        return activities;
    }
}
