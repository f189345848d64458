/*
 * Encrypts or decrypts in place every String field marked with AESFiled on the given object,
 * passing each value through AESUtils and returning the same object. Only fields declared directly
 * on the object's runtime class are visited, so annotated fields inherited from a superclass are
 * left unchanged. Non-String and null values are skipped, and a null object returns null.
 */
package com.torvinor.support.base.utils;

import android.content.Context;

import com.torvinor.support.base.annotations.AESFiled;
import com.landaren.hotfix.runtime.patch.RuntimeDirector;

import java.lang.reflect.Field;

public class ClassFieldAESUtils {
    public static RuntimeDirector m__m;

    public static <T> T encrypt(Context context, T object) throws Exception {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(0)) {
            return (T) runtimeDirector.invocationDispatch(0, null, context, object);
        }
        if (object == null) {
            return null;
        }
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(AESFiled.class)) {
                // setAccessible lets private annotated fields be read and written.
                field.setAccessible(true);
                Object value = field.get(object);
                // A null field value fails the instanceof check, so it stays null; an empty string
                // is passed on and comes back unchanged from AESUtils.
                if (value instanceof String) {
                    field.set(object, AESUtils.encrypt(context, (String) value));
                }
            }
        }
        return object;
    }

    public static <T> T decrypt(Context context, T object) throws Exception {
        RuntimeDirector runtimeDirector = m__m;
        if (runtimeDirector != null && runtimeDirector.isRedirect(1)) {
            return (T) runtimeDirector.invocationDispatch(1, null, context, object);
        }
        if (object == null) {
            return null;
        }
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(AESFiled.class)) {
                field.setAccessible(true);
                Object value = field.get(object);
                if (value instanceof String) {
                    field.set(object, AESUtils.decrypt(context, (String) value));
                }
            }
        }
        return object;
    }
}
