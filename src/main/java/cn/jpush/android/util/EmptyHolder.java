/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.jpush.android.util;

public class EmptyHolder {
}
