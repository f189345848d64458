/*
 * Validates a fetched patch file and, if every check passes, loads its dex through a
 * PathClassLoader and injects fix objects into static fields of target classes. install runs its
 * checks in a fixed order: file presence, jar signing consistency, then either an MD5 check
 * through the supervisor or a comparison with the app's signing certificate, then the degrade,
 * target-version and patch-version checks. PatchManager creates each Patch and supplies the
 * currently installed patch, which is uninstalled before the new fields are set. Fields set during
 * install are remembered, so uninstall can reset them to null and delete the file.
 */
package com.landaren.hotfix.runtime.patch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;

import com.landaren.hotfix.runtime.event.EventTracker;
import com.landaren.hotfix.runtime.helper.Const;
import com.landaren.hotfix.runtime.helper.Logger;

import dalvik.system.PathClassLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 一个已经 fetch 过来的补丁对象
 *
 */
public class Patch {

    private final File mFile;

    private final IPatchSupervisor mSupervisor;

    /**
     * Null until install instantiates the patch's meta class; every reader except version() needs
     * it to be set.
     */
    private PatchMetaInfo mMetaInfo;

    /**
     * Static fields assigned during install, kept so uninstall can set each one back to null.
     */
    private final List<Field> mLoadedField = new ArrayList<>();

    private final PatchManager mPatchManager;

    /**
     * Hex MD5 of the file, computed only on the MD5 branch of install; it stays null on the
     * signature branch.
     */
    private String md5;

    Patch(File file, PatchManager manager, IPatchSupervisor supervisor) {
        mFile = file;
        mSupervisor = supervisor;
        mPatchManager = manager;
    }

    public String version() {
        if (mMetaInfo == null) {
            return "";
        }
        return mMetaInfo.version();
    }

    public String getMd5() {
        return md5;
    }

    // region 安装结果码

    public static final int PATCH_SUCCESS = 0;

    /**
     * 补丁文件无法解析，一般是损坏的文件或者解析协议修改了
     */
    public static final int PATCH_ERROR_FORMAT = 10;

    /**
     * 补丁适用版本不合法，和 IPatchSupervisor 配合使用
     */
    public static final int PATCH_ERROR_VERSION_MISMATCH = 11;

    /**
     * 当前补丁版本必须大于原有版本，否则无法安装。和 IPatchSupervisor 配合使用
     */
    public static final int PATCH_ERROR_PATCH_VERSION_OLDER = 12;

    /**
     * 补丁指定的目标类中不存在注入的成员变量
     */
    public static final int PATCH_ERROR_NO_INJECT_FIELD = 13;

    /**
     * 安装过程中访问无权限导致的失败
     */
    public static final int PATCH_ERROR_ACCESS = 14;

    /**
     * Returned when the app's first signing certificate differs from the certificate on the
     * patch's classes.dex.
     */
    public static final int PATCH_ERROR_SIGNATURE = 15;

    /**
     * 当前补丁和之前的补丁一样，无需安装
     */
    public static final int PATCH_ALREADY_INSTALLED = 30;

    /**
     * 补丁文件不存在
     */
    public static final int PATCH_ERROR_FILE_NOT_FOUND = 20;

    /**
     * 补丁文件签名校验不一致
     */
    public static final int PATCH_ERROR_INCOMPLETE = 21;



    /**
     * 补丁文件已经废弃
     */
    public static final int PATCH_ERROR_DEGRADE = 16;

    /**
     * Returned for InstantiationException and for any throwable that has no specific code of its
     * own.
     */
    public static final int PATCH_ERROR_UNEXPECTED = 17;

    /**
     * Returned when the supervisor rejects the computed MD5.
     */
    public static final int PATCH_ERROR_MD5 = 18;


    // endregion

    int install(Context context) {

        // A null or missing file ends the install here, before any other check and before any
        // supervisor call.
        if (mFile == null || !mFile.exists()) {
            // 如果补丁文件不存在，则直接返回
            return PATCH_ERROR_FILE_NOT_FOUND;
        }

        //1.文件完整性校验
        boolean sigMatch = verifySignatureValid(mFile);
        // Fails if verifySignatureValid found signed and unsigned entries mixed, hit a digest
        // mismatch while reading, or could not open the jar.
        if(!sigMatch){
            //签名文件对比失败
            return PATCH_ERROR_INCOMPLETE;
        }

        //2.渠道 MD5 标识获取
        if( getChannelMD5Mark(context) ){
            // A manifest flag picks one of two integrity checks. With the flag set, the file's MD5
            // is recorded and judged by the supervisor if there is one. Without it, the patch
            // certificate must match the app's.
            String realMD5 = calcMD5(mFile);

            md5 = realMD5;
            //获取包md5成功比对
            if (mSupervisor != null) {
                // Without a supervisor the MD5 is recorded but not checked.
                boolean verifyResult = mSupervisor.verifyMD5(realMD5);
                if (!verifyResult) {
                    return PATCH_ERROR_MD5;
                }
            }
        } else{
            //签名对比
            boolean sigVerify = patchSignatureVerify(context);
            if (!sigVerify) {
                return PATCH_ERROR_SIGNATURE;
            }
        }

        try {
            String dexFilePath = mFile.getAbsolutePath();
            // The loader's parent is this class's loader, so parent-first delegation resolves
            // PatchMetaInfo and RuntimeDirector to the same types the runtime casts to, even if
            // the patch carries copies of them.
            PathClassLoader patchClassLoader = new PathClassLoader(dexFilePath, getClass()
                    .getClassLoader());
            // A missing class means the file lacks the expected entry class and maps to
            // PATCH_ERROR_FORMAT.
            Class patchClass = patchClassLoader.loadClass(Const.PATCH_INFO_IMPL_CLASS);
            // newInstance throws InstantiationException (mapped to PATCH_ERROR_UNEXPECTED) or
            // IllegalAccessException (mapped to PATCH_ERROR_ACCESS) when no accessible no-argument
            // constructor exists.
            mMetaInfo = (PatchMetaInfo) patchClass.newInstance();

            if (mSupervisor != null) {
                // 已经废弃则直接返回废弃，无需消耗多余资源做其他判断
                boolean degrade = mSupervisor.isPatchDegrade(mMetaInfo.version());
                if (degrade) {
                    return PATCH_ERROR_DEGRADE;
                }
                // Runs after the degrade check, so a retired patch reports PATCH_ERROR_DEGRADE
                // even if its target version also mismatches.
                boolean versionVerify = mSupervisor.supportVersionMatch(mMetaInfo);
                if (!versionVerify) {
                    return PATCH_ERROR_VERSION_MISMATCH; // 应用版本和补丁指定版本不同
                }
            }

            int verifyCode = 1; // 没有已安装的补丁时直接通过
            Patch installedPatch = mPatchManager.currentPatch();
            // A supervisor result of 2 or 1 passes, 0 means the same version and -1 means an older
            // one. Without a supervisor or an installed patch, the default of 1 passes.
            if (installedPatch != null && mSupervisor != null) {
                verifyCode = mSupervisor.patchVersionVerify(mMetaInfo, installedPatch.mMetaInfo
                        .version());
            }
            if (verifyCode == 0) {
                return PATCH_ALREADY_INSTALLED;
            } else if (verifyCode <= 0)  { // 低于已安装补丁的版本
                return PATCH_ERROR_PATCH_VERSION_OLDER;
            }

            String currentVersion = mMetaInfo.version();
            String storedVersion = mPatchManager.currentPatchVersion();
            // Compares against the persisted version rather than the in-memory patch, so a patch
            // reinstalled from the cache on a new launch keeps its event status.
            if (!currentVersion.equals(storedVersion)) {
                // patch 版本发生了变化，清除之前补丁的状态
                EventTracker.clearPrePatchStatus();
            }

            // Clears the old patch's static fields, deletes its file and wipes the stored path,
            // version and MD5 before the new fields are set. installPatch already holds the
            // manager's lock, and Java locks are reentrant.
            mPatchManager.uninstallPatch();

            Logger.v("install patch:" + mFile.getAbsolutePath());

            // Each entry maps a target class to a fix class. The first failing entry ends the loop
            // with its exception's code, and entries already processed stay assigned and recorded.
            Map<String, String> patchPairs = mMetaInfo.loadPatchDeliverInfo();
            Iterator keyItor = patchPairs.entrySet().iterator();
            Map.Entry<String, String> next;
            while (keyItor.hasNext()) {
                next = (Map.Entry<String, String>) keyItor.next();
                assignPatchField(patchClassLoader, next.getKey(), next.getValue());
            }

            // The patch's own code becomes the result; PatchManager counts it as success only if
            // it is below PATCH_ERROR_FORMAT (10).
            return mMetaInfo.customSuccessCode();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // 读取补丁文件失败，文件损坏或者解析策略有变化
            return PATCH_ERROR_FORMAT;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return PATCH_ERROR_ACCESS;
        } catch (InstantiationException e) {
            // Falls through to PATCH_ERROR_UNEXPECTED below.
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return PATCH_ERROR_NO_INJECT_FIELD;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return PATCH_ERROR_UNEXPECTED;
    }

    private boolean getChannelMD5Mark(Context context) {
        boolean result = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = appInfo.metaData;
            // Reads the boolean manifest meta-data elekto_use_md5. A missing key gives false, and
            // a null metaData bundle throws, is caught and also gives false.
            result = data.getBoolean("elekto_use_md5", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String calcMD5(File file) {
        String reMd5 = "";
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            // Without an MD5 provider, the empty string is returned and passed on to the
            // supervisor.
            return reMd5;
        }

        // Loads the whole file into memory; on a read error the array is empty, so the digest is
        // that of zero bytes.
        byte[] bytes = getByteArray(file);


        byte[] digestBytes = messageDigest.digest(bytes);
        StringBuilder md5Sb = new StringBuilder();

        for (byte b : digestBytes) {
            // Masking turns a signed byte into 0..255, for example -1 into 255 and then "ff".
            // Values below 16 get a leading zero, for example 10 becomes "0a", so the 16-byte
            // digest yields 32 hex characters.
            int i = b & 0xff;
            if (i < 0x10) {
                md5Sb.append("0");
            }
            md5Sb.append(Integer.toHexString(i));
        }
        reMd5 = md5Sb.toString();

        return reMd5;
    }

    private byte[] getByteArray(File file) {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        byte[] buf = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream(1024);

            byte[] b = new byte[1024];
            int n;
            while ((n = fis.read(b)) != -1) {
                bos.write(b, 0, n);
            }
            buf = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the caller gets a zero-length array rather than null.
            buf = new byte[0];
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
        return buf;
    }

    /**
     * 给成员变量赋值補丁逻辑
     * @param classLoader
     * @param targetClass
     * @param fixClassName
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void assignPatchField(ClassLoader classLoader, String targetClass, String fixClassName) throws ClassNotFoundException,
            NoSuchFieldException, InstantiationException, IllegalAccessException {
        Logger.v("fix class:" + targetClass + "with:" + fixClassName);
        // 实际情况可能是不存在的
        Class targetClassRef = Class.forName(targetClass);
        // The target class comes from Class.forName with this class's loader; the fix class comes
        // from the patch loader, whose parent lets it see the target.
        Class hackInfoRef = classLoader.loadClass(fixClassName);

        // getDeclaredField finds only a field declared on the target class itself, not an
        // inherited one. If the field is absent it throws NoSuchFieldException, which maps to
        // PATCH_ERROR_NO_INJECT_FIELD.
        Field declaredField = targetClassRef.getDeclaredField(Const.INJECT_FIELD_NAME);
        // Recorded before the set, so uninstall also visits a field whose assignment then throws.
        mLoadedField.add(declaredField);
        // set(null, ...) assigns a static field. There is no setAccessible call, so a field not
        // accessible from here raises IllegalAccessException (PATCH_ERROR_ACCESS). A fix class
        // that does not implement RuntimeDirector raises ClassCastException
        // (PATCH_ERROR_UNEXPECTED).
        declaredField.set(null, (RuntimeDirector) hackInfoRef.newInstance());
    }

    boolean uninstall(String version) {
        // Relies on mMetaInfo, which is set once install has loaded the meta class; PatchManager
        // calls this only on its current, successfully installed patch.
        if (mMetaInfo.version().equals(version)) {
            // 版本号一致时执行 Patch 卸载
            uninstall();
            return true;
        }
        return false;
    }

    void uninstall() {
        for (Field field : mLoadedField) {
            try {
                // Resets each injected static field to null, so target classes stop seeing the fix
                // object.
                field.set(null, null);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        mLoadedField.clear();

        // Once the file is deleted, the stored path points at nothing, so a later
        // installPrePatchIfExist finds no cached patch.
        if (mFile.exists()) {
            boolean deleteResult = mFile.delete();
            Logger.v("uninstall patch:" + mFile.getAbsolutePath() +". Delete " +
                    (deleteResult ? "succeed" : "failed"));
        }
    }

    void degrade() {
        if (mSupervisor != null) {
            // Hands the meta info to the supervisor; with no supervisor, nothing is recorded.
            mSupervisor.degradePatch(mMetaInfo);
        }
    }

    String localFilePath() {
        return mFile.getAbsolutePath();
    }

    /**
     * 补丁签名校验逻辑
     * @param context
     * @return
     */
    private boolean patchSignatureVerify(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            //获取程序的签名
            Signature[] packageSignatures = packageInfo.signatures;
            // Only the app's first signature is compared, against the last certificate on the
            // patch's classes.dex entry; a null from patchCertificate makes Arrays.equals return
            // false.
            byte[] packageSigBytes = packageSignatures[0].toByteArray();
            byte[] patchSigBytes = patchCertificate();
            return Arrays.equals(packageSigBytes, patchSigBytes);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private byte[] patchCertificate() {
        JarFile jarFile = null;
        try {
            jarFile = new JarFile(mFile);
            byte[] readBuffer = new byte[8192];
            // Only classes.dex is inspected; if that entry is absent, the method ends by returning
            // null.
            JarEntry dexEntry = jarFile.getJarEntry("classes.dex");

            Certificate[] dexCerts = loadCertificates(jarFile, dexEntry, readBuffer);
            if (dexCerts != null && dexCerts.length > 0) {
                // 取最后一个证书
                return dexCerts[dexCerts.length - 1].getEncoded();
            }
        } catch (Exception e) {
            Logger.w("cannot get patch file certificate:" + e.getMessage());
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    private Certificate[] loadCertificates(JarFile jarFile, JarEntry je,
                                           byte[] readBuffer) throws IOException {
        // We must read the stream for the JarEntry to retrieve
        // its certificates.
        InputStream is = jarFile.getInputStream(je);
        while (is.read(readBuffer, 0, readBuffer.length) != -1) {
        }
        is.close();
        return je != null ? je.getCertificates() : null;
    }

    private boolean verifySignatureValid(File file) {
        JarFile jarFile = null;
        try {
            // A JarFile opened this way verifies signatures, so reading an entry whose digest does
            // not match throws SecurityException.
            jarFile = new JarFile(file);
            Enumeration<JarEntry> entries = jarFile.entries();
            // A signed patch has every entry signed: an unsigned entry beside signed ones fails.
            boolean signed = false;
            boolean unsigned = false;
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                InputStream is = null;
                final byte[] readBuffer = new byte[8192];
                try {
                    is = jarFile.getInputStream(entry);
                    // Reading to the end is what triggers digest verification for this entry.
                    while (is.read(readBuffer, 0, readBuffer.length) != -1) {

                    }
                } catch (SecurityException se) {
                    return false;
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
                // Directories and META-INF files carry no signed content, so only the other
                // entries count.
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")) {
                    if (entry.getCertificates() != null) {
                        signed = true;
                    } else {
                        unsigned = true;
                    }
                }
            }
            // An archive with no signed entries also passes here; the later signature or MD5 step
            // decides its fate.
            return !(signed && unsigned);
        } catch (Exception e) {
            // Files that cannot be opened or read as a zip fail the check.
            return false;
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String patchMetaInfoString() {
        // Needs mMetaInfo, so it only works after install has loaded the meta class.
        return "patch file path:" + mFile.getAbsolutePath() + "\n" +
                "version:" + mMetaInfo.version() + "\n" +
                "target version:" + mMetaInfo.targetVersion() + "\n" +
                "custom code:" + mMetaInfo.customSuccessCode() + "\n" +
                "fix class count:" + mMetaInfo.loadPatchDeliverInfo().size() + "\n";
    }
}
