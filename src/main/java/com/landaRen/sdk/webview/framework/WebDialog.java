/*
 * Shows a ContentWebView in a borderless, full-display dialog over a host activity, placed by a
 * GameFrame, with immersive system bars, keyboard tracking and a watermark. setContentView must
 * run first: it stores the content view, creates the main-thread handler that setFrame posts to,
 * prepares window flags and cutout handling, and starts the KeyboardHeightProvider. hide does not
 * dismiss; it shrinks or detaches the decor view and records which, and resumeWindowView, called
 * from show, close and setPosition, undoes it. close plays the content view's close animation,
 * then dismisses, and onStop releases the view, provider and watermark.
 */
package com.landaRen.sdk.webview.framework;

import com.torvinor.support.basewebview.joypad.JoyPadConfig;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.torvinor.support.base.BaseLifeCyleDialog;
import com.landaRen.sdk.WebViewModule;
import com.landaRen.sdk.webview.common.system.software.keyboard.KeyboardHeightProvider;
import com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;
import com.landaren.combo.framework.ComboInternal;
import com.landaren.combo.interf.IWaterMarkModuleInternal;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class WebDialog extends BaseLifeCyleDialog implements OnKeyboardChangedListener {

    /**
     * Host activity. It supplies the main looper and the cutout mode, receives touches that fall
     * outside the content view, and its finishing state gates show and resumeWindowView.
     */
    public Activity activity;

    /**
     * When false, both onBackPressed and onBackInvoked do nothing, so back never navigates or
     * closes the dialog.
     */
    public boolean backEnabled = false;

    /**
     * Set only in setContentView; close, show, setPosition, setSize, onChange and
     * onWindowFocusChanged dereference it without a null check.
     */
    public ContentWebView contentView;

    /**
     * Created in setContentView on the activity's main looper; setFrame posts to it, so setFrame
     * requires setContentView to have run.
     */
    public Handler mainHandler;

    /**
     * Created in setContentView and started on a later main-loop pass; show registers this dialog
     * as its observer, hide clears the observer and onStop closes it.
     */
    public KeyboardHeightProvider provider;

    /**
     * True only after hideWindowView removed the decor view from the window manager;
     * resumeWindowView then re-adds it instead of resizing, and clears this flag.
     */
    public boolean isViewRemoved;

    /**
     * Decor view layout size saved by hideWindowView before it shrinks the view to 0×0, and
     * written back by resumeWindowView. A view laid out as -1 by -1 is saved and restored as -1 by
     * -1.
     */
    public int width, height;

    /**
     * Guards both directions: hideWindowView runs only while false and resumeWindowView only while
     * true, so repeated hide or show calls do not save a 0×0 size over the real one.
     */
    public boolean isHidden;

    public static RuntimeDirector m__m;

    /**
     * Uses the platform's no-action-bar Holo theme for the dialog window.
     */
    public WebDialog(Activity activity, boolean backEnabled) {
        super(activity, android.R.style.Theme_Holo_NoActionBar);
        this.activity = activity;
        this.backEnabled = backEnabled;
    }

    /**
     * Applies the immersive flags to the decor view and installs a listener that reapplies them on
     * every visibility change, so bars revealed by the system are hidden again. Does nothing when
     * the dialog has no window.
     */
    private void hideSystemUI() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector == null || !runtimeDirector.isRedirect(1)) {
            Window window = getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                // Immersive sticky fullscreen: hides status and navigation bars
                decorView.setSystemUiVisibility(5894);
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    public static RuntimeDirector m__m;

                    @Override // android.view.View.OnSystemUiVisibilityChangeListener
                    public void onSystemUiVisibilityChange(int visibility) {
                        RuntimeDirector innerDirector = m__m;
                        if (innerDirector != null && innerDirector.isRedirect(0)) {
                            innerDirector.invocationDispatch(0, this, Integer.valueOf(visibility));
                        } else {
                            decorView.setSystemUiVisibility(5894);
                        }
                    }
                });
            }
        } else {
            runtimeDirector.invocationDispatch(1, this, ArrayHelper.EMPTY);
        }
    }

    /**
     * Hides without dismissing the dialog. Nothing happens for a null view or when already hidden,
     * so the saved size stays intact.
     */
    private void hideWindowView(Window window, View view) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(18)) {
            runtimeDirector.invocationDispatch(18, this, window, view);
        } else if (view != null && !this.isHidden) {
            // With no token in the window attributes, the decor view stays attached but is resized
            // to 0×0 after its size is saved; otherwise it is removed from the window manager and
            // isViewRemoved records that.
            if (window.getAttributes().token == null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                this.width = layoutParams.width;
                this.height = layoutParams.height;
                layoutParams.height = 0;
                layoutParams.width = 0;
                window.getWindowManager().updateViewLayout(view, layoutParams);
            } else {
                window.getWindowManager().removeView(view);
                this.isViewRemoved = true;
            }
            this.isHidden = true;
            // Dialog.hide runs after the decor view has been shrunk or removed, and at most once
            // per hidden period because of the isHidden guard.
            super.hide();
        }
    }

    /**
     * Prepares the window before the content view is installed: no background drawable, several
     * window flags, and on API 28 and later the activity's cutout mode copied onto the dialog so
     * both lay out the same way around a cutout.
     */
    private void prepareWindow() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(2)) {
            runtimeDirector.invocationDispatch(2, this, ArrayHelper.EMPTY);
            return;
        }
        LogUtils.d("Preparing window layout for web view dialog.");
        Window window = getWindow();
        // A ColorDrawable of colour 0 replaces the theme background, so the dialog window draws no
        // backdrop around the content view.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(32);
        getWindow().setFlags(1024, 1024);
        window.setFlags(16777216, 16777216);
        if (Build.VERSION.SDK_INT >= 28) {
            int layoutInDisplayCutoutMode = this.activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
            getWindow().setAttributes(attributes);
            // The insets listener is only installed when both the activity's cutout mode and the
            // current orientation equal 1; any other combination gets no cutout adaptation.
            if (layoutInDisplayCutoutMode == 1 && this.activity.getResources().getConfiguration().orientation == 1) {
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    public static RuntimeDirector m__m;

                    @Override // android.view.View.OnApplyWindowInsetsListener
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
                        RuntimeDirector innerDirector = m__m;
                        if (innerDirector != null && innerDirector.isRedirect(0)) {
                            return (WindowInsets) innerDirector.invocationDispatch(0, this, view, windowInsets);
                        }
                        // Cutout data reaches the content view only when a cutout exists and has
                        // bounding rects; adaptLiuhai is called once per rect, each time with the
                        // whole cutout.
                        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                        if (displayCutout == null) {
                            LogUtils.e("cutout==null, is not notch screen");
                        } else {
                            List<Rect> boundingRects = displayCutout.getBoundingRects();
                            if (boundingRects == null || boundingRects.size() == 0) {
                                LogUtils.d("不支持刘海");
                            } else {
                                for (Rect rect : boundingRects) {
                                    if (WebDialog.this.contentView != null) {
                                        WebDialog.this.contentView.adaptLiuhai(displayCutout);
                                    }
                                }
                            }
                        }
                        // The insets are returned unchanged, so the normal inset handling of the
                        // decor view still runs.
                        return windowInsets;
                    }
                });
            }
        }
    }

    /**
     * Reverses hideWindowView, but only for a non-null view that is currently hidden. If the
     * activity is finishing or null, nothing changes and isHidden stays true, so a later call can
     * still restore the view.
     */
    private void resumeWindowView(Window window, View view) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(6)) {
            runtimeDirector.invocationDispatch(6, this, window, view);
        } else if (view != null && this.isHidden) {
            Activity activity = this.activity;
            if (activity != null && !activity.isFinishing()) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                boolean viewRemoved = this.isViewRemoved;
                if (!viewRemoved) {
                    layoutParams.width = this.width;
                    layoutParams.height = this.height;
                    window.getWindowManager().updateViewLayout(view, layoutParams);
                } else {
                    // A removed decor view is added back with its current layout params; a shrunk
                    // one gets its saved width and height restored instead.
                    window.getWindowManager().addView(view, layoutParams);
                    this.isViewRemoved = false;
                }
                this.isHidden = false;
            }
        }
    }

    @Override // android.app.Dialog
    public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        RuntimeDirector runtimeDirector = m__m;
        // Motion events whose source has bit 16 set are consumed without dispatch unless the
        // joypad combo is enabled. For example, source 18 gives 18 & 16 = 16 and is swallowed
        // while the combo is off; source 2 is always dispatched.
        return (runtimeDirector == null || !runtimeDirector.isRedirect(12)) ? ((motionEvent.getSource() & 16) != 16 || JoyPadConfig.INSTANCE.getJoyPadComboEnable()) ? super.dispatchGenericMotionEvent(motionEvent) : true : ((Boolean) runtimeDirector.invocationDispatch(12, this, motionEvent)).booleanValue();
    }

    @Override // android.app.Dialog
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        RuntimeDirector runtimeDirector = m__m;
        // Key events are swallowed only when their source contains both bits of 1025 and the
        // joypad combo is off. Source 1025 gives 1025 & 1025 = 1025 and is swallowed; source 1
        // gives 1 and is dispatched normally.
        return (runtimeDirector == null || !runtimeDirector.isRedirect(11)) ? ((keyEvent.getSource() & 1025) != 1025 || JoyPadConfig.INSTANCE.getJoyPadComboEnable()) ? super.dispatchKeyEvent(keyEvent) : true : ((Boolean) runtimeDirector.invocationDispatch(11, this, keyEvent)).booleanValue();
    }

    // Touches outside the web view are forwarded to the underlying activity
    @Override // android.app.Dialog
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(3)) {
            return ((Boolean) runtimeDirector.invocationDispatch(3, this, motionEvent)).booleanValue();
        }
        ContentWebView contentWebView = this.contentView;
        // The test uses the content view's x and y, as set by setPosition; the edges count as
        // inside. With x = 100 and width 400, a touch at x = 99 or 501 goes to the activity and
        // one at 500 stays. During fullscreen video the whole dialog receives touches.
        if (contentWebView != null && !contentWebView.isFullscreenVideo() && (motionEvent.getX() < this.contentView.getX() || motionEvent.getX() > this.contentView.getX() + this.contentView.getWidth() || motionEvent.getY() < this.contentView.getY() || motionEvent.getY() > this.contentView.getY() + this.contentView.getHeight())) {
            this.activity.dispatchTouchEvent(motionEvent);
            // Returning true keeps the dialog from also handling the forwarded touch.
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Closes with animation: the window is restored first, so a dialog closed while hidden is
     * visible again for the animation, and dismiss runs only from the animation's completion
     * callback. Requires setContentView to have run.
     */
    public void close() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(8)) {
            runtimeDirector.invocationDispatch(8, this, ArrayHelper.EMPTY);
            return;
        }
        Window window = getWindow();
        resumeWindowView(window, window.getDecorView());
        this.contentView.closeAfterAnimation(new Function0<Unit>() {
            public static RuntimeDirector m__m;

            @Override // kotlin.jvm.functions.Function0
            public Unit invoke() {
                RuntimeDirector innerDirector = m__m;
                if (innerDirector != null && innerDirector.isRedirect(0)) {
                    return (Unit) innerDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                }
                WebDialog.this.dismiss();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * With back enabled, back first walks the web view's history; only when there is none does it
     * call close, with its animation.
     */
    @Override // android.app.Dialog
    public void onBackPressed() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(14)) {
            runtimeDirector.invocationDispatch(14, this, ArrayHelper.EMPTY);
        } else if (!this.backEnabled) {
        } else {
            ContentWebView contentWebView = this.contentView;
            if (contentWebView != null && contentWebView.getWebView().canGoBack()) {
                this.contentView.getWebView().goBack();
            } else {
                close();
            }
        }
    }

    @Override // android.app.Dialog
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        RuntimeDirector runtimeDirector = m__m;
        // Unlike dispatchKeyEvent, the joypad combo setting is not checked here: a key-up whose
        // source contains both bits of 1025 is always consumed.
        return (runtimeDirector == null || !runtimeDirector.isRedirect(13)) ? ((keyEvent.getSource() & 1025) != 1025) ? super.onKeyUp(keyCode, keyEvent) : true : ((Boolean) runtimeDirector.invocationDispatch(13, this, Integer.valueOf(keyCode), keyEvent)).booleanValue();
    }

    /**
     * Forwards keyboard measurements to the content view's own listener. The provider only holds
     * this dialog as observer between show and hide.
     */
    @Override // com.landaRen.sdk.webview.common.system.software.keyboard.OnKeyboardChangedListener
    public void onChange(boolean isOpen, int height, int screenHeight, int bottom) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(19)) {
            runtimeDirector.invocationDispatch(19, this, Boolean.valueOf(isOpen), Integer.valueOf(height), Integer.valueOf(screenHeight), Integer.valueOf(bottom));
        } else {
            this.contentView.getKeyboardChangedListener().onChange(isOpen, height, screenHeight, bottom);
        }
    }

    @Override // android.app.Dialog
    public void onStop() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(16)) {
            runtimeDirector.invocationDispatch(16, this, ArrayHelper.EMPTY);
            return;
        }
        // Tears down in order: the platform's onStop, then the web content, the keyboard provider,
        // and last the watermark that show covered on this window.
        super.onStop();
        ContentWebView contentWebView = this.contentView;
        if (contentWebView != null) {
            contentWebView.destroy();
        }
        KeyboardHeightProvider keyboardHeightProvider = this.provider;
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.close();
        }
        IWaterMarkModuleInternal waterMarkModuleInternal = ComboInternal.INSTANCE.waterMarkModuleInternal();
        Window window = getWindow();
        if (waterMarkModuleInternal != null && window != null) {
            waterMarkModuleInternal.removeWaterMark(window);
        }
    }

    @Override // android.app.Dialog
    public void onWindowFocusChanged(boolean hasFocus) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(20)) {
            runtimeDirector.invocationDispatch(20, this, Boolean.valueOf(hasFocus));
            return;
        }
        super.onWindowFocusChanged(hasFocus);
        // When the window regains focus with the joypad combo enabled, focus moves to the web view
        // so controller key events reach it.
        if (hasFocus && JoyPadConfig.INSTANCE.getJoyPadComboEnable()) {
            this.contentView.getWebView().requestFocus();
        }
    }

    /**
     * Same history handling as onBackPressed, but with no history it dismisses immediately,
     * without close's window restore or animation.
     */
    @Override
    public void onBackInvoked() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(15)) {
            runtimeDirector.invocationDispatch(15, this, ArrayHelper.EMPTY);
        } else if (!this.backEnabled) {
        } else {
            ContentWebView contentWebView = this.contentView;
            if (contentWebView != null && contentWebView.getWebView().canGoBack()) {
                this.contentView.getWebView().goBack();
            } else {
                dismiss();
            }
        }
    }

    /**
     * Must run before setFrame, show and close, which rely on the handler and content view set
     * here. prepareWindow runs before the platform's setContentView, so window flags and cutout
     * settings are in place when the content is installed.
     */
    public void setContentView(final ContentWebView contentWebView) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            runtimeDirector.invocationDispatch(0, this, contentWebView);
            return;
        }
        this.contentView = contentWebView;
        this.mainHandler = new Handler(this.activity.getMainLooper());
        prepareWindow();
        super.setContentView(contentWebView);
        Window window = getWindow();
        this.provider = new KeyboardHeightProvider(this.activity);
        // Provider start is posted to the main looper rather than run inside this call.
        this.mainHandler.post(new Runnable() {
            public static RuntimeDirector m__m;

            @Override // java.lang.Runnable
            public void run() {
                RuntimeDirector innerDirector = m__m;
                if (innerDirector != null && innerDirector.isRedirect(0)) {
                    innerDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                } else {
                    WebDialog.this.provider.start();
                }
            }
        });
        if (window != null && contentView != null) {
            // The decor view is handed to the content view as the parent used for fullscreen
            // video.
            this.contentView.setVideoShowParentView((ViewGroup) window.getDecorView());
            // The keyboard threshold is 100 plus 48 on API 21 and later, giving 148, or 100 on
            // older versions.
            final int extraKeyboardDP = Build.VERSION.SDK_INT >= 21 ? 48 : 0;
            // Re-applies the immersive flags whenever the soft keyboard opens or closes
            this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public static RuntimeDirector m__m;
                public boolean alreadyOpen;
                public final int defaultKeyboardHeightDP = 100;
                public final int EstimatedKeyboardDP = defaultKeyboardHeightDP + extraKeyboardDP;
                public final Rect rect = new Rect();

                @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
                public void onGlobalLayout() {
                    RuntimeDirector innerDirector = m__m;
                    if (innerDirector != null && innerDirector.isRedirect(0)) {
                        innerDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        return;
                    }
                    // The threshold is converted through the display metrics, and the keyboard
                    // counts as open when the root view is taller than the visible frame by at
                    // least that much. For example, root height 2400 and visible frame 0 to 1500
                    // leave 900 pixels, above a 148 dp threshold on a density-3 screen (444
                    // pixels).
                    int applyDimension = (int) TypedValue.applyDimension(1, this.EstimatedKeyboardDP, contentWebView.getResources().getDisplayMetrics());
                    contentWebView.getWindowVisibleDisplayFrame(this.rect);
                    boolean keyboardOpen = contentWebView.getRootView().getHeight() - (this.rect.bottom - this.rect.top) >= applyDimension;
                    // Only a change between open and closed reapplies the immersive flags;
                    // alreadyOpen starts false, so layouts with no keyboard do nothing.
                    if (keyboardOpen == this.alreadyOpen) {
                        return;
                    }
                    this.alreadyOpen = keyboardOpen;
                    WebDialog.this.hideSystemUI();
                }
            });
        }
        // The immersive flags are also applied once immediately, independent of any keyboard
        // change.
        hideSystemUI();
    }

    /**
     * A null frame is ignored. Position and then size are applied later on the main handler, so
     * calls from any thread reach the views on the main looper.
     */
    public void setFrame(GameFrame gameFrame) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(7)) {
            runtimeDirector.invocationDispatch(7, this, gameFrame);
        } else if (gameFrame != null) {
            this.mainHandler.post(new Runnable() {
                public static RuntimeDirector m__m;

                @Override // java.lang.Runnable
                public void run() {
                    RuntimeDirector innerDirector = m__m;
                    if (innerDirector != null && innerDirector.isRedirect(0)) {
                        innerDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
                        return;
                    }
                    WebDialog.this.setPosition(gameFrame.getX(), gameFrame.getY());
                    WebDialog.this.setSize(gameFrame.getWidth(), gameFrame.getHeight());
                }
            });
        }
    }

    /**
     * The window is pinned with gravity 51 at offset 0,0, and the requested position moves the
     * content view within the window, not the window. The decor view is restored first, so
     * repositioning a hidden dialog shows it again.
     */
    public void setPosition(int x, int y) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(9)) {
            runtimeDirector.invocationDispatch(9, this, Integer.valueOf(x), Integer.valueOf(y));
            return;
        }
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = 51;
        attributes.x = 0;
        attributes.y = 0;
        resumeWindowView(window, window.getDecorView());
        window.setAttributes(attributes);
        this.contentView.setX(x);
        this.contentView.setY(y);
    }

    @Override // android.app.Dialog
    public void show() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(5)) {
            runtimeDirector.invocationDispatch(5, this, ArrayHelper.EMPTY);
            return;
        }
        Window window = getWindow();
        // Restoring before showing keeps a dialog that was hidden from reappearing at 0×0.
        resumeWindowView(window, window.getDecorView());
        if (this.contentView.webviewAnimationEnable()) {
            // The enter and exit animation style is set only when the content view enables it;
            // otherwise the theme's animations remain.
            window.getAttributes().windowAnimations = com.landaRen.sdk.webview.R.style.webDialogAnimation;
        }
        Activity activity = this.activity;
        // For a finishing or destroyed activity the dialog is not shown, but the keyboard observer
        // and watermark below are still applied.
        if (activity != null && !activity.isFinishing() && !this.activity.isDestroyed()) {
            // Not focusable while showing, so the system bars are not revealed
            window.setFlags(8, 8);
            super.show();
            hideSystemUI();
            // Focus is allowed back once the dialog is up and the bars are hidden, so the web view
            // can take input.
            window.clearFlags(8);
        }
        KeyboardHeightProvider keyboardHeightProvider = this.provider;
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.setKeyboardHeightObserver(this);
        }
        // Covers the watermark on this dialog's window when the watermark module is available;
        // onStop removes it again.
        IWaterMarkModuleInternal waterMarkModuleInternal = ComboInternal.INSTANCE.waterMarkModuleInternal();
        Window currentWindow = getWindow();
        if (waterMarkModuleInternal != null && currentWindow != null) {
            waterMarkModuleInternal.coverWaterMark(currentWindow);
        }
    }

    /**
     * Hides without dismissing and detaches the keyboard observer, so onChange is not delivered
     * while hidden; show attaches it again.
     */
    @Override // android.app.Dialog
    public void hide() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(17)) {
            runtimeDirector.invocationDispatch(17, this, ArrayHelper.EMPTY);
            return;
        }
        Window window = getWindow();
        hideWindowView(window, window.getDecorView());
        KeyboardHeightProvider keyboardHeightProvider = this.provider;
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.setKeyboardHeightObserver(null);
        }
    }

    /**
     * The window is stretched to the full real display and the content view gets the frame's size,
     * so frame coordinates are measured across the whole display. For a 2400×1080 display and an
     * 800×600 frame, the window is 2400×1080 and the content 800×600.
     */
    public void setSize(int width, int height) {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(10)) {
            runtimeDirector.invocationDispatch(10, this, Integer.valueOf(width), Integer.valueOf(height));
            return;
        }
        Window window = getWindow();
        Point displaySize = displaySize();
        window.setLayout(displaySize.x, displaySize.y);
        ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.contentView.setLayoutParams(layoutParams);
    }

    /**
     * Uses getRealSize, which does not subtract system decoration areas, so the result is the
     * whole physical display in its current rotation.
     */
    private Point displaySize() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(4)) {
            return (Point) runtimeDirector.invocationDispatch(4, this, ArrayHelper.EMPTY);
        }
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        return point;
    }
}
