package com.landaRen.sdk.webview.common.system.software.keyboard;

/**
 * Told when the soft keyboard opens or closes: its height in pixels, the height of the screen and
 * the bottom of the visible frame.
 */
public interface OnKeyboardChangedListener {
    void onChange(boolean isVisible, int height, int screenHeight, int bottom);
}
