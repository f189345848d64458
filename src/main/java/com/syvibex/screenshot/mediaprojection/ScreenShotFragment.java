/*
 * Headless fragment that ScreenShotTool adds to the host activity to obtain screen-capture
 * consent. Once the activity is created on API 21 or later, it launches the system consent screen.
 * A granted result is handed to the tool singleton, which then starts the capture service. Its
 * pause and resume toggle the tool's paused flag, and its destruction tears the whole tool down.
 */
package com.syvibex.screenshot.mediaprojection;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class ScreenShotFragment extends Fragment {
    public final static String tag = "UWA_AAR_ScreenShot";
    /**
     * Identifies the consent request so that onActivityResult ignores results of other requests
     * made through this fragment.
     */
    public final static int permissionRequestCode = 5050;

    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is attached to an Activity, as ScreenShotTool.setup
        // arranges.
        this.activity = (Activity)context;
    }

    @Override
    public void onPause() {
        super.onPause();
        ScreenShotTool.getInstance().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenShotTool.getInstance().onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onDestroy");
        ScreenShotTool.getInstance().onFragmentDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onStop");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Falls back to getActivity when onAttach did not store an activity.
        if (this.activity == null) {
            this.activity = getActivity();
        }
        if (this.activity != null) {
            //尝试通过MediaProjectionManager获取录屏权限
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            if (mediaProjectionManager != null) {
                Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment startActivityForResult");
                this.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), permissionRequestCode);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.doLog(tag, Log.DEBUG, "ScreenShotFragment onActivityResult");
        // 如果录屏权限通过
        if (requestCode == permissionRequestCode && resultCode == Activity.RESULT_OK) {
            // A denied or cancelled request does nothing, so the tool never gets a projection and
            // captureBitmap keeps returning null.
            ScreenShotTool.getInstance().onPermissionGrantedFromFragment(data);
        }
    }
}
