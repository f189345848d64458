/*
 * Keeps one integer lifecycle state for the whole process and passes each change of it to the
 * registered listeners. emitEvent stores a new state and notifies a snapshot of the listener list.
 * addListener replays the steps up to the current state on the UI thread, so a listener added late
 * still sees the earlier steps in order. init starts an ActivityTracker, and getCurrentActivity
 * asks that tracker for its top activity. state and listeners are shared by every caller of the
 * single instance.
 */
package com.vivo.unionsdk.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.vivo.unionsdk.lifecycle.recorder.ActivityTracker;
import com.vivo.unionsdk.open.shared.ActivityInfo;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class LifecycleManager {

    /**
     * Starts at 1, so a listener added before any emitEvent call is replayed only event 1.
     */
    private int state = 1;
    private ActivityTracker tracker;
    private List<ActivityLifecycleListener> listeners = new ArrayList<>();

    private LifecycleManager(){
        tracker = new ActivityTracker();
    }

    // Replays the events leading up to the current state to a newly added listener
    private void replayState(final ActivityLifecycleListener listener) {
        // Read before posting, so the replay reflects the state when the listener was added, not
        // when the UI task runs.
        final int currentState = state;
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                listener.onLifecycleEvent(1);
                // Event 1 is always sent first. States 2 and 6 add 2, states 3 and 5 add 2 then 3,
                // and state 4 adds 2, 3 and 4. Any other value gets only 1.
                if (currentState == 2 || currentState == 6) {
                    listener.onLifecycleEvent(2);
                }
                if (currentState == 3 || currentState == 5) {
                    listener.onLifecycleEvent(2);
                    listener.onLifecycleEvent(3);
                }
                if (currentState == 4) {
                    listener.onLifecycleEvent(2);
                    listener.onLifecycleEvent(3);
                    listener.onLifecycleEvent(4);
                }
            }
        });
    }

    public void init(Context context, SparseArray<ActivityInfo> activites){
        tracker.register(context);
        tracker.setActivities(activites);
    }

    public void addListener(ActivityLifecycleListener listener) {
        // A duplicate is not stored twice, but it is still replayed, so adding it again
        // re-delivers the catch-up events.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        replayState(listener);
    }

    public void emitEvent(int event){
        // A repeated event is dropped, so emitting 3 twice notifies listeners once.
        if(state == event) {
            LOG.d("GameLifecycleManager", "emit lifecycle same event = " + event);
            return;
        }

        state = event;
        LOG.d("GameLifecycleManager", "emit lifecycle event = " + event);

        // Iterates over a copy, so a listener can add or remove listeners during dispatch without
        // breaking the loop.
        List<ActivityLifecycleListener> copy = new ArrayList<>(listeners);
        for (ActivityLifecycleListener listener : copy) {
            listener.onLifecycleEvent(event);
        }
    }

    public static LifecycleManager getInstance() {
        return InstanceHolder.instance;
    }

    public int getState() {
        return state;
    }

    public Activity getCurrentActivity() {
        return tracker.getTopActivity();
    }

    public void removeListener(ActivityLifecycleListener listener) {
        listeners.remove(listener);
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM builds the
     * instance exactly once.
     */
    private static class InstanceHolder {
        private final static LifecycleManager instance = new LifecycleManager();
    }
}
