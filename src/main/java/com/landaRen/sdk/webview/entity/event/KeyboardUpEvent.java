/*
 * Defines the keyboardup event for the page's JavaScript, carrying the key code passed to the
 * constructor as its KeyboardData payload.
 */
package com.landaRen.sdk.webview.entity.event;

import com.torvinor.support.basewebview.js.notifyevent.MiHoYoGameJSEvent;
import com.landaRen.sdk.webview.entity.KeyboardData;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public class KeyboardUpEvent extends MiHoYoGameJSEvent<KeyboardData> {

    public static RuntimeDirector m__m;

    public KeyboardUpEvent(int keyCode) {
        // The key code is stored as given, with no range check.
        data = new KeyboardData(keyCode);
    }

    @Override
    public String getType() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (String) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return "keyboardup";
    }
}
