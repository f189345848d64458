/*
 * Extracts a plugin archive's native libraries into one flat directory, choosing the ABI for the
 * running process. listSupportedAbis collects the ABI folders the host app's own APK ships
 * libraries for and keeps those the device supports, in device preference order.
 * copyFirstMatchingAbi then tries those ABIs on the plugin zip one by one and stops at the first
 * that copyAbiLibs accepts. Checked exceptions from zip and file work are rethrown unchecked
 * through sneakyThrow.
 */
package com.vivo.unionsdk.install;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.utils.FileUtils;
import com.vivo.unionsdk.utils.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 安装so
 * 把apk的so都解压到内部存储的plugin lib目录下
 */
class NativeLibsInstaller {

    /**
     * dst is created with any missing parents; the result of mkdirs is not checked, so a failure
     * only shows up when copying.
     */
    public static void install(Context context, String pluginZip, String dst) {
        File destLibs = new File(dst);
        destLibs.mkdirs();
        copyFirstMatchingAbi(pluginZip, destLibs, listSupportedAbis(context));
    }

    /**
     * If no listed ABI is accepted, nothing is copied and no error is raised.
     */
    private static void copyFirstMatchingAbi(String apkZip, File destLibs, ArrayList<String> abis) {
        try {
            ZipFile zipFile = new ZipFile(apkZip);
            try {
                for (String abi : abis) {
                    if (copyAbiLibs(zipFile, abi, destLibs)) {
                        LOG.d("NativeLibsInstaller", "use abi=" + abi);
                        break;
                    }
                }
            } catch (Throwable e) {
                try {
                    zipFile.close();
                } catch (Throwable ignored) {
                }
                // Closes the zip before rethrowing so the handle is not left open; the success
                // path closes it below.
                throw e;
            }
            zipFile.close();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static ArrayList<String> listSupportedAbis(Context context) {
        ArrayList<String> abiList = new ArrayList<String>();

        try {
            // Reads the host app's installed APK, not the plugin, so the chosen ABI follows what
            // the host app ships.
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                Enumeration entries = apk.entries();
                while (entries.hasMoreElements()) {
                    String entry = ((ZipEntry) entries.nextElement()).getName();
                    if (entry.startsWith("lib/") && entry.endsWith(".so")) {
                        String[] path = entry.split("/");
                        if (path.length == 3) {
                            if (!abiList.contains(path[1])) {
                                abiList.add(path[1]);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                try {
                    apk.close();
                } catch (Throwable ignored) {
                }
                throw e;
            }
            apk.close();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

        LOG.d("NativeLibsInstaller", "app abi=" + abiList);
        ArrayList<String> deviceAbiList = new ArrayList<String>();
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            deviceAbiList.addAll(Arrays.asList(android.os.Build.SUPPORTED_ABIS));
        } else {
            deviceAbiList.add(Build.CPU_ABI);
            if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
                deviceAbiList.add(Build.CPU_ABI2);
            }
        }
        LOG.d("NativeLibsInstaller", "device abi=" + deviceAbiList);
        ArrayList<String> result = new ArrayList<String>();
        // Iterating the device list keeps the device's preference order; for example app ABIs
        // [armeabi-v7a, arm64-v8a] on a device listing [arm64-v8a, armeabi-v7a, armeabi] give
        // [arm64-v8a, armeabi-v7a].
        for (String deviceAbi : deviceAbiList) {
            if (abiList.contains(deviceAbi)) {
                result.add(deviceAbi);
            }
        }
        if (result.isEmpty()) {
            // When the app ships no libraries, or none the device supports, armeabi is still
            // tried.
            result.add("armeabi");
        }
        LOG.d("NativeLibsInstaller", "available abi=" + result);
        return result;
    }

    private static boolean copyAbiLibs(ZipFile zipFile, String abi, File destLibs) {
        try {
            LOG.d("NativeLibsInstaller", "Try to copy plugin's cup arch: " + abi);
            String libPrefix = "lib/" + abi + "/";
            byte[] buf = null;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            // Stays true until the first entry starting with lib/ is seen; after that, every entry
            // beginning with 'l' is tested against the prefix.
            boolean noLibs = true;
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                final String entryName = entry.getName();
                //优化一，绝大多数zip包以res和assets开头,接下来是lib/
                final char c0 = entryName.charAt(0);
                // Entries whose name does not start with 'l' are skipped, whatever their order in
                // the zip. An empty entry name would throw here.
                if (c0 < 'l') continue;
                if (c0 > 'l') continue;
                if (noLibs && !entryName.startsWith("lib/")) {
                    continue;
                }
                noLibs = false;
                if (entryName.endsWith(".so") && entryName.startsWith(libPrefix)) {
                    // buf is allocated on the first match, so a non-null buf marks that this ABI
                    // had at least one library.
                    if (buf == null) {
                        LOG.d("NativeLibsInstaller", "Found plugin's cup arch dir: " + abi);
                        buf = new byte[8192];
                    }
                    // Only the file name is kept, so libraries land directly in destLibs and
                    // entries with the same name write to the same target file.
                    String libName = entryName.substring(entryName.lastIndexOf('/') + 1);
                    File file = new File(destLibs, libName);

                    LOG.d("NativeLibsInstaller", "copy so " + entry.getName() + " of " + abi);
                    FileUtils.copyToFile(zipFile.getInputStream(entry), file, true);
                }
            }

            if (noLibs) {
                LOG.d("NativeLibsInstaller", "Fast skip all!");
                // A plugin with no lib/ entries needs no libraries, so the first ABI tried is
                // accepted and the caller's loop stops.
                return true;
            }
            // Otherwise the ABI is accepted only if a library was copied; false makes the caller
            // try the next ABI.
            return buf != null;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Always throws; the RuntimeException return type lets callers write throw sneakyThrow(t)
        // so the compiler sees each path end.
        throw (T) thrown;
    }
}
