/*
 * Holds one process-wide app status that reads as STATUS_FORCE_KILLED until some caller stores
 * another value through setAppStatus. getInstance creates the single manager lazily under a class
 * lock, and the getter and setter read and write its one field. Like the other classes here, each
 * method first checks whether the static director redirects its index and, if so, returns the
 * director's result instead.
 */
package com.landaRen.support.utils;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

/**
 * 系统杀死应用状态管理
 */

public class AppStatusManager {

    public static RuntimeDirector m__m;

    /**
     * A freshly created instance, as in a newly started process, reports the killed state until
     * someone sets STATUS_NORMAL.
     */
    public AppStatus mAppStatus = AppStatus.STATUS_FORCE_KILLED;

    public static AppStatusManager mAppStatusManager;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        RuntimeDirector runtimeDirector = AppStatusManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (AppStatusManager) runtimeDirector.invocationDispatch(0, null, ArrayHelper.EMPTY);
        }
        // Holding the class lock around the null check ensures concurrent first calls still create
        // only one instance.
        synchronized (AppStatusManager.class) {
            if (mAppStatusManager == null) {
                synchronized (AppStatusManager.class) {
                    mAppStatusManager = new AppStatusManager();
                }
            }
        }
        return mAppStatusManager;
    }


    /**
     * 获取app当前状态
     *
     * @return app当前状态
     */
    public AppStatus getAppStatus() {
        RuntimeDirector runtimeDirector = AppStatusManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (AppStatus) runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
        return mAppStatus;
    }

    /**
     * 设置app状态
     *
     * @param status app状态
     */
    public void setAppStatus(AppStatus status) {
        RuntimeDirector runtimeDirector = AppStatusManager.m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, new Object[]{status});
            return;
        }
        // No validation is done, so null is stored as given and later returned by getAppStatus.
        mAppStatus = status;
    }

    /**
     * 状态
     * <p>
     * STATUS_FORCE_KILLED : 程序被杀死
     * <p>
     * STATUS_NORMAL : 程序正常运行状态
     */
    public enum AppStatus {
        /**
         * 被系统杀死
         */
        STATUS_FORCE_KILLED,
        /**
         * app 正常运行
         */
        STATUS_NORMAL;

        public static RuntimeDirector m__m;
    }

}
