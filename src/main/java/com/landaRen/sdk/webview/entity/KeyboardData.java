/*
 * Carries the keyboard height as an EventData payload, producing the JSON object shown in the
 * class comment. The getter, setter and toJSON each yield to the static director first when it
 * redirects their index (0, 1, 2).
 */
package com.landaRen.sdk.webview.entity;

import com.torvinor.support.basewebview.js.notifyevent.EventData;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.constants.Keys;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *   "data": {
 *      "height": 0
 *   }
 */
public class KeyboardData implements EventData {

    public static RuntimeDirector m__m;

    public int height;

    public KeyboardData(int height) {
        this.height = height;
    }

    public int getHeight() {
        if (m__m != null && m__m.isRedirect(0)) {
            return (int) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return height;
    }

    public void setHeight(int height) {
        if (m__m != null && m__m.isRedirect(1)) {
            m__m.invocationDispatch(1, this, new Object[]{height});
            return;
        }
        this.height = height;
    }

    @Override
    public JSONObject toJSON() {
        if (m__m != null && m__m.isRedirect(2)) {
            return (JSONObject) m__m.invocationDispatch(2, this, ArrayHelper.EMPTY);
        }
        // A new object is built on each call, so for height 320 the result is {"height":320}.
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put(Keys.KEYBOARD_HEIGHT, height);
            return dataObj;
        } catch (JSONException e) {
            LogUtils.d("KeyboardData.toJSON", e);
        }
        // Reached only if put throws JSONException; the error is logged at debug level and callers
        // receive null.
        return null;
    }
}
