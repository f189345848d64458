/*
 * Encrypts or decrypts, in place and by reflection, each String field marked with AESFiled on a
 * given object, passing every value through AESUtils. Both methods return the same object they
 * were given, or null for a null input.
 */
package com.landaren.platform.utilities;

import android.content.Context;

import java.lang.reflect.Field;

public class ClassFieldAESUtils {
    public static <T> T encrypt(Context context, T data) throws Exception {
        if (data == null) {
            return null;
        }

        // getDeclaredFields lists only fields declared by the object's own class, so marked fields
        // inherited from a superclass are left as they are.
        Field[] fields = data.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(AESFiled.class)) {
                field.setAccessible(true);
                Object value = field.get(data);

                // Null values and non-String fields fail this test and stay untouched; empty
                // strings pass through AESUtils unchanged.
                if (value instanceof String) {
                    field.set(data, AESUtils.encrypt(context, (String) value));
                }
            }
        }

        return data;
    }

    public static <T> T decrypt(Context context, T data) throws Exception {
        if (data == null) {
            return null;
        }

        Field[] fields = data.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(AESFiled.class)) {
                field.setAccessible(true);
                Object value = field.get(data);

                if (value instanceof String) {
                    field.set(data, AESUtils.decrypt(context, (String) value));
                }
            }
        }

        return data;
    }
}
