/*
 * Colour ints shared as constants by the webview code.
 */
package com.landaRen.sdk.webview.constants;

public interface Color {
    int TRANSPARENT = 0x00FFFFFF;
    int TOAST_BACKGROUND = 0xB3000000;
}
