/*
 * Reads and writes simple key-value settings through Android SharedPreferences opened in private
 * mode, either in the default file named by the static name field or in a caller-chosen file
 * passed as bizName. Every method first checks the static RuntimeDirector m__m. When it is set and
 * isRedirect returns true for that method's own index (0 to 17, one per method), the arguments go
 * to invocationDispatch with a null receiver, and its result is returned instead. Otherwise each
 * method opens the file and either reads with a fixed default or edits and finishes with commit,
 * which returns success, or apply, which returns nothing.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.landaren.hotfix.runtime.patch.RuntimeDirector;

public final class PreferenceTools {
    /**
     * Static hook checked at the top of every method; while it is null, every call runs the local
     * SharedPreferences code.
     */
    public static RuntimeDirector m__m;

    /**
     * File name used by all overloads without bizName; it is mutable, so reassigning it switches
     * those methods to another file for later calls.
     */
    public static String name = "mihoyo_sdk_preference";

    public static final String getString(Context context, String key) {
        // Copied into a local so the null check, isRedirect and invocationDispatch all use one
        // reference even if the field is reassigned meanwhile.
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(0)) {
            return (String) m__m.invocationDispatch(0, null, context, key);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key yields the empty string, so a stored empty string and an absent key look
        // the same; contaisKey tells them apart.
        return p.getString(key, "");
    }

    public static final int getInt(Context context, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(1)) {
            // The dispatch must return a non-null Integer here, because the cast value is unboxed
            // to int.
            return (Integer) m__m.invocationDispatch(1, null, context, key);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // An absent key gives -1, which cannot be told apart from a stored -1; SharedPreferences
        // throws ClassCastException if the key holds a value that is not an int.
        return p.getInt(key, -1);
    }

    public static final long getLong(Context context, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(2)) {
            return (Long) m__m.invocationDispatch(2, null, context, key);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Same -1 convention as getInt, as a long.
        return p.getLong(key, -1L);
    }

    public static final boolean getBoolean(Context context, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(3)) {
            return (Boolean) m__m.invocationDispatch(3, null, context, key);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // An absent key reads as false, the same as a stored false.
        return p.getBoolean(key, false);
    }

    public static boolean saveString(Context context, String key, String content) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(4)) {
            return (Boolean) m__m.invocationDispatch(4, null, context, key, content);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        // commit writes synchronously and returns whether the write reached storage, and that
        // becomes this method's result.
        return edit.putString(key, content).commit();
    }

    public static boolean saveString(Context context,String bizName, String key, String content) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(5)) {
            return (Boolean) m__m.invocationDispatch(5, null, context, bizName, key, content);
        }

        // bizName picks a separate preferences file, so keys here never collide with keys of the
        // same name in the default file.
        SharedPreferences p = context.getSharedPreferences(bizName, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        return edit.putString(key, content).commit();
    }

    public static boolean removeString(Context context,String bizName, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(6)) {
            return (Boolean) m__m.invocationDispatch(6, null, context, bizName, key);
        }

        SharedPreferences p = context.getSharedPreferences(bizName, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        // Unlike remove, this variant uses commit, so the caller learns whether the deletion was
        // written.
        return edit.remove(key).commit();
    }

    public static boolean removeString(Context context, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(7)) {
            return (Boolean) m__m.invocationDispatch(7, null, context, key);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        // Same as the bizName overload, but against the default file named by the name field.
        return edit.remove(key).commit();
    }

    public static final String getString(Context context, String bizName, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(8)) {
            return (String) m__m.invocationDispatch(8, null, context, bizName, key);
        }

        SharedPreferences p = context.getSharedPreferences(bizName, Context.MODE_PRIVATE);
        // Same empty-string default as the default-file getString, read from the bizName file
        // instead.
        return p.getString(key, "");
    }

    public static boolean saveInt(Context context, String key, int i) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(9)) {
            // The int is boxed to pass through invocationDispatch, and the returned value must be
            // a non-null Boolean because it is unboxed.
            return (Boolean) m__m.invocationDispatch(9, null, context, key, i);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        return edit.putInt(key, i).commit();
    }

    public static boolean saveLong(Context context, String key, long l) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(10)) {
            return (Boolean) m__m.invocationDispatch(10, null, context, key, l);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        return edit.putLong(key, l).commit();
    }

    public static boolean saveBoolean(Context context, String key, boolean b) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(11)) {
            return (Boolean) m__m.invocationDispatch(11, null, context, key, b);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        return edit.putBoolean(key, b).commit();
    }

    public static void clear(Context context) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(12)) {
            m__m.invocationDispatch(12, null, context);
            return;
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        // apply queues the disk write and returns at once, so no failure is reported; later reads
        // in this process already see the cleared file.
        edit.clear().apply();
    }

    public static void clear(Context context, String bizName) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(13)) {
            m__m.invocationDispatch(13, null, context, bizName);
            return;
        }

        SharedPreferences p = context.getSharedPreferences(bizName, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        // Empties only the bizName file; the default file is left untouched.
        edit.clear().apply();
    }

    public static boolean contaisKey(Context context, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(14)) {
            return (Boolean) m__m.invocationDispatch(14, null, context, key);
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Only presence is checked, so a key stored with any type, even one equal to a getter's
        // default, counts as present.
        return p.contains(key);
    }

    public static boolean containsKey(Context context, String bizName, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(15)) {
            return (Boolean) m__m.invocationDispatch(15, null, context, bizName, key);
        }

        SharedPreferences p = context.getSharedPreferences(bizName, Context.MODE_PRIVATE);
        return p.contains(key);
    }

    public static void remove(Context context, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(16)) {
            m__m.invocationDispatch(16, null, context, key);
            return;
        }

        SharedPreferences p = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        // Asynchronous like clear, with no result, unlike removeString, which commits.
        edit.remove(key).apply();
    }

    public static void remove(Context context, String bizName, String key) {
        RuntimeDirector m__m = PreferenceTools.m__m;
        if (m__m != null && m__m.isRedirect(17)) {
            m__m.invocationDispatch(17, null, context, bizName, key);
            return;
        }

        SharedPreferences p = context.getSharedPreferences(bizName, Context.MODE_PRIVATE);
        Editor edit = p.edit();
        // Removes from the bizName file with apply, so the caller gets no success flag.
        edit.remove(key).apply();
    }
}
