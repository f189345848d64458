/*
 * Holds string constants in three groups: file upload settings, choosing a file upload way, and
 * permission request tips. Each value is the lower-case form of its constant's name, so either one
 * can be found from the other.
 */
package com.landaRen.sdk.constants;

/**
 * These are compile-time constants, so code that uses them gets the values inlined, and changing a
 * value needs that code recompiled.
 */
public class S {
    // 文件上传设置
    public static final String FILE_UPLOAD_SETTING_CAMERA_TITLE = "file_upload_setting_camera_title";
    public static final String FILE_UPLOAD_SETTING_CAMERA_TIP = "file_upload_setting_camera_tip";
    public static final String FILE_UPLOAD_SETTING_PHOTOS_TITLE = "file_upload_setting_photos_title";
    public static final String FILE_UPLOAD_SETTING_PHOTOS_TIP = "file_upload_setting_photos_tip";
    public static final String FILE_UPLOAD_SETTING_CONFIRM = "file_upload_setting_confirm";
    public static final String FILE_UPLOAD_SETTING_CANCEL = "file_upload_setting_cancel";

    // 选择文件上传方式
    public static final String CHOOSE_FILE_UPLOAD_WAY = "choose_file_upload_way";
    public static final String CHOOSE_FILE_UPLOAD_CAMERA = "choose_file_upload_camera";
    public static final String CHOOSE_FILE_UPLOAD_PHOTOS = "choose_file_upload_photos";
    public static final String CHOOSE_FILE_UPLOAD_CANCEL = "choose_file_upload_cancel";

    // 请求权限
    public static final String TIPS_BUTTON_CONFIRM = "tips_button_confirm";
    public static final String TIPS_REQUEST_CAMERA_PERMISSION = "tips_request_camera_permission";
    public static final String TIPS_REQUEST_PHOTOS_PERMISSION = "tips_request_photos_permission";
}
