package com.landaren.hotfix.runtime.patch;

import java.io.File;

/**
 * 补丁监督员，负责补丁的获取以及安装前的各项检查
 *
 */
public interface IPatchSupervisor {

    /**
     * 监督员标识
     *
     * @return
     */
    String supervisorIdentity();

    /**
     * 检查补丁通过 PatchMetaInfo.targetVersion 指定的应用版本是否与当前应用匹配
     *
     * @param info
     * @return
     */
    boolean supportVersionMatch(PatchMetaInfo info);

    /**
     * 检查补丁是否已经被 degrade
     *
     * @param version 补丁包 version
     * @return
     */
    boolean isPatchDegrade(String version);

    /**
     * 新补丁与当前已安装补丁的版本比较
     *
     * @param patchInfo         新补丁 PatchMetaInfo
     * @param installedPatchVer 当前已安装补丁的版本
     * @return 大于 0 表示 patch-version 验证通过，如果是 0 则当前补丁版本和末次安装补丁版本一致，
     * 否则就是低于末次安装补丁版本
     */
    int patchVersionVerify(PatchMetaInfo patchInfo, String installedPatchVer);

    /**
     * 服务于 supervisor.fetchPatchFile 方法
     */
    interface PatchFetchListener {
        /**
         * 补丁获取完成的回调
         *
         * @param patchFile
         * @return
         */
        int patchFetched(File patchFile);
    }

    /**
     * 获取补丁文件，具体的获取方式由使用方决定。
     * 获取到的补丁文件由 PatchFetchListener 统一分发
     *
     * @param listener 用来分发获取到的补丁
     * @see PatchFetchListener
     */
    void fetchPatchFile(PatchFetchListener listener);

    void degradePatch(PatchMetaInfo patchMetaInfo);

    boolean verifyMD5(String md5);

}
