/*
 * Forms the base of events sent to JavaScript. The constructor records the current time and the
 * subclass's type. toJSONString wraps type, time and data.toJSON() into one object string. If the
 * static RuntimeDirector is set and reports isRedirect(0), its dispatch result is returned in
 * place of that serialization.
 */
package com.torvinor.support.basewebview.js.notifyevent;

import com.torvinor.framework.utils.ComboLog;
import com.landaren.hotfix.runtime.helper.ArrayHelper;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 因为是基于事件的设计，所以包含了 type time 属性,这两个属性由父类生成。
 *  T 是事件包含的数据
 */
public abstract class MiHoYoGameJSEvent<T extends EventData> {
    public static RuntimeDirector m__m;
    public
    long time;
    public String type;
    // JS 做出响应的数据包含的内容
    public T data;

    public MiHoYoGameJSEvent() {
        time = System.currentTimeMillis();
        // getType runs here, before the subclass's own fields are initialized, so an override must
        // not depend on them.
        type = getType();
    }

    /**
     * 将 js 事件转换为 json 字符串
     */
    public String toJSONString() {
        // Reading the static into a local once makes the null check and the dispatch use the same
        // reference.
        RuntimeDirector m__m = MiHoYoGameJSEvent.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (String) m__m.invocationDispatch(0, this, ArrayHelper.EMPTY);
        }

        JSONObject object = new JSONObject();
        try {
            object.put(EVENT_TYPE, type);
            object.put(EVENT_TIME, time);
            // data must be assigned before this call; with type "x", time 123 and data {} the
            // result is {"type":"x","time":123,"data":{}}.
            object.put(EVENT_DATA, data.toJSON());
            return object.toString();
        } catch (JSONException e) {
            ComboLog.d("toJSONString", e);
            // A JSONException yields an empty string rather than being passed to the caller.
            return "";
        }
    }

    /**
     * @return  返回事件类型，由子类实现，在构造函数中调用
     */
    public abstract String getType();

    public final String EVENT_TYPE = "type";
    public final String EVENT_TIME = "time";
    public final String EVENT_DATA = "data";

}
