/*
 * Hosts the Unity player and attaches the SDK bridge to it. onCreate creates the activity and then
 * initializes one ComboForUnity instance with it. The other lifecycle overrides call the base
 * class first and the bridge's static hook second. onStart also resumes the Unity player and marks
 * its window as focused. Back-key presses go to the SDK only while its UI stack holds an entry;
 * otherwise key handling stays with the Unity activity.
 */
package com.landaren.torvinor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.landaren.combo.plugin.ui.UIStack;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;
import com.unity3d.player.UnityPlayerActivity;

/**
 * Unity activity that forwards each lifecycle event to ComboForUnity, which passes it on to
 * TorviNor. Each override first checks its own patch director, and the indices here are separate
 * from those in ComboForUnity.
 */
public class TorviNorActivity extends UnityPlayerActivity {
    // hotfix patch entry; when set and redirecting, calls are dispatched to the patch
    public static RuntimeDirector m__m;

    /**
     * Used only for init; results and the lifecycle hooks live in static state that every instance
     * shares.
     */
    private ComboForUnity mComboForUnity = new ComboForUnity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each override checks its own index, 0 to 15, and passes this with its arguments. A
        // redirect skips the super call too, so the patch has to do that work.
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            m__m.invocationDispatch(0, this, savedInstanceState);
            return;
        }
        // Base creation runs first, which sets up the Unity player, so init gets a fully created
        // activity.
        super.onCreate(savedInstanceState);
        mComboForUnity.init(this);
    }

    @Override
    public void onStart() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }
        super.onStart();
        ComboForUnity.onStart();
        // Resumes the Unity player and tells it the window has focus right after the SDK start
        // hook, without waiting for onResume or a focus change.
        mUnityPlayer.resume();
        mUnityPlayer.windowFocusChanged(true);
    }

    @Override
    public void onResume() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
            return;
        }
        super.onResume();
        ComboForUnity.onResume();
    }

    @Override
    public void onRestart() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            m__m.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }
        super.onRestart();
        ComboForUnity.onRestart();
    }

    @Override
    public void onPause() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            m__m.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }
        super.onPause();
        // On the way down the order stays the same, base class before the SDK hook.
        ComboForUnity.onPause();
    }

    @Override
    public void onStop() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            m__m.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        super.onStop();
        ComboForUnity.onStop();
    }

    @Override
    public void onDestroy() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            m__m.invocationDispatch(6, this, ArrayHelper.EMPTY);
            return;
        }
        super.onDestroy();
        // The SDK hears of destroy only after the base class has handled it.
        ComboForUnity.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            m__m.invocationDispatch(7, this, intent);
            return;
        }
        super.onNewIntent(intent);
        ComboForUnity.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            m__m.invocationDispatch(8, this, requestCode, permissions, grantResults);
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ComboForUnity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttachedToWindow() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            m__m.invocationDispatch(9, this, ArrayHelper.EMPTY);
            return;
        }
        super.onAttachedToWindow();
        ComboForUnity.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            m__m.invocationDispatch(10, this, ArrayHelper.EMPTY);
            return;
        }
        super.onDetachedFromWindow();
        ComboForUnity.onDetachedFromWindow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            m__m.invocationDispatch(11, this, requestCode, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        ComboForUnity.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, this, outState);
            return;
        }
        super.onSaveInstanceState(outState);
        // The same bundle reaches the SDK after the base class has written to it, so both save
        // into one state.
        ComboForUnity.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, this, newConfig);
            return;
        }
        super.onConfigurationChanged(newConfig);
        ComboForUnity.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            m__m.invocationDispatch(14, this, ArrayHelper.EMPTY);
            return;
        }
        // Plain back handling; the case where the SDK UI is showing was already taken in
        // dispatchKeyEvent.
        super.onBackPressed();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        RuntimeDirector m__m = TorviNorActivity.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            // The patch result is unboxed, so the patch must return a non-null Boolean.
            return (Boolean) m__m.invocationDispatch(15, this, event);
        }
        // Only a back key-down while UIStack.peek returns an entry is consumed: it goes to the SDK
        // and returns true. The key-up and every other event reach super, so with an empty stack
        // the back press takes the normal Unity path.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (UIStack.INSTANCE.peek() != null) {
                    ComboForUnity.onBackPressed();
                    return true;
                }
            }

        }

        return super.dispatchKeyEvent(event);
    }
}
