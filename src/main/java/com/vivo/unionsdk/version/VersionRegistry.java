/*
 * Tracks which SDK versions are installed, which were uninstalled, and the one with the highest
 * versionCode, mirroring every change to SettingsStore. Each mutating method first calls
 * store.ensureLoaded and updates the in-memory sets and map. Where a version leaves, it deletes
 * its files through SdkInstaller, then saves both name sets and commits. addVersion caps stored
 * versions at five by removing the lowest versionCode, and uninstall caps remembered uninstalled
 * names at ten.
 */
package com.vivo.unionsdk.version;

import android.content.Context;

import com.vivo.unionsdk.SettingsStore;
import com.vivo.unionsdk.install.SdkInstaller;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VersionRegistry {

    /**
     * Highest-versionCode entry seen among installed versions, or null when none is known.
     */
    private VersionInfo latest;
    private Map<String, VersionInfo> versionsByName;
    private Set<String> installedNames;
    private Set<String> uninstalledNames;
    private SettingsStore store;
    private Context appContext;

    private static class InstanceHolder {
        private static final VersionRegistry INSTANCE = new VersionRegistry();
    }

    public static VersionRegistry getInstance(Context context) {
        VersionRegistry instance = InstanceHolder.INSTANCE;
        // Only the first call's context is used; later calls return at once because appContext is
        // already set.
        instance.init(context);
        return instance;
    }

    private void init(Context context) {
        if (appContext != null) {
            return;
        }
        appContext = context.getApplicationContext();
        store = SettingsStore.getInstance(appContext);
        installedNames = store.getInstalledNames();
        uninstalledNames = store.getUninstalledNames();
        versionsByName = new HashMap<>();
        for (String versionName : installedNames) {
            VersionInfo info = store.getVersion(versionName);
            // Names whose stored entry cannot be read are left out of the map, though they stay in
            // installedNames.
            if (info != null) {
                versionsByName.put(versionName, info);
                if (info.compareTo(latest) > 0) {
                    latest = info;
                }
            }
        }
    }

    public void uninstall(String versionName) {
        store.ensureLoaded();
        VersionInfo info = versionsByName.get(versionName);
        if (info == null) {
            return;
        }
        installedNames.remove(versionName);
        uninstalledNames.add(versionName);
        versionsByName.remove(versionName);

        // When the removed version was latest, the highest remaining installed one takes its
        // place, or null if none remains.
        if (info == latest) {
            latest = null;
            for (String name : installedNames) {
                VersionInfo candidate = versionsByName.get(name);
                if (candidate != null) {
                    if (candidate.compareTo(latest) > 0) {
                        latest = candidate;
                    }
                }
            }
        }

        if (uninstalledNames.size() > 10) {
            String oldest = null;
            for (String name : uninstalledNames) {
                if (oldest == null) {
                    oldest = name;
                } else {
                    // Ordering here is by string comparison of names, not versionCode; for example
                    // "10.0" sorts before "9.0" and is dropped first.
                    if (oldest.compareTo(name) >= 0) {
                        oldest = name;
                    }
                }
            }
            uninstalledNames.remove(oldest);
        }
        SdkInstaller.deleteVersion(appContext, info);
        store.removeEntry(versionName);
        store.saveUninstalledNames(uninstalledNames);
        store.saveInstalledNames(installedNames);
        store.commit();
    }

    public void addVersion(VersionInfo info) {
        store.ensureLoaded();
        // 添加版本说明不是卸载状态了
        uninstalledNames.remove(info.versionName);
        installedNames.add(info.versionName);
        versionsByName.put(info.versionName, info);
        if (info.compareTo(latest) > 0) {
            latest = info;
        }

        // When a sixth version arrives, the one with the lowest versionCode is removed through
        // removeVersion, which commits on its own before info is saved below.
        if (versionsByName.size() > 5) {
            VersionInfo oldest = null;
            for (VersionInfo versionInfo : versionsByName.values()) {
                if (oldest == null) {
                    oldest = versionInfo;
                } else {
                    if (oldest.compareTo(versionInfo) > 0) {
                        oldest = versionInfo;
                    }
                }
            }

            if (oldest != null) {
                removeVersion(oldest.versionName);
            }
        }
        store.saveVersion(info);
        store.saveUninstalledNames(uninstalledNames);
        store.saveInstalledNames(installedNames);
        store.commit();
    }

    public void removeVersion(String name) {
        store.ensureLoaded();
        //可能会扔一个null
        VersionInfo info = versionsByName.remove(name);
        installedNames.remove(name);
        uninstalledNames.remove(name);
        if (info != null) {
            // Files are deleted only for versions found in the map; the store entry and both name
            // sets are cleared either way.
            SdkInstaller.deleteVersion(appContext, info);
        }
        store.removeEntry(name);
        store.saveUninstalledNames(uninstalledNames);
        store.saveInstalledNames(installedNames);
        store.commit();
    }

    private VersionRegistry() {

    }

    public VersionInfo getLatest() {
        return latest;
    }


    public boolean isUninstalled(String versionName) {
        // Only names still kept in the capped uninstalled set are reported; trimmed names read as
        // not uninstalled.
        return uninstalledNames.contains(versionName);
    }
}
