/*
 * Installs, verifies, loads and deletes downloaded SDK versions, each kept under
 * files/vivounionsdk_update/<hashCode of versionName>. install checks the APK's digest and signing
 * certificate, extracts its native libraries and registers the version with VersionRegistry.
 * createClassLoader copies SDK_MODULE_ meta-data into the init config and builds a
 * SharedClassLoader over the APK, and deleteVersion removes both the directory and the APK. All
 * three build the base directory the same way and must keep doing so, or deleteVersion and the
 * class loader would miss what install created.
 */
package com.vivo.unionsdk.install;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.unionsdk.core.init.SdkInitManager;
import com.vivo.unionsdk.core.init.SharedClassLoader;
import com.vivo.unionsdk.version.VersionInfo;
import com.vivo.unionsdk.version.VersionRegistry;
import com.vivo.unionsdk.dynamic.stability.CrashReporter;
import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;

public class SdkInstaller {


    public static void deleteVersion(Context context, VersionInfo versionInfo) {
        String baseDir = context.getFilesDir().getAbsolutePath() +
                "/vivounionsdk_update/" + versionInfo.versionName.hashCode();
        FileUtils.delete(new File(baseDir));
        FileUtils.delete(new File(versionInfo.apkPath));
    }

    public static ClassLoader createClassLoader(Context context, VersionInfo versionInfo) {
        // GET_META_DATA is needed so applicationInfo.metaData is filled from the archive.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(
                versionInfo.apkPath, PackageManager.GET_META_DATA);
        Bundle aMetaData = packageInfo.applicationInfo.metaData;
        if (aMetaData != null) {
            for (String key : aMetaData.keySet()) {
                if (!TextUtils.isEmpty(key) && key.startsWith("SDK_MODULE_")) {
                    SdkInitManager.getInstance().putConfig(key, aMetaData.getString(key));
                }
            }
        }
        SdkInitManager.getInstance().putConfig("apkPath", versionInfo.apkPath);

        String baseDir = context.getFilesDir().getAbsolutePath() +
                "/vivounionsdk_update/" + versionInfo.versionName.hashCode();
        String dirNative = baseDir + "/lib";
        String dirDex = baseDir + "/optimizedDir";
        // Only the optimized dex directory is created here; the lib directory is the one install
        // fills with native libraries.
        new File(dirDex).mkdirs();
        SharedClassLoader classLoader = new SharedClassLoader(versionInfo.apkPath, dirDex, dirNative,
                Context.class.getClassLoader());
        classLoader.setFallbackLoader(SdkInstaller.class.getClassLoader());
        return classLoader;
    }

    public static boolean install(Context context, VersionInfo info) {
        if (!verify(info)) {
            return false;
        }

        try {
            // An already installed version skips extraction and registration, but it still has to
            // pass verify above.
            if (info.hasInstalled) {
                return true;
            }
            String baseDir = context.getFilesDir().getAbsolutePath() +
                    "/vivounionsdk_update/" + info.versionName.hashCode();
            String dirNative = baseDir + "/lib";
            NativeLibsInstaller.install(context, info.apkPath, dirNative);

            // Set only after extraction succeeds, so a failed extraction leaves the version
            // unmarked and unregistered.
            info.hasInstalled = true;
            VersionRegistry.getInstance(context).addVersion(info);
            return true;
        } catch (Exception e) {
            CrashReporter.getInstance().report(e, false);
            return false;
        }
    }

    private static boolean verify(VersionInfo info) {
        if (info == null) {
            return false;
        }
        File dstApk = new File(info.apkPath);

        // Only apiVersion 1 with versionCode above 4771 can pass; anything else falls through to
        // the version error and returns false.
        if (1 == info.apiVersion
                && 4771 < info.versionCode) {
            String sha256 = FileUtils.digest(dstApk, "SHA-256");
            // TextUtils.equals compares null-safely, so a missing value on one side fails the
            // check without throwing.
            if (!TextUtils.equals(sha256, info.digest)) {
                LOG.e("SdkInstaller", "verify digest error expect=" + info.digest
                        + " but actual=" + sha256);
                return false;
            }
            String sign = Helpers.getSignatureSha256(info.apkPath);
            // The APK's signing certificate SHA-256 must equal this fixed uppercase hex value
            // exactly.
            if (!"D18650CDE78C0CE66E1C1AF75DEE8C7772D4B8BB50239FA58A76E8F68EED2A9E".equals(sign)) {
                LOG.e("SdkInstaller", "sign verify error : " + sign);
                return false;
            }
            return true;
        }
        LOG.e("SdkInstaller", "verify version error");
        return false;
    }
}
