/*
 * Static entry points the host app and its Activity call from their lifecycle methods, forwarding
 * each event into the combo framework. Every method first checks the RuntimeDirector in m__m: if
 * one is set and reports a redirect for that method's index, the arguments go to
 * invocationDispatch and the normal body is skipped. Otherwise the lifecycle callbacks attach any
 * event data to the matching ApplicationStatus or ActivityStatus constant and publish it through
 * LifecycleManager, while invoke and invokeReturn pass module calls to ComboInternal.
 * attachBaseContext is where the runtime config is read and the modules are loaded.
 */
package com.torvinor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.launch.LaunchHandler;
import com.torvinor.openapi.ComboApplication;
import com.landaren.combo.PermissionWithTips;
import com.landaren.combo.config.ConfigCenter;
import com.landaren.combo.framework.ActivityStatus;
import com.landaren.combo.framework.ApplicationStatus;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.framework.LifecycleManager;
import com.landaren.combo.framework.ModulesManager;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.Arrays;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class TorviNor {
    // 热修复重定向入口，由热修复运行时按名称设置
    public static RuntimeDirector m__m;
    private TorviNor() {
    }

    /**
     * Application 的 attachBaseContext 回调
     */
    public static void attachBaseContext(Context context) {
        // Copied to a local once, so the check and the dispatch use the same director even if the
        // field is replaced in between; the same check, each with its own index, opens every
        // method below.
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, null, context);
            return;
        }
        // Modules are loaded before the first lifecycle status is published, so they can receive
        // ON_ATTACH_BASE_CONTEXT. The account module picks its channel from the runtime config
        // when it is built, so the config is read first.
        ConfigCenter.INSTANCE.init(context);
        ModulesManager.INSTANCE.comboModules();

        // Event data is stored on the enum constant before the status is published, so it is
        // already in place when updateApplicationStatus runs; the other data-carrying callbacks
        // below keep the same order.
        ApplicationStatus.ON_ATTACH_BASE_CONTEXT.setAttachedContextData(new ApplicationStatus.AttachedContext(context));
        LifecycleManager.INSTANCE.updateApplicationStatus(ApplicationStatus.ON_ATTACH_BASE_CONTEXT);
    }

    /**
     * Application 的 onCreate 回调
     */
    public static void init() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, null, ArrayHelper.EMPTY);
            return;
        }
        // Publishes the ON_CREATE activity status with no data attached.
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_CREATE);
    }

    /**
     * 调用 Module 的方法并返回结果
     */
    public static String invokeReturn(String method, String data) {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            // The dispatcher's result is cast to String; a non-null result of another type throws
            // ClassCastException.
            return (String) m__m.invocationDispatch(2, null, method, data);
        }
        // Returns whatever ComboInternal produces for this method name and data.
        return ComboInternal.INSTANCE.invokeReturn(method, data);
    }

    /**
     * Activity 的 onCreate 回调，应在 Activity 的 onCreate 回调中所有代码 最开始 调用
     */
    public static void setActivity(Activity activity) {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, null, activity);
            return;
        }
        // Only stores the activity in SDKConfig; unlike the other lifecycle callbacks it publishes
        // no status.
        SDKConfig.Companion.getInstance().setActivity(activity);
    }


    /**
     * Activity 的 onStart 回调
     */
    public static void onStart() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_START);
    }

    /**
     * Activity 的 onResume 回调
     */
    public static void onResume() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_RESUME);
    }

    /**
     * Activity 的 onRestart 回调
     */
    public static void onRestart() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_RESTART);
    }

    /**
     * Activity 的 onPause 回调
     */
    public static void onPause() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_PAUSE);
    }

    /**
     * Activity 的 onStop 回调
     */
    public static void onStop() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_STOP);
    }

    /**
     * Activity 的 onDestroy 回调
     */
    public static void onDestroy() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_DESTROY);
    }

    /**
     * Activity 的 onNewIntent 回调
     */
    public static void onNewIntent(Intent intent) {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, null, intent);
            return;
        }
        ActivityStatus.ON_NEW_INTENT.setIntentData(new ActivityStatus.IntentData(intent));
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_NEW_INTENT);
    }

    /**
     * Activity 的 onRequestPermissionsResult 回调
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, null, requestCode, permissions, grantResults);
            return;
        }
        // The permissions array is cloned before it is wrapped, so later writes to the caller's
        // array do not change the stored list; a null array throws here.
        ActivityStatus.ON_REQUEST_PERMISSION_RESULT.setRequestPermissionResultData(
                    new ActivityStatus.RequestPermissionResultData(requestCode,
                            Arrays.asList(permissions.clone()),
                            grantResults));
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_REQUEST_PERMISSION_RESULT);
        // After the status is published, the same result goes to PermissionWithTips with the
        // current activity, then to LaunchHandler, in that order.
        PermissionWithTips.Companion.onRequestPermissionsResult(ComboApplication.getCurrentActivity(), requestCode, permissions, grantResults);
        LaunchHandler.Companion.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Activity 的 onActivityResult 回调
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, null, requestCode, resultCode, data);
            return;
        }
        ActivityStatus.ON_ACTIVITY_RESULT.setActivityResultData(
                    new ActivityStatus.ActivityResultData(requestCode,
                            resultCode,
                            data));
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_ACTIVITY_RESULT);
        // Only PermissionWithTips receives the raw activity result here; LaunchHandler is not
        // called, unlike for permission results.
        PermissionWithTips.Companion.onActivityResult(ComboApplication.getCurrentActivity(), requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle bundle) {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, null, bundle);
            return;
        }
        ActivityStatus.ON_SAVE_INSTANCE_STATE.setOnSaveInstanceStateData(new ActivityStatus.OnSaveInstanceStateData(bundle));
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_SAVE_INSTANCE_STATE);
    }

    public static void onConfigurationChanged(Configuration configuration) {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            m__m.invocationDispatch(15, null, configuration);
            return;
        }
        ActivityStatus.ON_CONFIGURATION_CHANGED.setOnConfigurationChangedData(new ActivityStatus.OnConfigurationChanged(configuration));
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_CONFIGURATION_CHANGED);
    }

    public static void onBackPressed() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_BACK_PRESSED);
    }


    public static void onAttachedToWindow() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_ATTACHED_TO_WINDOW);
    }



    public static void onDetachedFromWindow() {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(18)) {
            m__m.invocationDispatch(18, null, ArrayHelper.EMPTY);
            return;
        }
        LifecycleManager.INSTANCE.updateActivityStatus(ActivityStatus.ON_DETACHED_TO_WINDOW);
    }

    /**
     * 调用 Module 的方法
     */
    public static void invoke(String method, String data, int callback) {
        RuntimeDirector m__m = TorviNor.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, null, method, data, callback);
            return;
        }
        // method, data and callback are passed to ComboInternal unchanged, and no value is
        // returned to the caller.
        ComboInternal.INSTANCE.invoke(method, data, callback);
    }
}
