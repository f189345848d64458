/*
 * Owns the single current Patch and persists its file path, version and MD5 through Storage, so
 * the next launch can reinstall it. The install, uninstall and degrade methods are synchronized on
 * the manager, so they never interleave. Patch.install calls back into currentPatch,
 * currentPatchVersion and uninstallPatch while the lock is held. A listener, if set, hears each
 * install result, each uninstall and each degrade.
 */
package com.landaren.hotfix.runtime.patch;

import android.content.Context;
import android.text.TextUtils;

import com.landaren.hotfix.runtime.event.ElektoEvent;
import com.landaren.hotfix.runtime.event.EventTracker;
import com.landaren.hotfix.runtime.helper.Logger;
import com.landaren.hotfix.runtime.helper.Storage;
import com.landaren.hotfix.runtime.helper.StorageKeys;

import java.io.File;

public class PatchManager {

    private final Storage mStorage;
    private IPatchActionListener mListener = null;

    public PatchManager(Storage storage) {
        mStorage = storage;
    }
    /**
     * 补丁安装、卸载和废弃事件监听回调
     */
    public interface IPatchActionListener {
        void onPatchInstalled(int result);
        void onPatchUninstall();
        void onPatchDegrade();
    }

    public void setPatchActionListener(IPatchActionListener listener) {
        mListener = listener;
    }


    /**
     * Set only after a successful install and cleared by uninstall; Patch.install reads it to
     * compare versions and to uninstall it.
     */
    private Patch mCurrentPatch = null;

    /**
     * 获取当前读取的补丁对象
     *
     * @return 当前读取的补丁对象
     */
    public synchronized Patch currentPatch() {
        return mCurrentPatch;
    }

    public synchronized String currentPatchVersion() {
        // Reads the persisted version, not mCurrentPatch, so it answers even before any install in
        // this process; it is empty when nothing is stored.
        return mStorage.getString(StorageKeys.KEY_CURR_PATCH_VERSION);
    }

    /**
     * 尝试安装应用之前遗留的补丁文件
     *
     * @param context appContext
     */
    public synchronized void installPrePatchIfExist(Context context, IPatchSupervisor supervisor) {
        // An empty path means no patch was stored or the last one was uninstalled.
        String prePatch = mStorage.getString(StorageKeys.KEY_CURR_PATCH_FILE_PATH);
        if (TextUtils.isEmpty(prePatch)) {
            return;
        }

        File file = new File(prePatch);
        if (!file.exists()) {
            Logger.v("no cached patch file.");
            return;
        }

        // Runs the full install with every check; a failing code deletes the cached file.
        int result = installPatch(context, file, supervisor);
        Logger.v("install cache patch:" + file.getAbsolutePath() + ", code:" + result);
        EventTracker.track(ElektoEvent.PATCH_CACHE_INSTALL, "install code:" + result);
    }

    /**
     * 安装指定的 Patch 补丁文件
     *
     * @param context    appContext
     * @param file       补丁文件
     * @param supervisor 补丁检测器，需要应用自己提供实现类
     * @return 安装结果代码
     * @see Patch#PATCH_SUCCESS
     * @see Patch#PATCH_ERROR_ACCESS
     * @see Patch#PATCH_ERROR_FORMAT
     * @see Patch#PATCH_ERROR_VERSION_MISMATCH
     * @see Patch#PATCH_ERROR_PATCH_VERSION_OLDER
     * @see Patch#PATCH_ERROR_NO_INJECT_FIELD
     * @see IPatchSupervisor
     */
    public synchronized int installPatch(Context context, File file, IPatchSupervisor supervisor) {
        final Patch patch = new Patch(file, this, supervisor);

        int code = patch.install(context);
        if (patchApplySuccess(code)) {
            mCurrentPatch = patch;
            whenPatchInstallSucceed(patch);
        } else {
            // Any failing code, including PATCH_ALREADY_INSTALLED (30), deletes the supplied file.
            if (file != null) {
                file.delete();
            }
        }

        if (mListener != null) {
            // The listener hears every result, success or not, after the current patch and storage
            // are updated.
            mListener.onPatchInstalled(code);
        }

        return code;
    }

    public static boolean patchApplySuccess(int code) {
        // Any code below 10 counts as success: PATCH_SUCCESS (0) and a custom code such as 3 pass,
        // while every error constant (10 and up) fails.
        return code < Patch.PATCH_ERROR_FORMAT;
    }

    /**
     * 卸载当前补丁
     */
    public synchronized void uninstallPatch() {
        if (mCurrentPatch != null) {
            mCurrentPatch.uninstall();
            mCurrentPatch = null;
            whenPatchUninstall();
            if (mListener != null) {
                mListener.onPatchUninstall();
            }
        }
    }

    public synchronized boolean uninstallPatch(String version) {
        if (mCurrentPatch != null) {
            // Returns false when the version does not match the current patch; nothing changes
            // then, and no listener fires.
            boolean uninstallSuccess = mCurrentPatch.uninstall(version);
            if (uninstallSuccess) {
                mCurrentPatch = null;
                whenPatchUninstall();
                if (mListener != null) {
                    mListener.onPatchUninstall();
                }
            }

            return uninstallSuccess;
        }
        return false;
    }

    public synchronized void degradeInstalledPatch() {
        if (mCurrentPatch != null) {
            // The supervisor is told first, then the listener hears onPatchDegrade, and finally
            // uninstallPatch fires onPatchUninstall as well.
            mCurrentPatch.degrade();
            if (mListener != null) {
                mListener.onPatchDegrade();
            }
            uninstallPatch();
        }
    }

    private void whenPatchInstallSucceed(Patch patch) {
        mStorage.setString(StorageKeys.KEY_CURR_PATCH_FILE_PATH, patch.localFilePath());
        mStorage.setString(StorageKeys.KEY_CURR_PATCH_VERSION, patch.version());
        // On the signature branch getMd5 is null; SharedPreferences treats putString with null as
        // removal, so reading the key back yields the empty default.
        mStorage.setString(StorageKeys.KEY_CURR_PATCH_MD5, patch.getMd5());
    }

    private void whenPatchUninstall() {
        // Empty strings mark that no patch is installed; installPrePatchIfExist treats an empty
        // path as nothing to do.
        mStorage.setString(StorageKeys.KEY_CURR_PATCH_FILE_PATH, "");
        mStorage.setString(StorageKeys.KEY_CURR_PATCH_VERSION, "");
        mStorage.setString(StorageKeys.KEY_CURR_PATCH_MD5, "");
    }
}
