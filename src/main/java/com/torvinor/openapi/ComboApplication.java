/*
 * Serves as the app's Application class: at startup it stores the app context, loads the native
 * crypto library and starts framework initialization, then counts started activities to raise
 * app-foreground and app-background events and to track which activity is in front. Every method
 * first checks the static RuntimeDirector m__m. When it is set and isRedirect reports true for
 * that method's index, the method returns what invocationDispatch produces instead of running its
 * own body. The static activity fields are shared state: setGameActivity fills the fallback
 * activity, the lifecycle callbacks fill and clear the front one, and getCurrentActivity and
 * finishCurrentSDKActivity read both. Activity tracking only begins once onCreate has registered
 * the callbacks.
 */
package com.torvinor.openapi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.torvinor.framework.Initializer;
import com.torvinor.framework.TorviNor;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.support.base.utils.AppContextUtils;
import com.torvinor.support.base.utils.CryptoUtils;
import com.landaren.combo.framework.ApplicationStatus;
import com.landaren.combo.framework.LifecycleManager;
import com.landaren.combo.framework.LifecycleObservable;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.garnetro.rubick.bridge.Rubick;

public class ComboApplication extends Application {
    /**
     * Null by default; once assigned, isRedirect(n) decides for each method index, 0 to 5 in this
     * class, whether the call is handed to invocationDispatch.
     */
    public static RuntimeDirector m__m;
    /**
     * Fallback returned by getCurrentActivity when no activity is in front; only setGameActivity
     * writes it, and finishCurrentSDKActivity never finishes it.
     */
    public static Activity sGameRenderActivity;
    /**
     * Set on every resume and cleared only when that same activity stops, so it is null between
     * the last stop and the next resume.
     */
    public static Activity sCurrentForegroundActivity;
    /**
     * Application context captured at the start of onCreate; it is null before onCreate runs.
     */
    public static Context sContext;
    /**
     * Number of activities started but not yet stopped; zero means no activity of the app is
     * visible.
     */
    public int actCount;
    /**
     * Whether the most recently stopped activity stopped for a configuration change; the next
     * onActivityStarted reads it and resets it to false.
     */
    private boolean actChangingConfigurations;

    public static Context getContext() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (Context) runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        return sContext;
    }

    public static Activity getCurrentActivity() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (Activity) runtimeDirector.invocationDispatch(1, null, ArrayHelper.EMPTY);
        }
        Activity activity = sCurrentForegroundActivity;
        // Prefers the resumed activity and falls back to the game activity, so the result is still
        // null if neither has been set.
        return activity == null ? sGameRenderActivity : activity;
    }

    public static void finishCurrentSDKActivity() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, null, ArrayHelper.EMPTY);
            return;
        }
        Activity activity = sCurrentForegroundActivity;
        // Returns without doing anything when nothing is in front, when that activity is already
        // finishing, or when it is the game activity, so only other screens get closed.
        if (activity == null || activity.isFinishing() || activity == sGameRenderActivity) {
            return;
        }
        activity.finish();
    }

    public static void setGameActivity(Activity activity) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            runtimeDirector.invocationDispatch(3, null, activity);
        } else {
            sGameRenderActivity = activity;
        }
    }

    @Override // android.app.Application, android.content.ContextWrapper
    public void attachBaseContext(Context context) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            runtimeDirector.invocationDispatch(4, this, context);
            return;
        }
        // Rubick is initialized before the base context is attached, while TorviNor receives the
        // raw context only afterwards.
        Rubick.INSTANCE.init(this);
        super.attachBaseContext(context);
        TorviNor.attachBaseContext(context);
    }

    @Override // android.app.Application
    public void onCreate() {
        boolean isMainProcess;
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        ComboLog.i("application onCreate");
        // sContext is stored and the crypto library is loaded before Initializer.start and before
        // super.onCreate, so getContext and the native crypto calls are available by the time
        // those steps run.
        sContext = getApplicationContext();
        AppContextUtils.INSTANCE.setAppContext(sContext);
        CryptoUtils.init(sContext);
        Initializer.INSTANCE.start(this);
        super.onCreate();
        // The app-created status is recorded only after super.onCreate, and is then pushed to
        // LifecycleManager.
        ApplicationStatus.ON_APP_CREATE.setAppCreated(new ApplicationStatus.AppCreated(this));
        LifecycleManager.INSTANCE.updateApplicationStatus(ApplicationStatus.ON_APP_CREATE);
        // Application.getProcessName exists only from API 28; below that, every process is treated
        // as the main one.
        if (Build.VERSION.SDK_INT >= 28) {
            String processName = getProcessName();
            ComboLog.d("processName:" + processName);
            // A secondary process gets its own WebView data directory suffix, because WebView does
            // not allow several processes to share one directory. The call throws if a WebView was
            // already used in this process, and that exception is swallowed.
            if (!getApplicationContext().getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception ignored) {
                }
            }
            // TextUtils.equals makes a null process name yield false instead of throwing.
            isMainProcess = TextUtils.equals(processName, getApplicationContext().getPackageName());
        } else {
            isMainProcess = true;
        }
        ComboLog.d("onCreate " + getApplicationContext());
        // Activity lifecycle is only tracked in the main process
        if (isMainProcess) {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // A separate redirect hook for the callback object, with its own indices 0 to 6,
                // one per callback method.
                public static RuntimeDirector m__m;

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    // Without a redirect, the created, paused, save-state and destroyed callbacks
                    // do nothing; only start, resume and stop carry logic.
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(0)) {
                        return;
                    }
                    runtimeDirector2.invocationDispatch(0, this, activity, bundle);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityStarted(Activity activity) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    // The null-director branch and the non-redirect branch below run the same
                    // counting, so any change must be made in both.
                    if (runtimeDirector2 == null) {
                        ComboLog.d("onActivityStarted:" + activity);
                        ComboApplication.this.actCount++;
                        // Rotation example: the stop sets the flag to true and takes actCount from
                        // 1 to 0 without a background event. The recreated activity's start takes
                        // the count back to 1, sees the flag as true and skips the foreground
                        // event, then clears the flag.
                        boolean changing = ComboApplication.this.actChangingConfigurations;
                        ComboApplication.this.actChangingConfigurations = false;
                        // The foreground event fires only when the count goes from zero to one
                        // started activity and no configuration change is in progress.
                        if (ComboApplication.this.actCount == 1 && !changing) {
                            LifecycleObservable.INSTANCE.invokeApplicationForeground();
                            return;
                        }
                        return;
                    }
                    if (!runtimeDirector2.isRedirect(1)) {
                        ComboLog.d("onActivityStarted:" + activity);
                        ComboApplication.this.actCount++;
                        boolean changing = ComboApplication.this.actChangingConfigurations;
                        ComboApplication.this.actChangingConfigurations = false;
                        if (ComboApplication.this.actCount == 1 && !changing) {
                            LifecycleObservable.INSTANCE.invokeApplicationForeground();
                            return;
                        }
                        return;
                    }
                    runtimeDirector2.invocationDispatch(1, this, activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityResumed(Activity activity) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null) {
                        // Every resume replaces the front activity.
                        ComboApplication.sCurrentForegroundActivity = activity;
                    } else if (!runtimeDirector2.isRedirect(2)) {
                        ComboApplication.sCurrentForegroundActivity = activity;
                    } else {
                        runtimeDirector2.invocationDispatch(2, this, activity);
                    }
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityPaused(Activity activity) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(3)) {
                        return;
                    }
                    runtimeDirector2.invocationDispatch(3, this, activity);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityStopped(Activity activity) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null) {
                        ComboLog.d("onActivityStopped:" + activity);
                        // The flag is read from the activity being stopped before the count drops,
                        // so the zero check below can tell a real exit from a configuration
                        // change.
                        ComboApplication.this.actChangingConfigurations = activity.isChangingConfigurations();
                        ComboApplication.this.actCount = ComboApplication.this.actCount - 1;
                        if (ComboApplication.this.actCount == 0 && !ComboApplication.this.actChangingConfigurations) {
                            LifecycleObservable.INSTANCE.invokeApplicationBackground();
                        }
                        // Clears the front activity only if it is the one stopping: when A opens
                        // B, B resumes before A stops, so A's stop leaves B in place.
                        if (activity == ComboApplication.sCurrentForegroundActivity) {
                            ComboApplication.sCurrentForegroundActivity = null;
                            return;
                        }
                        return;
                    } else if (!runtimeDirector2.isRedirect(4)) {
                        ComboLog.d("onActivityStopped:" + activity);
                        ComboApplication.this.actChangingConfigurations = activity.isChangingConfigurations();
                        ComboApplication.this.actCount = ComboApplication.this.actCount - 1;
                        if (ComboApplication.this.actCount == 0 && !ComboApplication.this.actChangingConfigurations) {
                            LifecycleObservable.INSTANCE.invokeApplicationBackground();
                        }
                        if (activity == ComboApplication.sCurrentForegroundActivity) {
                            ComboApplication.sCurrentForegroundActivity = null;
                            return;
                        }
                        return;
                    } else {
                        runtimeDirector2.invocationDispatch(4, this, activity);
                    }
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(5)) {
                        return;
                    }
                    runtimeDirector2.invocationDispatch(5, this, activity, bundle);
                }

                @Override // android.app.Application.ActivityLifecycleCallbacks
                public void onActivityDestroyed(Activity activity) {
                    RuntimeDirector runtimeDirector2 = m__m;
                    if (runtimeDirector2 == null || !runtimeDirector2.isRedirect(6)) {
                        return;
                    }
                    runtimeDirector2.invocationDispatch(6, this, activity);
                }
            });
        }
    }
}
