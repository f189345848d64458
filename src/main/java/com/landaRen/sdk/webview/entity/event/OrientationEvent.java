/*
 * Turns a JSON message holding alpha, beta and gamma into an OrientationData payload for a
 * deviceorientation event sent to the page's JavaScript.
 */
package com.landaRen.sdk.webview.entity.event;

import com.torvinor.support.basewebview.js.notifyevent.MiHoYoGameJSEvent;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.webview.entity.OrientationData;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationEvent extends MiHoYoGameJSEvent<OrientationData> {

    public static RuntimeDirector m__m;

    public OrientationEvent(String message) {
        // All three keys must be present and readable as numbers; for example
        // {"alpha":10,"beta":-5.5,"gamma":90} gives OrientationData(10.0, -5.5, 90.0). A missing
        // key or a malformed message throws JSONException, which is only logged, so this
        // constructor then leaves data unassigned.
        try {
            JSONObject jsonObject = new JSONObject(message);
            double alpha = jsonObject.getDouble("alpha");
            double beta = jsonObject.getDouble("beta");
            double gamma = jsonObject.getDouble("gamma");
            data = new OrientationData(alpha, beta, gamma);
        } catch (JSONException error) {
            LogUtils.i("turn orientation data failed", error);
        }
    }

    @Override
    public String getType() {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (String) runtimeDirector.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }
        return "deviceorientation";
    }
}
