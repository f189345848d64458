package com.landaRen.sdk.webview.common.system.software.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the layout of a window's decor view: when the visible frame shrinks by more than a
 * quarter of the screen the keyboard counts as open, and the listener hears each change of state
 * or height.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View decorView;
    private final OnKeyboardChangedListener listener;
    private boolean isVisible;
    private int lastHeight;

    public GlobalLayoutListener(View decorView, OnKeyboardChangedListener listener) {
        this.decorView = decorView;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        int screenHeight = decorView.getRootView().getHeight();
        int height = screenHeight - rect.bottom;
        boolean visible = height > screenHeight / 4;
        if (!visible) {
            height = 0;
        }
        if (visible == isVisible && height == lastHeight) {
            return;
        }
        isVisible = visible;
        lastHeight = height;
        if (listener != null) {
            listener.onChange(visible, height, screenHeight, rect.bottom);
        }
    }
}
