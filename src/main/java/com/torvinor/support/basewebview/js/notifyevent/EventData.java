/*
 * Declares the one method an event's payload must provide.
 */
package com.torvinor.support.basewebview.js.notifyevent;

import org.json.JSONObject;

/**
 *  JS 响应事件的数据基础接口
 */
public interface EventData {
    JSONObject toJSON();
}
