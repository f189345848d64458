/*
 * Integer result codes: zero means success, negative values mean failures.
 */
package com.torvinor.framework.base;

public interface ComboResult {
    int SUCCESS = 0;
    int NO_SUCH_METHOD = -10;
    int UNKNOWN = -11;
}
