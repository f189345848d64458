/*
 * Wraps three orientation angles as an EventData payload and turns them into a JSON object keyed
 * alpha, beta and gamma; toJSON defers to the static director when it redirects index 0.
 */
package com.landaRen.sdk.webview.entity;

import com.torvinor.support.basewebview.js.notifyevent.EventData;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.constants.Keys;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationData implements EventData{

    public static RuntimeDirector m__m;

    public double alpha;

    public double beta;

    public double gamma;

    /**
     * Arguments come in alpha, beta, gamma order and are stored as given, with no range check.
     */
    public OrientationData(double alpha, double beta, double gamma) {
        this.alpha = alpha;
        this.beta = beta;
        this.gamma = gamma;
    }

    @Override
    public JSONObject toJSON() {
        if (m__m != null && m__m.isRedirect(0)) {
            return (JSONObject) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put(Keys.ORIENTATION_ANGLES_Z, alpha);
            dataObj.put(Keys.ORIENTATION_ANGLES_X, beta);
            dataObj.put(Keys.ORIENTATION_ANGLES_Y, gamma);
            return dataObj;
        } catch (JSONException e) {
            LogUtils.d("OrientationData.toJSON", e);
        }
        // Null is returned only when a put throws JSONException, as org.json does for a NaN or
        // infinite angle, after the error is logged.
        return null;
    }
}
