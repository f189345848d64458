/*
 * Singleton entry point of the hotfix runtime. init connects the config's supervisor, event
 * tracking, a degrading crash handler and a PatchManager built over the supervisor's storage, and
 * then installs any stored patch. Every patch call afterwards delegates to that PatchManager.
 * Patch lifecycle callbacks and fix-success reports become EventTracker events. installPatch and
 * delegateInstallPatch throw unless init has run, while the uninstall, degrade and currentPatch
 * calls do not check.
 */
package com.landaren.hotfix.runtime;

import com.landaren.hotfix.runtime.degrade.DegradeExceptionHandler;
import com.landaren.hotfix.runtime.event.ElektoEvent;
import com.landaren.hotfix.runtime.event.EventTracker;
import com.landaren.hotfix.runtime.helper.Logger;
import com.landaren.hotfix.runtime.helper.Storage;
import com.landaren.hotfix.runtime.patch.IPatchSupervisor;
import com.landaren.hotfix.runtime.patch.Patch;
import com.landaren.hotfix.runtime.patch.PatchManager;

import java.io.File;

public class Elekto {
    /**
     * Set at the very start of init, so it reads true even if the rest of init then throws.
     */
    private static boolean sInit;
    private ElektoConfig mConfig;
    private PatchManager mPatchManager;
    /**
     * Passed to PatchManager to turn install, uninstall and degrade callbacks into tracked events;
     * the install result code goes into the detail text.
     */
    private final PatchManager.IPatchActionListener mPatchActionListener =
            new PatchManager.IPatchActionListener() {
                @Override
                public void onPatchInstalled(int installResult) {
                    EventTracker.track(ElektoEvent.PATCH_INSTALL, "install result:" + installResult);
                }

                @Override
                public void onPatchUninstall() {
                    EventTracker.track(ElektoEvent.PATCH_UNINSTALL);
                }

                @Override
                public void onPatchDegrade() {
                    EventTracker.track(ElektoEvent.PATCH_DEGRADE_UNINSTALL);
                }
            };

    private static Elekto sInstance;

    /**
     * The unlocked first check skips locking once the instance exists; the check inside the lock
     * stops two racing threads from each creating one.
     */
    public static Elekto instance() {
        if (sInstance != null)
            return sInstance;
        synchronized (Elekto.class) {
            if (sInstance == null)
                sInstance = new Elekto();
        }
        return sInstance;
    }

    private Elekto() {
    }

    /**
     * The config's supervisor must be non-null because its identity is read at once. EventTracker
     * is set up first because track needs its handler thread. The supervisor gets the PatchManager
     * before the Storage, since setStorage triggers whenReady.
     */
    public void init(ElektoConfig config) {
        sInit=true;
        mConfig = config;
        AbstractPatchSupervisor patchSupervisor = config.patchSupervisor;

        EventTracker.init(mConfig.context, mConfig.reports, patchSupervisor.supervisorIdentity());

        Thread.UncaughtExceptionHandler preExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is wrapped rather than replaced, so it still runs after the
        // degrade check.
        Thread.setDefaultUncaughtExceptionHandler(new DegradeExceptionHandler(preExceptionHandler));

        //init storage
        Storage storage = Storage.targetInstance(mConfig.context, patchSupervisor.supervisorIdentity());
        mPatchManager = new PatchManager(storage);

        patchSupervisor.setPatchManager(mPatchManager);
        patchSupervisor.setStorage(storage);

        // The listener is attached before the stored patch is installed, so any callback raised by
        // that install reaches it.
        mPatchManager.setPatchActionListener(mPatchActionListener);
        mPatchManager.installPrePatchIfExist(mConfig.context, mConfig.patchSupervisor);
    }

    /**
     * The supervisor fetches the patch file however it likes. When the file arrives, a download
     * event is tracked, the file is installed, and the result is passed both to the callback and
     * back to the supervisor.
     */
    public void delegateInstallPatch(final IPatchInstallCallback callback) {
        checkInit();
        if (mConfig.patchSupervisor == null) {
            Logger.w("No patch supervisor set in config. Delegate did nothing.");
            return;
        }
        mConfig.patchSupervisor.fetchPatchFile(new IPatchSupervisor.PatchFetchListener() {
            @Override
            public int patchFetched(File zipFile) {
                EventTracker.track(ElektoEvent.PATCH_DOWNLOAD);
                int installResult = Elekto.this.installPatch(zipFile);
                callback.onResult(installResult);
                return installResult;
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    public int installPatch(File zipPatch) {
        checkInit();
        return mPatchManager.installPatch(mConfig.context, zipPatch, mConfig.patchSupervisor);
    }

    @SuppressWarnings("WeakerAccess")
    public void uninstallPatch() {
        mPatchManager.uninstallPatch();
    }

    @SuppressWarnings("WeakerAccess")
    public boolean uninstallPatch(String version) {
        return mPatchManager.uninstallPatch(version);
    }

    @SuppressWarnings("WeakerAccess")
    public void degradeInstalledPatch() {
        mPatchManager.degradeInstalledPatch();
    }

    @SuppressWarnings("WeakerAccess")
    public Patch currentPatch() {
        return mPatchManager.currentPatch();
    }

    public boolean hasInit() {
        return sInit;
    }

    @SuppressWarnings("WeakerAccess")
    public void reportFixSuccess() {
    }

    /**
     * Builds a signature such as "com.x.Foo#3" from the class name and patch id. EventTracker
     * reports each distinct signature only once until its records are cleared.
     */
    public void reportFixSuccess(Class<?> domainClz, int patchId) {
        String sig = domainClz.getName() + "#" + patchId;
        EventTracker.track(ElektoEvent.PATCH_APPLY, sig);
    }

    /**
     * Same signature scheme as above, with a method name in place of the id, e.g.
     * "com.x.Foo#onCreate".
     */
    public void reportFixSuccess(Class<?> domainClz, String patchMethod) {
        String sig = domainClz.getName() + "#" + patchMethod;
        EventTracker.track(ElektoEvent.PATCH_APPLY, sig);
    }

    public interface IPatchInstallCallback {
        void onResult(int result);
    }

    private void checkInit() {
        if (!sInit)
            throw new RuntimeException("please call Elekto.instance().init() first.");
    }
}
