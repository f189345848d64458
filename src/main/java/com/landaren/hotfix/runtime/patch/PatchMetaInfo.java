package com.landaren.hotfix.runtime.patch;

import java.util.Map;

/**
 * patch file 包调用的出口信息
 *
 */
public interface PatchMetaInfo {

    /**
     * 补丁版本号
     *
     * @return 补丁 version
     */
    String version();

    /**
     * 补丁指定的目标应用版本
     *
     * @return targetVersion
     */
    String targetVersion();

    /**
     * 补丁安装成功时返回的 code
     *
     * @return 自定义的补丁安装 code
     * @see Patch#PATCH_SUCCESS
     */
    int customSuccessCode();

    /**
     * 补丁下发信息：key 为需要修复的目标类名，value 为对应的修复类名
     */
    Map<String, String> loadPatchDeliverInfo();

}
