/*
 * Declares a callback that receives a result as a string code plus a message.
 */
package com.torvinor.framework;

public interface ComboCallback {
    /**
     * 回调结果
     */
    void onResult(String code, String message);
}
