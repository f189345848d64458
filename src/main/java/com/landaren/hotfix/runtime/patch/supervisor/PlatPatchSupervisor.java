/*
 * Polls a patch service on one background thread and screens the returned strategy through
 * version, retry-count, blacklist and file-name checks. It then downloads the patch and hands the
 * file to a listener on the main thread. The listener's result code decides whether success is
 * reported, the patch version is blacklisted, or a retry is counted in RetryPolicy. Progress steps
 * go back to the service through the same single-thread executor, so they run in submission order.
 * Blacklist and degrade lists live in preferences tied to the current app version and are reset
 * when it changes.
 */
package com.landaren.hotfix.runtime.patch.supervisor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.landaren.hotfix.runtime.AbstractPatchSupervisor;
import com.landaren.hotfix.runtime.Domain;
import com.landaren.hotfix.runtime.event.ElektoEvent;
import com.landaren.hotfix.runtime.event.EventTracker;
import com.landaren.hotfix.runtime.helper.Logger;
import com.landaren.hotfix.runtime.patch.IPatchSupervisor;
import com.landaren.hotfix.runtime.patch.Patch;
import com.landaren.hotfix.runtime.patch.PatchDownloader;
import com.landaren.hotfix.runtime.patch.PatchMetaInfo;
import com.landaren.hotfix.runtime.patch.PlatService;
import com.landaren.hotfix.runtime.patch.entity.PatchResult;
import com.landaren.hotfix.runtime.patch.http.NetClient;
import com.landaren.hotfix.runtime.patch.retry.RetryPolicy;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatPatchSupervisor extends AbstractPatchSupervisor {

    private final File mPatchCacheDir;
    private final Context mContext;
    private final int mAppId;
    private final String mChannel;
    private final String mDeviceId;
    private final String mCurrentVersion;
    /**
     * Runs each fetch and each report one at a time, in submission order.
     */
    private final ExecutorService mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final RetryPolicy mRetryPolicy;
    /**
     * Retry count at which fetching a patch version stops; changed by setPatchLoadRetryLimit.
     */
    private int mLimit = 5;
    /**
     * Written on the executor thread and read from main-thread callbacks, hence volatile; 0 means
     * no strategy yet.
     */
    private volatile int mCurrentStrategyId = 0;

    /**
     * DEGRADE_SP and BLACK_LIST_SP name two preference files that share the key names below;
     * KEY_CUR_VERSION records which app version a list belongs to.
     */
    private static final String DEGRADE_SP = "degrade";
    private static final String KEY_DEGRADE_VERSION = "degrade_pver";
    private static final String BLACK_LIST_SP = "black-list";
    private static final String KEY_CUR_VERSION = "cur_version";

    /**
     * Expected patch digest: loaded from storage in whenReady, then replaced by the server's value
     * before the listener runs.
     */
    private String md5;

    public PlatPatchSupervisor(Context context, String baseEnv, int appId, String rsaKey, String channel, String deviceId, String curVer, File cacheDir) {
        mContext = context;
        mExecutor = Executors.newSingleThreadExecutor();
        mAppId = appId;
        mChannel = channel;
        mDeviceId = deviceId;
        mCurrentVersion = curVer;
        Domain.setBaseEnv(baseEnv);
        mPatchCacheDir = cacheDir;
        // supervisorIdentity reads mAppId, so mAppId must already be assigned here.
        mRetryPolicy = new RetryPolicy(mContext, supervisorIdentity());
        NetClient.init(rsaKey);
        init();
    }

    public PlatPatchSupervisor(Context context, String baseEnv, int appId, String rsaKey, String channel, String deviceId, String curVer) {
        this(context, baseEnv, appId, rsaKey, channel, deviceId, curVer, context.getCacheDir());
    }

    private void init() {
        // A null version is rejected because the blacklist checks call mCurrentVersion.equals.
        if (mCurrentVersion == null) {
            throw new RuntimeException("currentVersion shouldn't be null.");
        }
    }

    /**
     * 重试的次数
     *
     * @param times
     */
    public void setPatchLoadRetryLimit(int times) {
        mLimit = times;
    }

    @Override
    public boolean supportVersionMatch(PatchMetaInfo metaInfo) {
        String targetVer = metaInfo.targetVersion();
        return targetVer.equals(mCurrentVersion);
    }

    @Override
    public int patchVersionVerify(PatchMetaInfo metaInfo, String installedPatchVer) {
        // Positive when the offered patch is newer: "7" against installed "5" gives 2; if either
        // string is not an integer the result is 0.
        try {
            int newVer = Integer.parseInt(metaInfo.version());
            int installedVer = Integer.parseInt(installedPatchVer);
            return newVer - installedVer;
        } catch (Exception ex) {

        }
        return 0;
    }

    @Override
    protected void whenReady() {
        md5 = getStorage().getString("curr_patch_file_md5");
    }

    @Override
    public boolean verifyMD5(String md5String) {
        return md5.equals(md5String);
    }

    @Override
    public void fetchPatchFile(final IPatchSupervisor.PatchFetchListener patchFetchListener) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    PatchResult response = PlatService.checkPatch(mAppId, mChannel, mDeviceId, mCurrentVersion, getVersionName());
                    // No response, or a strategy id of 0, means there is nothing to do, and
                    // nothing is reported.
                    if (response == null || response.patchStrategyId == 0) {
                        return;
                    }
                    int action = response.patchAction;
                    // Stored before branching so every later report, including ones from
                    // main-thread callbacks, carries this strategy.
                    mCurrentStrategyId = response.patchStrategyId;
                    if (action == 1) {
                        // See versionMatch: 1 means the installed patch is newer or the versions
                        // are not numeric, and 2 means this version is already installed.
                        int match = versionMatch(response.patchVersion);
                        if (match == 1) {
                            EventTracker.track(ElektoEvent.PATCH_INFO, "version mismatch.");
                            return;
                        } else if (match == 2) {
                            EventTracker.track(ElektoEvent.PATCH_INFO, "patch already installed.");
                            return;
                        }
                        if (isFetchRetryExceedLimit(response.patchVersion)) {
                            EventTracker.track(ElektoEvent.PATCH_INFO, "request exceeds limit.");
                            return;
                        }
                        if (isInBlackList(BLACK_LIST_SP, response.patchVersion)) {
                            EventTracker.track(ElektoEvent.PATCH_INFO, "patch in black list.");
                            return;
                        }
                        // The canonical-path check keeps a name such as "../x" from writing
                        // outside the cache directory; a null name skips the check.
                        if (response.fileName != null && !isInsideDir(mPatchCacheDir, response.fileName)) {
                            EventTracker.track(ElektoEvent.PATCH_INFO, "invalid patch file name.");
                            return;
                        }
                        // Step 1 goes out before downloading and step 2 only if a file actually
                        // arrives; otherwise the fetch ends without further reports.
                        PlatPatchSupervisor.this.report(mCurrentStrategyId, 1);
                        // 下载
                        File downloadFile = PatchDownloader.download(response.downloadUrl, mPatchCacheDir, response.fileName);
                        if (downloadFile != null && downloadFile.exists()) {
                            PlatPatchSupervisor.this.report(mCurrentStrategyId, 2);
                            Logger.v("Patch file download succeed.");
                            postPatchFile(response, downloadFile);
                        }
                    } else if (action == 2) {
                        // Step 6 marks the uninstall request; step 5 follows only when the patch
                        // manager reports success.
                        PlatPatchSupervisor.this.report(mCurrentStrategyId, 6);
                        if (getPatchManager().uninstallPatch(response.patchVersion)) {
                            PlatPatchSupervisor.this.report(mCurrentStrategyId, 5);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void postPatchFile(final PatchResult response, final File patchFile) {
                if (response.md5 != null) {
                    // Set before posting so that verifyMD5, if called during patchFetched,
                    // compares against the server's digest.
                    md5 = response.md5;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int ecode = patchFetchListener.patchFetched(patchFile);
                        // Result code bands: below 10 reports step 3, 10 to 19 blacklists the
                        // version, 20 to 29 counts a retry, and 30 or more does nothing; e.g. 25
                        // calls logRetry.
                        if (ecode < 10) {
                            PlatPatchSupervisor.this.report(mCurrentStrategyId, 3);
                        } else if (ecode < 20) {
                            patchToBlackList(BLACK_LIST_SP, response.patchVersion);
                        } else if (ecode < 30) {
                            logRetry(response.patchVersion);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void degradePatch(PatchMetaInfo metaInfo) {
        String version = metaInfo.version();
        // Degraded versions go into the DEGRADE_SP list, which isPatchDegrade reads.
        patchToBlackList(DEGRADE_SP, version);
    }

    @Override
    public boolean isPatchDegrade(String version) {
        return isInBlackList(DEGRADE_SP, version);
    }

    @Override
    public String supervisorIdentity() {
        // The app id as text; it also names the retry database and the storage used by
        // RetryPolicy.
        return String.valueOf(mAppId);
    }

    private static boolean isInsideDir(File dir, String name) throws IOException {
        // Canonical paths resolve ".." and links. The trailing separator stops a sibling such as
        // "/data/cache2" from matching base "/data/cache"; with name "../x" the target is
        // "/data/x", so the result is false.
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        String target = new File(dir, name).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    private String getVersionName() {
        PackageManager manager = mContext.getPackageManager();
        // Stays empty if the package lookup fails.
        String verName = "";
        try {
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            verName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * Returns 0 when there is no installed patch, its version is empty, or the offered version is
     * newer (installed 3, offered 5); returns 2 when they are equal and 1 otherwise.
     */
    private int versionMatch(String responseVer) {
        Patch patch = getPatchManager().currentPatch();
        if (patch == null) {
            return 0;
        }
        String currVer = patch.version();
        if (TextUtils.isEmpty(currVer)) {
            return 0;
        }
        try {
            int curv = Integer.parseInt(currVer);
            int rsp = Integer.parseInt(responseVer);
            int comp = curv - rsp;
            if (comp == 0) {
                return 2;
            } else if (comp < 0) {
                return 0;
            }
        } catch (Exception ex) {

        }
        // Reached when the installed version is newer (6 versus 5) or either version is not an
        // integer.
        return 1;
    }

    @Override
    public void report(ElektoEvent eventType, String what) {
        // Only PATCH_APPLY is forwarded, as step 4; other events are dropped.
        if (eventType == ElektoEvent.PATCH_APPLY) {
            report(mCurrentStrategyId, 4);
        }
    }

    private boolean isFetchRetryExceedLimit(String patchVer) {
        // The app version string is what scopes the retry counts.
        return mRetryPolicy.isExceedLimit(mCurrentVersion, patchVer, mLimit);
    }

    private void logRetry(String patchVer) {
        mRetryPolicy.logRetry(mCurrentVersion, patchVer);
    }

    private void patchToBlackList(String key, String patchVer) {
        // A list saved for another app version is replaced by a fresh one holding only this
        // version.
        String curVer = getStorage().getStringFromSp(key, KEY_CUR_VERSION);
        if (mCurrentVersion.equals(curVer)) {
            String versions = getStorage().getStringFromSp(key, KEY_DEGRADE_VERSION);
            // Entries are comma-terminated and appended without a duplicate check: "3," then
            // "3,5,".
            versions += patchVer;
            versions += ",";
            getStorage().setStringToSp(key, KEY_DEGRADE_VERSION, versions);
        } else {
            getStorage().setStringToSp(key, KEY_CUR_VERSION, mCurrentVersion);
            String versions = patchVer + ",";
            getStorage().setStringToSp(key, KEY_DEGRADE_VERSION, versions);
        }
    }

    private boolean isInBlackList(String key, String patchVer) {
        String curVer = getStorage().getStringFromSp(key, KEY_CUR_VERSION);
        if (!mCurrentVersion.equals(curVer)) {
            return false;
        }
        String versions = getStorage().getStringFromSp(key, KEY_DEGRADE_VERSION);
        if (TextUtils.isEmpty(versions)) {
            return false;
        }
        // split drops the trailing empty entry, and matching is exact, so "5" does not match "15".
        String[] ventries = versions.split(",");
        for (String ve : ventries) {
            if (ve.equals(patchVer)) {
                return true;
            }
        }
        return false;
    }

    private void report(final int strategyId, final int step) {
        // Queued on the same executor, so a report made during a fetch runs only after that fetch
        // finishes.
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                PlatService.report(mDeviceId, mAppId, mCurrentVersion, mChannel, strategyId, step);
            }
        });
    }
}
