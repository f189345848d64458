/*
 * Groups the two window enums, each pairing a constant with the lowercase string used for it, read
 * through get().
 */
package com.landaRen.sdk.webview.constants;

import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public interface Window {

    /**
     * Window presentation style; mode holds the string that get() returns, for example FULLSCREEN
     * gives "fullscreen".
     */
    enum WindowMode {

        TOOLBAR("toolbar"),
        FULLSCREEN("fullscreen"),
        EMBED("embed");

        public static RuntimeDirector m__m;

        public String mode;
        private WindowMode(String mode) {
            this.mode = mode;
        }
        public String get() {
            // Both enums use redirect index 2 in get(); when the static director claims it, the
            // dispatched value is cast to String and returned instead of the field.
            if (m__m != null && m__m.isRedirect(2)) {
                return (String) m__m.invocationDispatch(2, this,
                        ArrayHelper.EMPTY);
            }
            return mode;
        }
    }

    enum WinDirection {
        LANDSCAPE("landscape"),
        PORTRAIT("portrait");
        public static RuntimeDirector m__m;
        public String direction;
        private WinDirection(String direction) {
            this.direction = direction;
        }

        public String get() {
            if (m__m != null && m__m.isRedirect(2)) {
                return (String) m__m.invocationDispatch(2, this,
                        ArrayHelper.EMPTY);
            }
            return direction;
        }
    }
}
