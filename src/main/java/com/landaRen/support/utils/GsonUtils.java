package com.landaRen.support.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * JSON through one shared Gson. Parsing failures are logged and give null (toBean, toMaps) or an
 * empty list (toList); nulls in maps and beans are written out.
 */
public final class GsonUtils {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private GsonUtils() { }

    public static String toString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T toBean(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.w("toBean failed: " + clazz, e);
            return null;
        }
    }

    /**
     * A JSON array as a list of clazz; primitive classes (Int::class.java) read as their boxes.
     */
    public static <T> List<T> toList(String json, Class<T> clazz) {
        Type type = TypeToken.getParameterized(ArrayList.class, box(clazz)).getType();
        try {
            List<T> list = GSON.fromJson(json, type);
            return list == null ? new ArrayList<T>() : list;
        } catch (Exception e) {
            LogUtils.w("toList failed: " + clazz, e);
            return new ArrayList<T>();
        }
    }

    /**
     * A JSON object as a map from its keys to plain values (String, Double, Boolean, List, Map).
     */
    public static <T> HashMap<String, T> toMaps(String json) {
        try {
            return GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() { }.getType());
        } catch (Exception e) {
            LogUtils.w("toMaps failed", e);
            return null;
        }
    }

    private static Class<?> box(Class<?> clazz) {
        if (!clazz.isPrimitive()) return clazz;
        if (clazz == int.class) return Integer.class;
        if (clazz == long.class) return Long.class;
        if (clazz == boolean.class) return Boolean.class;
        if (clazz == double.class) return Double.class;
        if (clazz == float.class) return Float.class;
        if (clazz == short.class) return Short.class;
        if (clazz == byte.class) return Byte.class;
        return Character.class;
    }
}
