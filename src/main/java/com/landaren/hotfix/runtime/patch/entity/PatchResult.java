package com.landaren.hotfix.runtime.patch.entity;

import org.json.JSONObject;

/**
 * The patch server's answer to a patch check: which strategy applies, whether to install (action 1)
 * or uninstall (action 2) which patch version, and where to download the patch file.
 */
public class PatchResult {
    public int patchStrategyId;
    public int patchAction;
    public String patchVersion;
    public String fileName;
    public String downloadUrl;
    public String md5;

    /**
     * Reads the "data" object of a check response; absent fields stay 0 or null.
     */
    public static PatchResult fromJson(JSONObject data) {
        PatchResult result = new PatchResult();
        result.patchStrategyId = data.optInt("strategy_id");
        result.patchAction = data.optInt("action");
        result.patchVersion = data.optString("patch_version", null);
        result.fileName = data.optString("file_name", null);
        result.downloadUrl = data.optString("download_url", null);
        result.md5 = data.optString("md5", null);
        return result;
    }
}
