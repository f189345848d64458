/*
 * Key names under which PatchManager persists the installed patch's file path, MD5 and version.
 */
package com.landaren.hotfix.runtime.helper;

/**
 * 用到的 SharedPreference key
 *
 */
public class StorageKeys {
    public static final String KEY_CURR_PATCH_FILE_PATH = "curr_patch_file_path";
    public static final String KEY_CURR_PATCH_MD5 = "curr_patch_file_md5";
    public static final String KEY_CURR_PATCH_VERSION = "curr_patch_version";
}
