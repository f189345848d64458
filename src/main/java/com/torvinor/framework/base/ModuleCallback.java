/*
 * Receives the outcome of a module call as a single string.
 */
package com.torvinor.framework.base;

public interface ModuleCallback {
    void onResult(String data);
}
