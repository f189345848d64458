/*
 * An activity that shows a web content view which was built elsewhere and registered under a name,
 * looked up through the intent extra "webview_name". onCreate does the setup: it fetches the
 * holder, makes the window full screen and able to draw into the display cutout, and applies the
 * optional orientation from "oritentation". It then attaches an optional layout listener passed in
 * through a binder, starts a keyboard height provider and covers the window with a watermark.
 * Other code can then move and resize the view, hide it or close it. Back presses first walk the
 * web history and otherwise close through the view's exit animation. Gamepad input is swallowed
 * unless joypad combo mode is on.
 */
package com.landaRen.sdk.webview.framework.activity;

import com.torvinor.support.basewebview.joypad.JoyPadConfig;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torvinor.support.base.BaseLifeCyleActivity;
import com.torvinor.support.base.utils.WindowUtils;
import com.torvinor.support.basewebview.ObjectWrapperForBinder;
import com.landaRen.sdk.WebViewModule;
import com.landaRen.sdk.webview.MiHoYoWebview;
import com.landaRen.sdk.webview.common.system.software.keyboard.KeyboardHeightProvider;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaRen.sdk.webview.framework.ContentWebViewHolder;
import com.landaRen.support.utils.StatusBarUtils;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.interf.IWaterMarkModuleInternal;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Gets keyboard open and close events through onChange while resumed, and passes each one to the
 * content view's own keyboard listener.
 */
public class WebActivity extends BaseLifeCyleActivity implements OnKeyboardChangedListener {
    /**
     * When set, and isRedirect returns true for a method's own index (0 to 17 in this class), that
     * method passes its arguments to invocationDispatch and returns at once, returning the
     * dispatch result where it has one, without running its own body. Each anonymous class below
     * has its own field of the same name and uses index 0.
     */
    public static RuntimeDirector m__m;

    /**
     * Taken from the registered holder, not created here. onExitAnim, setFrame, close,
     * onWindowFocusChanged and onChange use it without a null check, so they expect onCreate to
     * have got past both early finish calls.
     */
    public ContentWebView contentWebView;
    /**
     * Bound to the main looper so that setFrame can be called from any thread and still change the
     * view on the UI thread.
     */
    public Handler mainHandler;
    public String name;
    /**
     * Created in onCreate and started once the content view's queue runs. Its observer is this
     * activity only between onResume and onPause, and it is closed in onDestroy.
     */
    public KeyboardHeightProvider provider;
    /**
     * Starts true. While false, both onBackPressed and onBackInvoked return at once, so neither
     * web history nor closing happens.
     */
    public boolean backEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(0))) {
            runtimeDirector.invocationDispatch(0, this, savedInstanceState);
            return;
        }

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this stays
        // ahead of the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowUtils.INSTANCE.onWindowCreate(getWindow());
        // Used only by setFrame, which posts its view changes here.
        mainHandler = new Handler(getMainLooper());
        Intent intent = getIntent();
        // With no name there is nothing to show, so the activity finishes before it touches any
        // view. contentWebView and provider stay null, which is why onDestroy checks both.
        if (intent == null || !intent.hasExtra("webview_name")) {
            finish();
            return;
        }

        name = intent.getStringExtra("webview_name");
        // A missing registration also ends the activity early. The holder keeps ownership of the
        // view, while this activity destroys it in onDestroy.
        ContentWebViewHolder holder = MiHoYoWebview.get(name);
        if (holder == null) {
            finish();
            return;
        }

        contentWebView = holder.getContentWebView();
        contentWebView.setActivity(this);
        Window window = getWindow();
        StatusBarUtils.setTransparent(this);
        // Hides the status and navigation bars before the view is added. onWindowFocusChanged
        // applies the same flags again later.
        hideSystemUI();

        setContentView(contentWebView);
        // Hands the decor view, which is the window's root, to the view as the parent it should
        // use for video display.
        contentWebView.setVideoShowParentView((ViewGroup) window.getDecorView());

        // setSystemUiVisibility replaces the whole flag set, so on API 28 and above this call
        // drops the hide-navigation, fullscreen and sticky flags set just above. They come back
        // the next time onWindowFocusChanged calls hideSystemUI. SHORT_EDGES lets content extend
        // into the cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        // If the extra's value equals the LANDSCAPE constant, sensor landscape is requested, and
        // if it equals PORTRAIT, sensor portrait is requested. Any other value leaves the
        // orientation as it is, but prepareWindow still runs with that value.
        if (intent.hasExtra("oritentation")) {
            String direction = intent.getStringExtra("oritentation");
            if (TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.LANDSCAPE.get(), direction)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.PORTRAIT.get(), direction)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            prepareWindow(direction);
        }

        // Only a binder that is an ObjectWrapperForBinder whose data is an OnGlobalLayoutListener
        // is used. Anything else under "global_listener" is ignored, and the listener added here
        // is never removed in this class.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            IBinder binder = bundle.getBinder("global_listener");
            if (binder instanceof ObjectWrapperForBinder) {
                Object data = ((ObjectWrapperForBinder) binder).getData();

                if (data instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                    window.getDecorView().getViewTreeObserver()
                            .addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        public static RuntimeDirector m__m;

                                        @Override
                                        public void onGlobalLayout() {
                                            // Forwards each global layout pass of the decor view
                                            // to the listener taken from the intent, unless the
                                            // redirect hook takes the call.
                                            RuntimeDirector runtimeDirector = m__m;
                                            if ((runtimeDirector != null) && (runtimeDirector.isRedirect(0))) {
                                                runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                                                return;
                                            }

                                            ((ViewTreeObserver.OnGlobalLayoutListener) data).onGlobalLayout();
                                        }
                                    });
                }
            }
        }
        // start is posted to the content view rather than called here, so it runs from the view's
        // queue after setContentView has attached the view, not during onCreate.
        provider = new KeyboardHeightProvider(this);
        contentWebView.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if ((runtimeDirector != null) && (runtimeDirector.isRedirect(0))) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }
                provider.start();
            }
        });

        // Cover the window with the watermark
        IWaterMarkModuleInternal watermark = ComboInternal.INSTANCE.waterMarkModuleInternal();
        // Covered here and removed in onDestroy. Both steps are skipped when no watermark module
        // is available.
        Window currentWindow = getWindow();
        if (watermark != null && currentWindow != null) {
            watermark.coverWaterMark(currentWindow);
        }
    }

    @Override
    public void onDestroy() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(1))) {
            runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
            return;
        }

        // Cleanup runs after super.onDestroy: the view is destroyed, the provider is closed, and
        // then the watermark is removed from this window.
        super.onDestroy();
        if (contentWebView != null) {
            contentWebView.destroy();
        }
        if (provider != null) {
            provider.close();
        }

        IWaterMarkModuleInternal watermark = ComboInternal.INSTANCE.waterMarkModuleInternal();
        Window currentWindow = getWindow();
        if (watermark != null && currentWindow != null) {
            watermark.removeWaterMark(currentWindow);
        }
    }

    @Override
    public void onPause() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(2))) {
            runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
            return;
        }

        super.onPause();
        if (provider != null) {
            // Clearing the observer stops keyboard changes from reaching onChange while the
            // activity is paused. onResume sets it again.
            provider.setKeyboardHeightObserver(null);
        }
    }

    @Override
    public void onResume() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(3))) {
            runtimeDirector.invocationDispatch(3, this, ArrayHelper.EMPTY);
            return;
        }

        super.onResume();
        if (provider != null) {
            provider.setKeyboardHeightObserver(this);
        }
    }

    @Override
    public void onExitAnim() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(4))) {
            runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
            return;
        }

        // When the view has its animation turned on, the activity runs no enter animation (0) and
        // fades out. Otherwise the base class picks the transition.
        if (contentWebView.webviewAnimationEnable()) {
            overridePendingTransition(0, android.R.anim.fade_out);
        } else {
            super.onExitAnim();
        }
    }

    public void setBackEnabled(boolean enable) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(5))) {
            runtimeDirector.invocationDispatch(5, this, enable);
            return;
        }

        backEnabled = enable;
    }

    private void hideSystemUI() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(6))) {
            runtimeDirector.invocationDispatch(6, this, ArrayHelper.EMPTY);
            return;
        }

        // IMMERSIVE_STICKY lets a swipe show the bars for a while before they hide again. The
        // LAYOUT flags keep the content laid out as if the bars were absent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                             View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                                             View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                             View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                                                             View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                                                             View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void hide() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(7))) {
            runtimeDirector.invocationDispatch(7, this, ArrayHelper.EMPTY);
            return;
        }

        // Finishes right away, unlike close, which waits for the view's exit animation.
        finish();
    }

    public void setFrame(GameFrame gameFrame) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(8))) {
            runtimeDirector.invocationDispatch(8, this, gameFrame);
            return;
        }

        // A null frame is ignored. For example, a frame of x 100, y 50, width 800 and height 600
        // moves the view to position (100, 50) and sets its layout params to 800 by 600, which
        // asks for a new layout. The params exist because the view is the activity's content view.
        mainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override
            public void run() {
                RuntimeDirector runtimeDirector = m__m;
                if ((runtimeDirector != null) && (runtimeDirector.isRedirect(0))) {
                    runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    return;
                }

                if (gameFrame != null) {
                    contentWebView.setX(gameFrame.getX());
                    contentWebView.setY(gameFrame.getY());
                    ViewGroup.LayoutParams params = contentWebView.getLayoutParams();
                    params.width = gameFrame.getWidth();
                    params.height = gameFrame.getHeight();
                    contentWebView.setLayoutParams(params);
                }
            }
        });
    }

    public void close() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(9))) {
            runtimeDirector.invocationDispatch(9, this, ArrayHelper.EMPTY);
            return;
        }

        // finish runs only when closeAfterAnimation invokes the callback, so the activity stays
        // open while the exit animation plays.
        contentWebView.closeAfterAnimation(new Function0<Unit>() {
            public static RuntimeDirector m__m;

            @Override
            public Unit invoke() {
                RuntimeDirector runtimeDirector = m__m;
                if ((runtimeDirector != null) && (runtimeDirector.isRedirect(0))) {
                    return (Unit) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                }
                finish();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(10))) {
            return (Boolean) runtimeDirector.invocationDispatch(10, this, event);
        }

        // The gamepad source bits must all be present, because SOURCE_GAMEPAD holds more than one
        // bit. When combo mode is off, returning true marks the event as consumed, so neither the
        // web view nor the activity's key handlers see it.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) ==
            InputDevice.SOURCE_GAMEPAD && !JoyPadConfig.INSTANCE.getJoyPadComboEnable()) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(11))) {
            return (Boolean) runtimeDirector.invocationDispatch(11, this, event);
        }

        // Does the same for motion events, such as sticks, from any source in the joystick class.
        if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == InputDevice.SOURCE_CLASS_JOYSTICK && !JoyPadConfig.INSTANCE.getJoyPadComboEnable()) {
            return true;
        }

        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(12))) {
            return (Boolean) runtimeDirector.invocationDispatch(12, this, keyCode, event);
        }

        // Activity.onKeyUp only gets key-ups that no view handled, and by default it turns a BACK
        // key-up into onBackPressed. Returning true here means a gamepad BACK that the web view
        // left unhandled does not go back or close, even in combo mode.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(13))) {
            runtimeDirector.invocationDispatch(13, this, ArrayHelper.EMPTY);
            return;
        }

        // Back press order: if disabled, nothing happens. Otherwise the web view goes back one
        // page when it has history, and only with no history does it animate closed and then run
        // the default back handling, which finishes the activity.
        if (!backEnabled) {
            return;
        }

        if (contentWebView != null && contentWebView.getWebView().canGoBack()) {
            contentWebView.getWebView().goBack();
            return;
        }

        // No new close animation is started once the activity is already finishing.
        if (!isFinishing()) {
            contentWebView.closeAfterAnimation(new Function0<Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke() {
                    RuntimeDirector runtimeDirector = m__m;
                    if ((runtimeDirector != null) && (runtimeDirector.isRedirect(0))) {
                        return (Unit) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    }
                    WebActivity.super.onBackPressed();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @Override
    public void onBackInvoked() {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(14))) {
            runtimeDirector.invocationDispatch(14, this, ArrayHelper.EMPTY);
            return;
        }

        if (!backEnabled) {
            return;
        }

        if (contentWebView != null && contentWebView.getWebView().canGoBack()) {
            contentWebView.getWebView().goBack();
            return;
        }

        if (!isFinishing() && !isFinishing()) {
            contentWebView.closeAfterAnimation(new Function0<Unit>() {
                public static RuntimeDirector m__m;

                @Override
                public Unit invoke() {
                    RuntimeDirector runtimeDirector = m__m;
                    if ((runtimeDirector != null) && (runtimeDirector.isRedirect(0))) {
                        return (Unit) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                    }
                    WebActivity.super.onBackPressed();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(15))) {
            runtimeDirector.invocationDispatch(15, this, hasFocus);
            return;
        }

        super.onWindowFocusChanged(hasFocus);
        // In combo mode, gaining focus moves focus to the inner web view so that gamepad keys go
        // to it. The system bars are hidden again on every focus change, both gain and loss.
        if (hasFocus && JoyPadConfig.INSTANCE.getJoyPadComboEnable()) {
            contentWebView.getWebView().requestFocus();
        }
        hideSystemUI();
    }

    private void prepareWindow(String direction) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(16))) {
            runtimeDirector.invocationDispatch(16, this, direction);
            return;
        }

        LogUtils.d("Preparing window layout for web view dialog.");
        Window window = getWindow();

        // A colour of 0 is fully transparent, so whatever lies behind the window shows through any
        // area the web view does not cover.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Let touches outside the window reach the windows behind it
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Keep the window content from being resized or panned by the soft keyboard
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Also hides the status bar through window flags, separate from the system UI flags set
        // elsewhere.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Notch screen support
        if (Build.VERSION.SDK_INT >= 28) {
            // On API 28 and above, onCreate sets SHORT_EDGES before it calls this method. The mode
            // read here is therefore SHORT_EDGES and is written back unchanged, so the condition
            // below in effect depends only on the direction being portrait.
            int layoutInDisplayCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
            getWindow().setAttributes(lp);

            if (layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES && TextUtils.equals(com.landaRen.sdk.webview.constants.Window.WinDirection.PORTRAIT.get(), direction)) {
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    public static RuntimeDirector m__m;

                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        RuntimeDirector runtimeDirector = m__m;
                        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(0))) {
                            return (WindowInsets) runtimeDirector.invocationDispatch(0, this, v, insets);
                        }

                        // With no cutout, or a cutout with no bounding rects, the event is only
                        // logged. Otherwise adaptLiuhai gets the whole cutout once for each
                        // bounding rect. The insets are returned unchanged and are not consumed.
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout == null) {
                            LogUtils.e("cutout==null, is not notch screen");
                        } else {
                            List<Rect> rects = cutout.getBoundingRects();
                            if (rects == null || rects.size() == 0) {
                                LogUtils.d("不支持刘海");
                            } else {
                                for (Rect rect : rects) {
                                    if (contentWebView != null) {
                                        contentWebView.adaptLiuhai(cutout);
                                    }
                                }
                            }
                        }
                        return insets;
                    }
                });
            }
        }
    }

    @Override
    public void onChange(boolean isOpen, int keyboardHeight, int screenHeight, int bottom) {
        RuntimeDirector runtimeDirector = m__m;
        if ((runtimeDirector != null) && (runtimeDirector.isRedirect(17))) {
            runtimeDirector.invocationDispatch(17, this, isOpen, keyboardHeight, screenHeight, bottom);
            return;
        }

        // Passes all four values through unchanged. Only events that arrive while this activity is
        // the provider's observer get here.
        contentWebView.getKeyboardChangedListener().onChange(isOpen, keyboardHeight, screenHeight, bottom);
    }
}
