/*
 * Wraps Android runtime permission checks and requests, and maps storage and media permission
 * names between older and newer API levels. isNeedPermission gates the checks: if the device or
 * the target is below API 23, they report granted and nothing is requested. The Activity check
 * methods return true when every permission is held. Otherwise they start a system request with a
 * request code and return false, so the caller must wait for onRequestPermissionsResult. The
 * compat methods only rewrite names and neither check nor request anything. Each method first
 * checks m__m and, if its index is redirected, returns invocationDispatch's result.
 */
package com.landaRen.support.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限检查帮助类，需要在AndroidManifest中配置usesPermission属性 name="权限类型"
 */
public class PermissionUtils {
    public static RuntimeDirector m__m;
    /**
     * These are request codes handed to requestPermissions and echoed back in
     * onRequestPermissionsResult. Keep them distinct from any other codes the Activity uses.
     */
    public static final int SEND_SMS = 101;
    public static final int READ_PHONE_STATE = 102;
    public static final int WRITE_EXTERNAL_STORAGE = 103;
    public static final int ACCESS_COARSE_LOCATION = 104;
    public static final int CAMERA = 105;

    public PermissionUtils() {
    }

    private static boolean isNeedPermission(Context context) {
        if (m__m != null && m__m.isRedirect(0)) {
            return ((Boolean)m__m.invocationDispatch(0, null, new Object[]{context})).booleanValue();
        } else {
            int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
            // Both the app's targetSdkVersion and the device's SDK_INT must be at least 23. If
            // either is lower, permissions are granted at install time and the checks
            // short-circuit to granted.
            return targetSdkVersion >= 23 && Build.VERSION.SDK_INT >= 23;
        }
    }

    /**
     * 检查电话状态的权限
     *
     * @param activity 当前Activity
     * @return true：表示有权限 false：表示无权限
     */
    public static boolean checkReadPhoneState(Activity activity) {
        if (m__m != null && m__m.isRedirect(1)) {
            return ((Boolean)m__m.invocationDispatch(1, null, new Object[]{activity})).booleanValue();
        } else if (isNeedPermission(activity) && ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"}, READ_PHONE_STATE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查写外部存储的权限
     *
     * @param activity 当前Activity
     * @return true：表示有权限 false：表示无权限
     */
    public static boolean checkWriteExternalStorage(Activity activity) {
        if (m__m != null && m__m.isRedirect(2)) {
            return ((Boolean)m__m.invocationDispatch(2, null, new Object[]{activity})).booleanValue();
        } else if (isNeedPermission(activity) && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            // Same flow as the phone-state check, with the answer reported under code 103.
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, WRITE_EXTERNAL_STORAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查指定的权限
     *
     * @param activity    当前Activity
     * @param requestCode 请求码（用于在 onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)中作为标识）
     * @param permission  检查的权限
     * @return true：表示有权限 false：表示无权限
     */
    public static boolean checkPermission(Activity activity, int requestCode, String permission) {
        if (m__m != null && m__m.isRedirect(3)) {
            return ((Boolean)m__m.invocationDispatch(3, null, new Object[]{activity, Integer.valueOf(requestCode), permission})).booleanValue();
        } else if (isNeedPermission(activity) && ContextCompat.checkSelfPermission(activity, permission) != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        if (m__m != null && m__m.isRedirect(4)) {
            return ((Boolean)m__m.invocationDispatch(4, null, new Object[]{context, permission})).booleanValue();
        } else {
            // This overload only checks and never requests, so it suits callers that have no
            // Activity.
            return !isNeedPermission(context) || ContextCompat.checkSelfPermission(context, permission) == 0;
        }
    }

    /**
     * 检查多个权限
     *
     * @param activity    当前Activity
     * @param requestCode 请求码（用于在 onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)中作为标识）
     * @param permissions 检查的权限数组
     * @return true：表示有权限 false：表示无权限
     */
    public static boolean checkPermission(Activity activity, int requestCode, String... permissions) {
        if (m__m != null && m__m.isRedirect(5)) {
            return ((Boolean)m__m.invocationDispatch(5, null, new Object[]{activity, Integer.valueOf(requestCode), permissions})).booleanValue();
        } else if (!isNeedPermission(activity)) {
            return true;
        } else {
            List<String> permissionsRequest = new ArrayList();

            // Collects only the permissions not yet granted. For {CAMERA, READ_PHONE_STATE} with
            // CAMERA already granted, only READ_PHONE_STATE is requested.
            for(int i = 0; i < permissions.length; ++i) {
                if (ContextCompat.checkSelfPermission(activity, permissions[i]) != 0) {
                    permissionsRequest.add(permissions[i]);
                }
            }

            // An empty vararg array, or one in which everything is already granted, returns true
            // without any request.
            if (permissionsRequest.size() < 1) {
                return true;
            } else {
                String[] permissionsRequestArray = new String[permissionsRequest.size()];

                for(int i = 0; i < permissionsRequest.size(); ++i) {
                    permissionsRequestArray[i] = permissionsRequest.get(i);
                }

                ActivityCompat.requestPermissions(activity, permissionsRequestArray, requestCode);
                return false;
            }
        }
    }

    /**
     * 检查相机权限
     *
     * @param activity 当前Activity
     * @return true：表示有权限 false：表示无权限
     */
    public static boolean checkCaremaPermission(Activity activity) {
        // Overload resolution picks the single-permission (Activity, int, String) method, not the
        // varargs one, and the request uses code 105.
        return m__m != null && m__m.isRedirect(6)? ((Boolean)m__m.invocationDispatch(6, null, new Object[]{activity})).booleanValue():checkPermission(activity, CAMERA, "android.permission.CAMERA");
    }

    /**
     * 是否需要向用户展示权限说明
     *
     * @param activity   当前Activity
     * @param permission 检查的权限
     * @return 无需动态权限时为 true，否则为系统的判断结果
     */
    public static boolean checkShow(Activity activity, String permission) {
        if (m__m != null && m__m.isRedirect(7)) {
            return ((Boolean)m__m.invocationDispatch(7, null, new Object[]{activity, permission})).booleanValue();
        } else {
            // Below the runtime-permission levels this returns true. Otherwise the system decides
            // whether a rationale should be shown, which is false before the first request and
            // after the user has chosen not to be asked again.
            return !isNeedPermission(activity)?true:ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
    }

    public static String compatForSingleMediaPermission(Context context, String permission) {
        if (m__m != null && m__m.isRedirect(8)) {
            return (String)m__m.invocationDispatch(8, null, new Object[]{context, permission});
        } else {
            // Both SDK_INT and targetSdkVersion must be 33 or higher. A target below 33 on a newer
            // device takes the else branch.
            if (android.os.Build.VERSION.SDK_INT >= 33 && context.getApplicationInfo().targetSdkVersion >= 33) {
                if (!TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE") && !TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")) {
                    return permission;
                }

                // Either storage permission maps to READ_MEDIA_IMAGES; all other names are
                // returned unchanged.
                permission = "android.permission.READ_MEDIA_IMAGES";
            } else if (TextUtils.equals(permission, "android.permission.READ_MEDIA_IMAGES") || TextUtils.equals(permission, "android.permission.READ_MEDIA_VIDEO") || TextUtils.equals(permission, "android.permission.READ_MEDIA_AUDIO")) {
                // On older levels, any of the three media permissions maps back to
                // WRITE_EXTERNAL_STORAGE. Every other name, including null, is returned as given.
                permission = "android.permission.WRITE_EXTERNAL_STORAGE";
            }

            return permission;
        }
    }

    public static String[] compatForMultiMediaPermission(Context context, String[] permissions) {
        if (m__m != null && m__m.isRedirect(9)) {
            return (String[])m__m.invocationDispatch(9, null, new Object[]{context, permissions});
        } else {
            List<String> needRequestPermissionList = new ArrayList();
            boolean addWriteExternalPermission;
            int length;
            String permission;
            if (android.os.Build.VERSION.SDK_INT >= 33 && context.getApplicationInfo().targetSdkVersion >= 33) {
                addWriteExternalPermission = false;
                if (permissions != null) {
                    length = permissions.length;

                    for(int i = 0; i < length; ++i) {
                        permission = permissions[i];
                        if (!TextUtils.equals(permission, "android.permission.WRITE_EXTERNAL_STORAGE") && !TextUtils.equals(permission, "android.permission.READ_EXTERNAL_STORAGE")) {
                            needRequestPermissionList.add(permission);
                        } else {
                            // Storage entries are dropped and replaced by a single
                            // READ_MEDIA_IMAGES appended at the end. For example, {CAMERA,
                            // READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE} becomes {CAMERA,
                            // READ_MEDIA_IMAGES}.
                            addWriteExternalPermission = true;
                        }
                    }

                    if (addWriteExternalPermission) {
                        needRequestPermissionList.add("android.permission.READ_MEDIA_IMAGES");
                    }
                }
            } else {
                addWriteExternalPermission = false;
                if (permissions != null) {
                    length = permissions.length;

                    for(int i = 0; i < length; ++i) {
                        permission = permissions[i];
                        if (!TextUtils.equals(permission, "android.permission.READ_MEDIA_IMAGES") && !TextUtils.equals(permission, "android.permission.READ_MEDIA_VIDEO") && !TextUtils.equals(permission, "android.permission.READ_MEDIA_AUDIO")) {
                            needRequestPermissionList.add(permission);
                        } else {
                            // Media entries collapse into a single WRITE_EXTERNAL_STORAGE at the
                            // end, so {READ_MEDIA_IMAGES, READ_MEDIA_VIDEO} becomes
                            // {WRITE_EXTERNAL_STORAGE}.
                            addWriteExternalPermission = true;
                        }
                    }

                    if (addWriteExternalPermission) {
                        needRequestPermissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                }
            }

            // Each element is either kept or triggers the appended replacement, so the list is
            // empty only when the input was null or empty. In those cases the original array is
            // returned.
            return !needRequestPermissionList.isEmpty()?needRequestPermissionList.toArray(new String[0]):permissions;
        }
    }
}
