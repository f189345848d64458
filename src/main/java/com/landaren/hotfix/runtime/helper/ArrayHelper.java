/*
 * Holds one shared zero-length Object array for reuse.
 */
package com.landaren.hotfix.runtime.helper;

public class ArrayHelper {
    public static final Object[] EMPTY = {};
}
