/*
 * Defines the keyboarddown event sent to the page's JavaScript; unlike KeyboardUpEvent, its
 * payload is always KeyboardData built with 0, not with a caller-supplied key code.
 */
package com.landaRen.sdk.webview.entity.event;

import com.torvinor.support.basewebview.js.notifyevent.MiHoYoGameJSEvent;
import com.landaRen.sdk.webview.entity.KeyboardData;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class KeyboardDownEvent extends MiHoYoGameJSEvent<KeyboardData> {

    public static RuntimeDirector m__m;

    public KeyboardDownEvent() {
        data = new KeyboardData(0);
    }

    @Override
    public String getType() {
        RuntimeDirector runtimeDirector = m__m;
        // A redirected index 0 replaces the fixed type string below.
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (String) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return "keyboarddown";
    }
}
